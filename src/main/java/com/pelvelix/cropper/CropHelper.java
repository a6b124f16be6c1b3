/*
 * Builds the intents and fixed temp-file uris used to get an image from the gallery or the camera,
 * and turns a picked uri back into a bitmap or a local file path. Both file uris sit in the app
 * temp dir, which tempDir creates on demand, so every capture and every crop writes to the same
 * file and replaces the last one. getPathForGallery44 resolves document uris by their provider
 * authority and returns null for anything else, and getPathForGallery covers file and plain
 * content uris. Most lookups end in getDataColumn's query of the MediaStore DATA column.
 */
package com.pelvelix.cropper;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.pelvelix.util.AppConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Intents and files for picking a photo (gallery or camera) before cropping it.
 */
public class CropHelper {

    /**
     * Where the camera writes its photo.
     */
    private static final String CAPTURE_FILE_NAME = "capture.jpg";
    /**
     * Where the cropped image is written.
     */
    private static final String CROP_FILE_NAME = "crop.jpg";

    /**
     * Both uri builders call this, so the directory exists before a camera or cropper writes into
     * it; mkdirs also creates any missing parent directories.
     */
    private static File tempDir() {
        File dir = new File(AppConfig.PROJECT_TEMP_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * The name is fixed, so each capture overwrites the previous capture.jpg in the temp dir.
     */
    public static Uri buildUri() {
        return Uri.fromFile(new File(tempDir(), CAPTURE_FILE_NAME));
    }

    public static Uri buildCropUri() {
        return Uri.fromFile(new File(tempDir(), CROP_FILE_NAME));
    }

    /**
     * CATEGORY_OPENABLE limits the choice to content that can be opened as a stream, which is how
     * decodeUriAsBitmap reads it.
     */
    public static Intent buildGalleryIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        return intent;
    }

    /**
     * With EXTRA_OUTPUT the camera app writes the full image to uri, for example the one from
     * buildUri, instead of returning only a small bitmap in the result.
     */
    public static Intent buildCaptureIntent(Uri uri) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        return intent;
    }

    /**
     * Returns null when the uri cannot be opened, and BitmapFactory.decodeStream also returns null
     * for data it cannot decode; the stream is closed in finally on every path.
     */
    public static Bitmap decodeUriAsBitmap(Activity activity, Uri uri) {
        InputStream in = null;
        try {
            in = activity.getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Deletes the file behind uri, if any.
     */
    public static void clearCachedCropFile(Uri uri) {
        // A uri without a path is ignored rather than passed to new File, which would fail on
        // null.
        if (uri == null || uri.getPath() == null) {
            return;
        }
        // The uri path is taken as a local file path, which matches file uris such as the one from
        // buildCropUri.
        File file = new File(uri.getPath());
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * File path of a picked image given as a file or MediaStore content uri; null when unknown.
     */
    public static String getPathForGallery(Activity activity, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file uri already carries the path; any other scheme is looked up as a content uri in
        // the DATA column.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return getDataColumn(activity, uri, null, null);
    }

    /**
     * File path of a picked image given as a document uri (API 19 and up); null for any other uri,
     * which getPathForGallery then handles.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String getPathForGallery44(Activity activity, Uri uri) {
        // DocumentsContract calls exist only from API 19, so the version is checked before
        // isDocumentUri runs.
        if (uri == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT
                || !DocumentsContract.isDocumentUri(activity, uri)) {
            return null;
        }
        String docId = DocumentsContract.getDocumentId(uri);
        String authority = uri.getAuthority();
        if ("com.android.externalstorage.documents".equals(authority)) {
            // An id such as "primary:DCIM/a.jpg" splits into "primary" and "DCIM/a.jpg", giving
            // the external storage directory plus "/DCIM/a.jpg"; ids of any other volume fall
            // through to null.
            String[] split = docId.split(":");
            if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
        } else if ("com.android.providers.downloads.documents".equals(authority)) {
            long id;
            try {
                // Downloads ids are read as numeric row ids; a non-numeric id returns null instead
                // of throwing.
                id = Long.parseLong(docId);
            } catch (NumberFormatException e) {
                return null;
            }
            Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                    id);
            return getDataColumn(activity, contentUri, null, null);
        } else if ("com.android.providers.media.documents".equals(authority)) {
            String[] split = docId.split(":");
            // An id such as "image:37" becomes a query for the image row with _ID 37; other media
            // kinds, such as video or audio, fall through to null.
            if ("image".equals(split[0]) && split.length > 1) {
                return getDataColumn(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.Media._ID + "=?", new String[]{split[1]});
            }
        }
        return null;
    }

    /**
     * Asks only for the DATA column and returns the first row's value, or null when the provider
     * gives no cursor or no rows; the cursor is closed on every path.
     */
    private static String getDataColumn(Activity activity, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA},
                selection, selectionArgs, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws IllegalArgumentException when the column is
                // missing, instead of returning -1.
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            return null;
        } finally {
            cursor.close();
        }
    }
}
