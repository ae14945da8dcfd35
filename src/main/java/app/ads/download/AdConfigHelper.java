/*
 * Reads the ad configuration array from a server response and applies it. processAdConfig finds
 * the entry for the requested ad type and the "common" entry, stores the ad unit ids in shared
 * preferences and in the AppConfigStore singleton, chooses which ads list becomes the active ad
 * type list, and turns the "sa" type on or off. It then reports the outcome as a broadcast whose
 * status and update_app extras ProcessResponseReceiver reads. All writes go to the preferences
 * file named by AppConfigStore.PREFS_NAME.
 */
package app.ads.download;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.permission.ads.AdManager;
import app.permission.manager.AppConfigStore;

public class AdConfigHelper {
    /**
     * Returns the items of groupName's "ads_list" array in their order. It returns null rather
     * than an empty list when the group or its array is missing or of the wrong type, so callers
     * must check for null; saveAdList does.
     */
    public static List<String> parseAdsList(JSONObject data, String groupName) {
        try {
            JSONObject group = data.getJSONObject(groupName);
            JSONArray adsArray = group.getJSONArray("ads_list");
            List<String> adsList = new ArrayList<>();
            if (adsArray != null) {
                for (int i = 0; i < adsArray.length(); i++) {
                    adsList.add(adsArray.optString(i));
                }
            }
            return adsList;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    // The flag of the requested ad type wins; the common flag is used only when that one is unset (-1).
    public static void handleDisableSa(Context context, int disableSa, int commonDisableSa) {

        // Example: the ad type entry had no readable disable_sa (-1) and common had disable_sa
        // true (1). The first two checks fail and the third removes "sa". When both flags are -1,
        // nothing changes.
        if (disableSa == 1) {
            // The hasAdTypes check runs before getAdTypes, so the remove only touches a list that
            // the store reports it has.
            if (AppConfigStore.getInstance().hasAdTypes()) {
                AppConfigStore.getInstance().getAdTypes().remove("sa");
            }
            return;
        }
        if (disableSa == 0) {
            AdManager.enableSa(context);
            return;
        }
        if (commonDisableSa == 1) {
            if (AppConfigStore.getInstance().hasAdTypes()) {
                AppConfigStore.getInstance().getAdTypes().remove("sa");
            }
            return;
        }
        if (commonDisableSa == 0) {
            AdManager.enableSa(context);
        }
    }

    /**
     * Each id is written under its own key, with a fresh editor and its own apply. Every apply
     * updates the in-memory values at once and queues the disk write. fb_vi is always written as
     * null, which SharedPreferences treats as removing that key.
     */
    public static void saveAdPreferences(Context context, String amBA, String amIN, String amVI, String amNA,
                                         String fbBA, String fbRE, String fbIN, String fbVI, String fbNA, String saId) {
        SharedPreferences.Editor editor = context.getSharedPreferences(AppConfigStore.PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString("am_ba", amBA);
        editor.apply();

        editor = context.getSharedPreferences(AppConfigStore.PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString("am_in", amIN);
        editor.apply();

        editor = context.getSharedPreferences(AppConfigStore.PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString("am_na", amNA); //am_na
        editor.apply();

        editor = context.getSharedPreferences(AppConfigStore.PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString("am_vi", amVI);
        editor.apply();

        editor = context.getSharedPreferences(AppConfigStore.PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString("fb_ba", fbBA); //fb_ba
        editor.apply();

        editor = context.getSharedPreferences(AppConfigStore.PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString("fb_in", fbIN); //fb_in
        editor.apply();

        editor = context.getSharedPreferences(AppConfigStore.PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString("fb_na", fbNA); //fb_na
        editor.apply();

        editor = context.getSharedPreferences(AppConfigStore.PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString("fb_re", fbRE); //fb_re
        editor.apply();

        editor = context.getSharedPreferences(AppConfigStore.PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString("fb_vi", null); //fb_vi
        editor.apply();

        editor = context.getSharedPreferences(AppConfigStore.PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString("sa_id", saId);
        editor.apply();
    }

    /**
     * Lưu danh sách loại quảng cáo.
     * @param adsList : danh sach loai quang cao
     */
    public static void saveAdTypeList(Context context, List<String> adsList) {
        // An empty list leaves the stored ad_type_list as it was. The list must not be null. Gson
        // stores a list of "ba" and "in" as the text ["ba","in"].
        if (adsList.size() > 0) {
            String json = new com.google.gson.Gson().toJson(adsList);
            SharedPreferences.Editor editor = context.getSharedPreferences(AppConfigStore.PREFS_NAME, Context.MODE_PRIVATE).edit();
            editor.putString("ad_type_list", json);
            editor.apply();
        }
    }

    /**
     * The ad type's own list wins when it has entries, and the common list is used only otherwise.
     * When both are null or empty, the store and the preferences keep their previous list.
     */
    public static void saveAdList(Context context, List<String> adTypeList, List<String> common) {
        if (adTypeList != null && adTypeList.size() > 0) {
            AppConfigStore.getInstance().setAdTypes(adTypeList);
            saveAdTypeList(context, adTypeList);
            return;
        }
        if (common != null && common.size() > 0) {
            AppConfigStore.getInstance().setAdTypes(common);
            saveAdTypeList(context, common);
        }
    }

    public static void sendProcessResponse(Context context, boolean success, int result) {
        Intent intent = new Intent();
        intent.setAction("com.evrabex.photoframe.PROCESS_RESPONSE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // ProcessResponseReceiver maps status 1 to onSuccess and status 2 to onFailure; update_app
        // carries the update code as given.
        int status = success ? 1 : 2;
        intent.putExtra("status", status);
        intent.putExtra("update_app", result);
        context.sendBroadcast(intent);
    }

    /**
     * Reports failure with an update code of 0.
     */
    public static void sendFailureResponse(Context context) {
        sendProcessResponse(context, false, 0);
    }

    /**
     * Walks every object in adConfigs and every key of each, and returns the update code: 0 none,
     * 1 optional, 2 forced. Example: installed versionCode 100 and an entry with version_code 120.
     * Status 2 broadcasts success with 2 and returns at once. Status 1 goes on to save ids and
     * lists and returns 1. A version_code of 100 or less gives 0.
     */
    public static int processAdConfig(Context context, JSONArray adConfigs, String adTypeRequest, int versionCode) {
        // A null array returns 0 without sending a broadcast, so no ProcessResponseReceiver
        // callback fires.
        if (adConfigs == null) {
            return 0;
        }

        int updateApp = 0;
        List<String> commonAdList = null;
        List<String> adtypeAdList = null;
        // -1 means the disable_sa flag could not be read
        int disableSa = -1;
        int commonDisableSa=-1;

        try {
            for (int i = 0; i < adConfigs.length(); i++) {
                JSONObject adConfig = adConfigs.getJSONObject(i);
                Iterator<String> keys = adConfig.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // If several objects hold the requested key, the later ones overwrite the ids,
                    // the flag, the list and the update code.
                    if (key.equals(adTypeRequest)) {
                        // A missing or non-numeric status or version_code gives 0 here instead of
                        // ending the whole pass.
                        try {
                            JSONObject adTypeConfig = adConfig.getJSONObject(key);
                            int status = adTypeConfig.getInt("status");
                            int ver = adTypeConfig.getInt("version_code");
                            if (ver > versionCode) {
                                if (status == 1) {
                                    updateApp = 1;
                                } else if (status == 2) {
                                    updateApp = 2;
                                } else {
                                    updateApp = 0;
                                }
                            } else {
                                updateApp = 0;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            updateApp = 0;
                        } catch (Exception e) {
                            e.printStackTrace();
                            updateApp = 0;
                        }

                        // A forced update returns before any ids, lists or flags are saved.
                        if (updateApp == 2) {
                            sendProcessResponse(context, true, updateApp);
                            return updateApp;
                        }

                        // If the value is not a JSON object, this throws again. The outer catch
                        // then broadcasts failure with the 0 set above.
                        JSONObject adParams = adConfig.getJSONObject(key);
                        // optString gives an empty string for a missing key, so absent ids are
                        // stored as empty strings.
                        String amBA = adParams.optString("am_ba");
                        String amIN = adParams.optString("am_in");
                        String amVI = adParams.optString("am_vi");
                        String amNA = adParams.optString("am_na");
                        String fbBA = adParams.optString("fb_ba");
                        String fbIN = adParams.optString("fb_in");
                        String fbRE = adParams.optString("fb_re");
                        String fbNA = adParams.optString("fb_na");
                        String saId = adParams.optString("sa_id");

                        saveAdPreferences(context, amBA, amIN, amVI, amNA, fbBA, fbRE, fbIN, null, fbNA, saId);
                        AppConfigStore.getInstance().setAdIds(context, amBA, amIN, amVI, amNA, fbBA, fbRE, fbIN, null, fbNA, saId);

                        try {
                            JSONObject item = adConfig.getJSONObject(key);
                            // A missing or non-boolean disable_sa leaves -1, so the common flag
                            // decides in handleDisableSa.
                            disableSa = item.getBoolean("disable_sa") ? 1 : 0;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            disableSa = -1;
                        }

                        adtypeAdList = parseAdsList(adConfig, key);
                    } else if (key.equals("common")) {
                        // The "common" key is read from whichever object holds it. parseAdsList
                        // yields null when the entry has no ads_list, and saveAdList then ignores
                        // it.
                        commonAdList = parseAdsList(adConfig, "common");
                        try {
                            JSONObject item = adConfig.getJSONObject("common");
                            commonDisableSa = item.getBoolean("disable_sa") ? 1 : 0;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            commonDisableSa = -1;
                        }
                    }
                }
            }

            // The list is saved first because handleDisableSa removes "sa" from the ad types list
            // that saveAdList has just put in the store.
            saveAdList(context, adtypeAdList, commonAdList);
            handleDisableSa(context, disableSa,commonDisableSa);
            if (updateApp == -1) {
                updateApp = 0;
            }
            sendProcessResponse(context, true, updateApp);
            return updateApp;
        } catch (Exception e) {
            // Any exception outside the inner try blocks broadcasts failure and returns the update
            // code reached so far.
            sendProcessResponse(context, false, updateApp);
        }
        return updateApp;
    }

}
