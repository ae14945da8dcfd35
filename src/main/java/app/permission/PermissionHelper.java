/*
 * Routes four permission-gated actions of MainActivity through one pattern. If the permissions are
 * already held, the action runs at once. If a rationale should be shown, the activity gets a
 * request object. Otherwise the system prompt opens with a request code.
 * onRequestPermissionsResult maps codes 4 to 7 back to the gallery, export, frame-pick and
 * single-photo actions. Export and save keep their arguments in static pending fields so they can
 * resume after the prompt. Each request object holds the activity weakly and does nothing once it
 * has been collected.
 */
package app.permission;

import android.Manifest;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.evrabex.photo.main.MainActivity;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * Contains static methods and inner classes for
 * managing related permissions
 */
public final class PermissionHelper {
    // From Android 13 the storage permissions are never granted; photos are read with READ_MEDIA_IMAGES.
    public final static String[] writePermissions = Build.VERSION.SDK_INT >= 33 ? new String[]{Manifest.permission.READ_MEDIA_IMAGES} : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Below API 33, export and media ask for both storage permissions while write and save ask
     * only for write. From API 33 all four arrays hold the same single permission.
     */
    public final static String[] exportPermissions = Build.VERSION.SDK_INT >= 33 ? new String[]{Manifest.permission.READ_MEDIA_IMAGES} : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    public final static String[] saveImagePermissions = Build.VERSION.SDK_INT >= 33 ? new String[]{Manifest.permission.READ_MEDIA_IMAGES} : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public final static String[] mediaPermissions = Build.VERSION.SDK_INT >= 33 ? new String[]{Manifest.permission.READ_MEDIA_IMAGES} : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * These getters return the shared arrays themselves, so changing an element changes it for
     * every later request.
     */
    public static String[] getWritePermissions() {
        return writePermissions;
    }

    public static String[] getMediaPermissions() {
        return mediaPermissions;
    }

    public static String[] getExportPermissions() {
        return exportPermissions;
    }

    public static String[] getSavePermissions() {
        return saveImagePermissions;
    }

