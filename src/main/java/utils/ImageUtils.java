/*
 * Writes a bitmap at JPEG quality 90 to a new uniquely named file in the app's internal files
 * directory and returns its file URI, or null on an I/O failure; getPathFromUri ignores its
 * context.
 */
package utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    public static Uri saveToUri(Context context, Bitmap bitmap) {
        try {
            File file = File.createTempFile("image", ".jpg", context.getFilesDir());
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return Uri.fromFile(file);
        } catch (IOException e) {
            return null;
        }
    }

    public static String getPathFromUri(Uri uri, Context context) {
        return uri.getPath();
    }
}
