/*
 * A fragment that fills one ad slot with either the app's own promo feed or an ad from AdManager.
 * onCreate reads the layout id and the showMyAds flag from the arguments. When the device is
 * online, onCreateView inflates that layout, caches its container views in fields, sizes the cover
 * area and starts either loadAds or loadAdsWithFallback. loadAdsWithFallback asks AdManager first
 * and falls back to loadAds when no ad comes back. Results are bound by bindPromo,
 * populateUnifiedAd or populateNativeAd, which switch the banner container, the native container
 * and the media view between visible and hidden. Promo clicks go through onPromoClick to a link or
 * a store page. The cached view fields and activity must be set before any load callback fires.
 */
package app.ad.network;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.makeramen.roundedimageview.RoundedImageView;

import androidx.fragment.app.FragmentActivity;

import app.permission.ads.AdListener;
import app.permission.ads.AdManager;
import app.ad.request.AdRequester;
import app.tools.NetworkUtils;
import app.util2.ColorPalettes;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;

import light.crown.face.camera.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdFragment extends Fragment {
    /**
     * The CardView with id rootView inside the inflated layout, not the inflated root itself;
     * populateNativeAd looks up its views through it and bindPromo redraws it.
     */
    public CardView rootView;
    /**
     * Container with id tnaRoot; populateUnifiedAd and bindPromo fill their views inside it, and
     * it is hidden when there is no network.
     */
    public UnifiedNativeAdView nativeAdView;
    /**
     * Native-ad container (fmlNativeAds); its visibility is switched against bannerContainer
     * depending on which ad type loaded.
     */
    public View adsView;
    public FrameLayout bannerContainer;
    public MediaView mediaView;
    /**
     * Captured in onAttach or onCreate and used as the context for Picasso, AdChoicesView, screen
     * metrics and the app's package name.
     */
    public FragmentActivity activity;
    /**
     * Both defaults are replaced in onCreate whenever arguments are present.
     */
    public int layoutId;
    public boolean showMyAds;

    public AdFragment() {
        layoutId = R.layout.ads_fragment;
        showMyAds = true;
    }

    /**
     * Stores only the flag in the arguments, so onCreate falls back to R.layout.ads_fragment for
     * the layout.
     */
    public static AdFragment newInstance(boolean showMyAds) {
        Bundle args = new Bundle();
        args.putBoolean("showMyAds", showMyAds);
        AdFragment fragment = new AdFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static AdFragment newInstanceWithLayout(boolean showMyAds, int layoutId) {
        Bundle args = new Bundle();
        args.putInt("layoutId", layoutId);
        args.putBoolean("showMyAds", showMyAds);
        AdFragment fragment = new AdFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Hands the URL to whichever activity handles ACTION_VIEW for it.
     */
    public final void openUrl(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    /**
     * Registers each asset view with the UnifiedNativeAdView, fills the texts, and hides the views
     * whose asset is missing. setNativeAd is called last, after every asset view has been
     * registered and filled.
     */
    public final void populateUnifiedAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView unifiedNativeAdView) {
        nativeAd.getVideoController().setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        com.google.android.gms.ads.formats.MediaView mediaView = unifiedNativeAdView.findViewById(R.id.ad_media);
        unifiedNativeAdView.setMediaView(mediaView);
        // When the media view adds an ImageView child, which happens for an image creative, the
        // image is switched to CENTER_CROP so it fills the media area.
        mediaView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                if (child instanceof ImageView) {
                    ImageView imageView = (ImageView) child;
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.requestLayout();
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {

            }
        });
        unifiedNativeAdView.setHeadlineView(unifiedNativeAdView.findViewById(R.id.ad_headline));
        unifiedNativeAdView.setBodyView(unifiedNativeAdView.findViewById(R.id.ad_body));
        unifiedNativeAdView.setIconView(unifiedNativeAdView.findViewById(R.id.ad_app_icon));
        unifiedNativeAdView.setPriceView(unifiedNativeAdView.findViewById(R.id.ad_price));
        unifiedNativeAdView.setStarRatingView(unifiedNativeAdView.findViewById(R.id.ad_stars));
        unifiedNativeAdView.setStoreView(unifiedNativeAdView.findViewById(R.id.ad_store));
        unifiedNativeAdView.setAdvertiserView(unifiedNativeAdView.findViewById(R.id.ad_advertiser));
        ((TextView) unifiedNativeAdView.getHeadlineView()).setText(nativeAd.getHeadline());

        ((TextView) unifiedNativeAdView.getBodyView()).setText(nativeAd.getBody());

        Button callToActionButton = unifiedNativeAdView.findViewById(R.id.ad_call_to_action);
        callToActionButton.setText(nativeAd.getCallToAction());
        unifiedNativeAdView.setCallToActionView(callToActionButton);


        // A missing icon or star rating uses GONE, which collapses its space. A missing price,
        // store or advertiser uses INVISIBLE, which keeps the layout's spacing.
        if (nativeAd.getIcon() == null) {
            unifiedNativeAdView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) unifiedNativeAdView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            unifiedNativeAdView.getIconView().setVisibility(View.VISIBLE);
        }


        if (nativeAd.getPrice() == null) {
            unifiedNativeAdView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            unifiedNativeAdView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) unifiedNativeAdView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            unifiedNativeAdView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            unifiedNativeAdView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) unifiedNativeAdView.getStoreView()).setText(nativeAd.getStore());
        }


        if (nativeAd.getStarRating() == null) {
            unifiedNativeAdView.getStarRatingView().setVisibility(View.GONE);
        } else {
            ((RatingBar) unifiedNativeAdView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            unifiedNativeAdView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            unifiedNativeAdView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) unifiedNativeAdView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            unifiedNativeAdView.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        unifiedNativeAdView.setNativeAd(nativeAd);
    }

    public final void openPlayStore(String pkgName) {
        Uri uri = Uri.parse("market://details?id=" + pkgName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + pkgName)));
        }
    }

    /**
     * Binds a com.facebook.ads NativeAd into rootView's views and does nothing when the ad is
     * null. The headline shows the advertiser name, and the stars, the ad_media frame and the
     * cover are hidden. Only the mediaView field is used as the media view.
     */
    public final void populateNativeAd(NativeAd nativeAd) {
        if (nativeAd != null) {
            FrameLayout nativeAdMedia = rootView.findViewById(R.id.ad_media);
            RoundedImageView nativeAdIcon = rootView.findViewById(R.id.ad_app_icon);
            TextView nativeAdTitle = rootView.findViewById(R.id.ad_headline);
            TextView nativeAdBody = rootView.findViewById(R.id.ad_body);
            TextView sponsoredLabel = rootView.findViewById(R.id.ad_sponsor);
            View nativeAdStars = rootView.findViewById(R.id.ad_stars);
            Button nativeAdCallToAction = rootView.findViewById(R.id.ad_call_to_action);
            LinearLayout adChoicesContainer = rootView.findViewById(R.id.ad_choices_container);
            TextView nativeAdSocialContext = rootView.findViewById(R.id.ad_advertiser);
            ImageView nativeAdCover = rootView.findViewById(R.id.imvCover);
            adChoicesContainer.setVisibility(View.VISIBLE);
            nativeAdTitle.setText(nativeAd.getAdvertiserName());
            nativeAdBody.setText(nativeAd.getAdBodyText());
            nativeAdIcon.setBackgroundColor(Color.TRANSPARENT);
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(nativeAdIcon);
            clickableViews.add(nativeAdTitle);
            // This is the mediaView field (native_ad_media), not the nativeAdMedia frame found
            // above, which is hidden further down.
            clickableViews.add(mediaView);

            // The call-to-action button may be absent from the layout; then it is neither filled
            // nor added to the clickable views.
            if (nativeAdCallToAction != null) {
                nativeAdCallToAction.setVisibility(
                        nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                clickableViews.add(nativeAdCallToAction);
            }
            sponsoredLabel.setText(nativeAd.getSponsoredTranslation());
            // Clearing the container first keeps repeated calls from stacking several AdChoices
            // views.
            adChoicesContainer.removeAllViews();
            AdChoicesView adChoicesView = new AdChoicesView(activity, nativeAd, true);
            adChoicesContainer.addView(adChoicesView, 0);
            nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
            nativeAdMedia.setVisibility(View.GONE);
            nativeAdCover.setVisibility(View.GONE);
            sponsoredLabel.setVisibility(View.VISIBLE);
            nativeAdStars.setVisibility(View.GONE);

            // adsView is registered as the ad's container. Clicks are tracked only on the views
            // collected in clickableViews.
            nativeAd.registerViewForInteraction(
                    adsView, mediaView, nativeAdIcon, clickableViews);
        }
    }

    /**
     * Runs only when ColorPalettes.settings exists and its title is non-empty; that title is
     * passed to AdRequester.request together with the callback. A null body is ignored.
     */
    public final void loadAds() {
        if (ColorPalettes.settings != null && !ColorPalettes.settings.getTitle().equals("")) {

            AdRequester.request(new Callback<AdResponse>() {
                @Override
                public void onResponse(Call<AdResponse> call, Response<AdResponse> response) {
                    AdResponse adResponse = response.body();
                    if (adResponse != null) {

                        ArrayList<AdItem> ads = adResponse.getAds();
                        String packageName = activity.getApplicationContext().getPackageName();
                        // With two promos, skip the one that points at this app itself
                        switch (ads.size()) {
                            // Only lists of one or two promos are shown; an empty list or three or
                            // more entries bind nothing. A single promo is shown even if it names
                            // this app. For example, with entries for this app and another
                            // package, the second entry is bound.
                            case 1:
                                bindPromo(ads.get(0));
                                break;
                            case 2:
                                if (ads.get(0).getPackageName().equalsIgnoreCase(packageName)) {
                                    bindPromo(ads.get(1));
                                } else {
                                    bindPromo(ads.get(0));
                                }
                                break;
                        }
                    }
                }

                // A failed request only hides the banner container; the native container keeps
                // whatever it showed before.
                @Override
                public void onFailure(Call<AdResponse> call, Throwable t) {
                    bannerContainer.setVisibility(View.GONE);
                }
            }, ColorPalettes.settings.getTitle());
        }
    }

    /**
     * Asks AdManager for an ad and dispatches on its runtime type. No ad, or a null ad, falls back
     * to the promo feed in loadAds. A result of any other type changes nothing.
     */
    public final void loadAdsWithFallback() {
        AdManager.loadAd(getContext(), new AdListener() {
            @Override
            public void onNoAd() {
                loadAds();
            }

            @Override
            public void onAdLoaded(Object ad) {
                if (ad == null) {
                    loadAds();
                } else if (ad instanceof AdView) {
                    AdView adView = (AdView) ad;
                    // A View can have only one parent, so the banner is detached from any earlier
                    // container before being added here; addView would throw otherwise.
                    if (adView.getParent() != null) {
                        ((ViewGroup) adView.getParent()).removeView(adView);
                    }
                    bannerContainer.addView(adView);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    // The banner is loaded with a default AdRequest only after it sits in the
                    // container.
                    adView.loadAd(adRequest);
                    // Only the banner remains visible; the native container and media view are
                    // hidden.
                    bannerContainer.setVisibility(View.VISIBLE);
                    adsView.setVisibility(View.GONE);
                    mediaView.setVisibility(View.GONE);
                } else if (ad instanceof UnifiedNativeAd) {

                    bannerContainer.setVisibility(View.GONE);
                    adsView.setVisibility(View.VISIBLE);
                    mediaView.setVisibility(View.GONE);

                    UnifiedNativeAd unifiedNativeAd = (UnifiedNativeAd) ad;
                    populateUnifiedAd(unifiedNativeAd, nativeAdView);
                } else if (ad instanceof NativeAd) {
                    bannerContainer.setVisibility(View.GONE);
                    adsView.setVisibility(View.VISIBLE);
                    mediaView.setVisibility(View.VISIBLE);
                    populateNativeAd((NativeAd) ad);
                }
            }
        });
    }

    /**
     * Fills nativeAdView with a promo entry from the feed: icon, cover, name, description and
     * action text. The sponsor label and cover are shown and the advertiser row is hidden. Every
     * visible piece sends a click to onPromoClick.
     */
    public final void bindPromo(AdItem adItem) {

        RoundedImageView imagIcon = nativeAdView.findViewById(R.id.ad_app_icon);
        TextView txvTitle = nativeAdView.findViewById(R.id.ad_headline);
        TextView txvDescription = nativeAdView.findViewById(R.id.ad_body);
        ImageView imvCover = nativeAdView.findViewById(R.id.imvCover);
        Button btnStatus = nativeAdView.findViewById(R.id.ad_call_to_action);
        TextView txvSponsor = nativeAdView.findViewById(R.id.ad_sponsor);
        LinearLayout advertiserLayout = nativeAdView.findViewById(R.id.advertiserView);

        Picasso.with(activity).load(adItem.getIcon()).into(imagIcon);
        RequestCreator coverRequest = Picasso.with(activity).load(adItem.getCover());
        // fit() waits until the ImageView has been measured and resizes the cover to its bounds;
        // centerCrop needs that target size.
        coverRequest.fit();
        coverRequest.centerCrop();
        coverRequest.into(imvCover);
        txvTitle.setText(adItem.getAppName());
        txvDescription.setText(adItem.getDescription());
        btnStatus.setText(adItem.getActionText());
        imvCover.setVisibility(View.VISIBLE);
        txvSponsor.setVisibility(View.VISIBLE);
        advertiserLayout.setVisibility(View.GONE);
        nativeAdView.setOnClickListener(view -> onPromoClick(adItem));
        txvTitle.setOnClickListener(view -> onPromoClick(adItem));
        txvDescription.setOnClickListener(view -> onPromoClick(adItem));
        imagIcon.setOnClickListener(view -> onPromoClick(adItem));
        btnStatus.setOnClickListener(view -> onPromoClick(adItem));
        imvCover.setOnClickListener(view -> onPromoClick(adItem));
        // Requests a redraw of the card after the views have been changed.
        rootView.postInvalidate();
    }

    /**
     * Type "link" opens the entry's link. Type "app" opens the store page for the entry's package,
     * or the link when the package is empty. Any other type opens the store page of this app
     * itself.
     */
    public final void onPromoClick(AdItem adItem) {
        String type = adItem.getType();
        switch (type) {
            case "link":
                openUrl(adItem.getLink());
                break;
            case "app":
                if (!TextUtils.isEmpty(adItem.getPackageName())) {
                    openPlayStore(adItem.getPackageName());
                } else {
                    openUrl(adItem.getLink());
                }
                break;
            default:
                String appPackageName = activity.getApplicationContext().getPackageName();
                openPlayStore(appPackageName);
        }
    }


    /**
     * Keeps the first non-null activity; onCreate repeats the check in case it was still null
     * here.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (activity == null) {
            activity = getActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (activity == null) {
            activity = getActivity();
        }
        // Without arguments the constructor defaults stay. With arguments but a missing key, the
        // same defaults are applied explicitly.
        if (this.getArguments() != null) {
            layoutId = this.getArguments().getInt("layoutId", R.layout.ads_fragment);
            showMyAds = this.getArguments().getBoolean("showMyAds", true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is held in this local variable, which shadows the field; the field is
        // set to the inner rootView card below.
        View rootView = inflater.inflate(layoutId, container, false);
        adsView = rootView.findViewById(R.id.fmlNativeAds);
        bannerContainer = rootView.findViewById(R.id.bannerAds);
        this.rootView = rootView.findViewById(R.id.rootView);
        nativeAdView = rootView.findViewById(R.id.tnaRoot);
        // Looked up inside the card, so the card in the chosen layout must contain
        // native_ad_media.
        mediaView = this.rootView.findViewById(R.id.native_ad_media);
        View rltCover = rootView.findViewById(R.id.rlt_ads_cover);
        if (rltCover != null) {
            // Cover area uses a 16:9 ratio of the screen width
            DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
            int width = displayMetrics.widthPixels;
            // The cover height is 9/16 of the screen width, truncated to an int; a 1080 px wide
            // screen gives 1080 × 9 / 16 = 607.5, so 607 px.
            int height = (int) (width * 9f / 16f);
            rltCover.getLayoutParams().height = height;
            rltCover.requestLayout();
        }

        // When offline, no load starts and nativeAdView is hidden.
        if (NetworkUtils.isNetworkConnected()) {
            if (showMyAds) {
                loadAds();
            } else {
                loadAdsWithFallback();
            }
        } else {
            nativeAdView.setVisibility(View.GONE);
        }

        return rootView;
    }

}