    /**
     * Code 4 has no pending object; its result calls openGallery directly. The rationale path here
     * goes through onPermissionDenied rather than onPermissionRationale.
     */
    public static void requestWrite(MainActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, getWritePermissions())) {
            activity.openGallery();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(activity, getWritePermissions())) {
            activity.onPermissionDenied(new WriteRationaleRequest(activity));
        } else {
            ActivityCompat.requestPermissions(activity, getWritePermissions(), 4);
        }
    }

    /**
     * Expects the grant array from the system result; verifyPermissions passes only when every
     * entry is granted. Codes 5 and 6 clear their pending request whether or not the grant
     * succeeded, so a later result for the same code finds null and does nothing. Other codes are
     * ignored.
     */
    public static void onRequestPermissionsResult(MainActivity activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 4:
                if(PermissionUtils.verifyPermissions(grantResults)) {
                    activity.openGallery();
                }
                break;
            case 5:
                if(PermissionUtils.verifyPermissions(grantResults)) {
                    GrantableRequest request = pendingExportRequest;
                    if (request != null) request.grant();
                }
                pendingExportRequest = null;
                break;
            case 6:
                if(PermissionUtils.verifyPermissions(grantResults)) {
                    GrantableRequest request = pendingSaveRequest;
                    if (request != null) request.grant();
                }
                pendingSaveRequest = null;
                break;
            case 7:
                if(PermissionUtils.verifyPermissions(grantResults)) activity.chooseSinglePhoto();
                break;
        }
    }

    public static void requestExport(MainActivity activity,  boolean onlyImages, boolean sepDirs, boolean keepName) {
        if (PermissionUtils.hasSelfPermissions(activity, getExportPermissions())) {
            activity.showGalleryFragment(onlyImages, sepDirs, keepName);
        } else {
            // Stored before the prompt so that, after a granted code 5 result, grant() can replay
            // showGalleryFragment with the same three flags. A new call replaces any earlier
            // pending export.
            pendingExportRequest  = new ExportRequest(activity, onlyImages, sepDirs, keepName);
            if (PermissionUtils.shouldShowRequestPermissionRationale(activity, getExportPermissions())) {
                activity.onPermissionRationale(pendingExportRequest);
            } else {
                ActivityCompat.requestPermissions(activity, getExportPermissions(), 5);
            }
        }
    }

    public static void requestSave(MainActivity activity, int filterIndex, int filterSize) {
        if (PermissionUtils.hasSelfPermissions(activity, getSavePermissions())) {
            activity.pickImageForFrame(filterIndex, filterSize);
        } else {
            // For example, requestSave(activity, 2, 10) without permission keeps 2 and 10 here. A
            // granted code 6 result then calls pickImageForFrame(2, 10) and clears the field.
            pendingSaveRequest = new SaveImageRequest(activity, filterIndex, filterSize);
            if (PermissionUtils.shouldShowRequestPermissionRationale(activity, getSavePermissions())) {
                // Unlike export, the save rationale path uses onPermissionDenied.
                activity.onPermissionDenied(pendingSaveRequest);
            } else {
                ActivityCompat.requestPermissions(activity, getSavePermissions(), 6);
            }
        }
    }

    public static void requestMedia(MainActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, getMediaPermissions())) {
            activity.chooseSinglePhoto();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(activity, getMediaPermissions())) {
            activity.onPermissionRationale(new MediaRationaleRequest(activity));
        } else {
            // Code 7 has no pending object either; a grant calls chooseSinglePhoto directly.
            ActivityCompat.requestPermissions(activity, getMediaPermissions(), 7);
        }
    }

    /**
     * Provides permission rationale: common
     */
    public static final class WriteRationaleRequest implements PermissionRequest {
        /**
         * Held weakly so a waiting request does not keep a destroyed activity in memory; proceed
         * returns early once it is cleared.
         */
        public final WeakReference<MainActivity> activityRef;

        public WriteRationaleRequest(MainActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            MainActivity activity = activityRef.get();
            if (activity == null) return;
            // Asks again with code 4 so the result reaches the same openGallery branch.
            ActivityCompat.requestPermissions(activity, getWritePermissions(), 4);
        }

        @Override
        public void cancel() {
        }
    }

    /**
     * Holds the export options across the permission prompt; proceed() asks again with code 5, grant() runs
     * the export.
     */
    public static final class ExportRequest implements GrantableRequest {

        public final boolean onlyImages;
        public final boolean sepDirs;
        public final boolean keepName;

        public final WeakReference<MainActivity> activityRef;

        public ExportRequest(MainActivity activity, boolean onlyImages, boolean sepDirs, boolean keepName) {
            this.activityRef = new WeakReference<>(activity);
            this.onlyImages = onlyImages;
            this.sepDirs = sepDirs;
            this.keepName = keepName;
        }

            @Override
            public void proceed() {
                MainActivity activity = activityRef.get();
                if (activity == null) return;
                ActivityCompat.requestPermissions(activity, getExportPermissions(), 5);
            }

            @Override
            public void grant() {
                MainActivity activity = activityRef.get();
                if (activity==null) return;
                activity.showGalleryFragment(onlyImages, sepDirs, keepName);
            }

            @Override
            public void cancel() {
            }
        }

    /**
     * Static, so it outlives the activity that created it; only requestExport and the code 5
     * branch change it.
     */
    public static GrantableRequest pendingExportRequest;

    /**
     * Holds the filter values across the prompt; proceed() asks again with code 6, grant() resumes the frame
     * pick.
     */
    public static final class SaveImageRequest implements GrantableRequest {

        public final int filterIndex;

        public final int filterSize;

        public final WeakReference<MainActivity> activityRef;

        public SaveImageRequest(MainActivity activity, int filterIndex, int filterSize) {
            this.activityRef = new WeakReference<>(activity);
            this.filterIndex = filterIndex;
            this.filterSize = filterSize;
        }

        @Override
        public void proceed() {
            MainActivity activity = activityRef.get();
            if (activity == null) return;
            ActivityCompat.requestPermissions(activity, getSavePermissions(), 6);
        }

        @Override
        public void grant() {
            MainActivity activity = activityRef.get();
            if (activity==null) return;
            activity.pickImageForFrame(filterIndex, filterSize);
        }

        @Override
        public void cancel() {
        }
    }

    /**
     * Same lifetime as pendingExportRequest, changed only by requestSave and the code 6 branch.
     */
    public static GrantableRequest pendingSaveRequest;

    /**
     * Rationale object for the single-photo flow; proceed asks again with code 7.
     */
    public static final class MediaRationaleRequest implements PermissionRequest {
        public final WeakReference<MainActivity> activityRef;

        public MediaRationaleRequest(MainActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            MainActivity activity = activityRef.get();
            if (activity == null) return;
            ActivityCompat.requestPermissions(activity, getMediaPermissions(), 7);
        }

        @Override
        public void cancel() {
        }
    }
}
