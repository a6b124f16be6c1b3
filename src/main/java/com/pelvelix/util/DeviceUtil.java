/*
 * Static device and file helpers: checking external storage state, clearing a layout, emptying a
 * folder recursively, looking up a file by path, and exporting a drawable resource as a PNG file.
 */
package com.pelvelix.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DeviceUtil {

    /**
     * Also true for read-only mounts; isSDCardMountedReadOnly tells them apart before writing.
     */
    public static boolean isSDCardMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    public static boolean isSDCardMountedReadOnly() {
        return Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState());
    }

    public static void deleteAllChildViews(LinearLayout layout) {
        layout.removeAllViews();
    }

    /**
     * Deletes everything inside dir, sub folders included; dir itself stays.
     */
    public static void deletedDirAllFile(File dir) {
        // A null argument, a missing path or a plain file is ignored.
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        // listFiles gives null when the folder cannot be read, and nothing is deleted then.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Sub folders are emptied first because File.delete fails on a folder that is not
                // empty.
                deletedDirAllFile(file);
            }
            // The delete result is not checked, so a file that cannot be deleted just stays.
            file.delete();
        }
    }

    /**
     * The file at path, or null when there is none.
     */
    public static File existsFile(FragmentActivity activity, String path) {
        // A whitespace-only path counts as empty through StringUtil.isEmpty.
        if (StringUtil.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        return file.exists() ? file : null;
    }

    /**
     * Writes the drawable as a PNG into the app's temp folder and returns that file's path (for
     * sharing an image), or null when it cannot be written.
     */
    public static String drawableImagePath(FragmentActivity activity, int drawableId) {
        File dir = new File(AppConfig.PROJECT_TEMP_DIR);
        // The mkdirs result is not checked. If the folder cannot be made, opening the stream below
        // throws and the method returns null.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The file is named by resource id, so exporting the same drawable again overwrites the
        // earlier file.
        File file = new File(dir, "drawable_" + drawableId + ".png");
        Drawable drawable = activity.getResources().getDrawable(drawableId);
        Bitmap bitmap;
        // A bitmap drawable is written as it is. Other drawables, such as shapes or vectors, are
        // drawn onto a new bitmap of their intrinsic size.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            // Drawables without an intrinsic size report -1, so 1 is used to keep createBitmap
            // from getting a size of zero or less.
            int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 1;
            int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 1;
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
