/*
 * Resolves a Uri to a file path by first checking the scheme, then, for document Uris, dispatching
 * on the provider authority, and finally asking the content resolver for the MediaStore data
 * column through queryDataColumn. Each branch ends in either a path or null.
 */
package app.common.core.tools;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Maps a picked Uri to a file path on the device when the provider exposes one.
 */
public class UriHelper {

    /**
     * Handles file:// Uris, the storage, media and downloads document providers, and content://
     * Uris whose provider has a "_data" column. Returns null for anything else, e.g. cloud
     * providers; the path may also be unreadable under scoped storage.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String authority = uri.getAuthority();
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.externalstorage.documents".equals(authority)) {
                // e.g. "primary:DCIM/Camera/a.jpg"
                String[] split = docId.split(":", 2);
                // The limit of 2 keeps any further colons inside the relative path; only the
                // primary volume is mapped, so other volumes give null.
                if (split.length == 2 && "primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
                return null;
            }
            if ("com.android.providers.media.documents".equals(authority)) {
                // e.g. "image:1234"
                String[] split = docId.split(":", 2);
                if (split.length != 2) {
                    return null;
                }
                // The type before the colon picks the MediaStore table, and the id after it is
                // passed as a selection argument rather than joined into the query.
                Uri contentUri;
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    return null;
                }
                return queryDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
            }
            if ("com.android.providers.downloads.documents".equals(authority)) {
                // A raw: id already holds the absolute path after its four-character prefix.
                if (docId.startsWith("raw:")) {
                    return docId.substring(4);
                }
                try {
                    // Other ids are expected to be numeric row ids; a non-numeric id makes
                    // parseLong throw and is answered with null.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    return queryDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            return null;
        }
        // Plain content Uris that are not documents are tried directly; providers without the
        // column end up as null through the catch in queryDataColumn.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return queryDataColumn(context, uri, null, null);
        }
        return null;
    }

    private static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null);
            // Only the first row is read, and a missing column (index -1) gives null rather than
            // an exception.
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            // providers without a "_data" column, or without permission to read it
        } finally {
            // The cursor is closed in finally, so it is released on every path, including the
            // early return inside try.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
