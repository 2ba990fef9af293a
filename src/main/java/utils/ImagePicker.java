/*
 * Builds an intent for picking any image and turns the returned content into a Bitmap.
 */
package utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class ImagePicker {

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        return intent;
    }

    public static Bitmap getBitmapFromResult(Context context, int resultCode, Intent data) {
        // Returns null when the pick was cancelled, carries no URI, cannot be opened, or cannot be
        // decoded; try-with-resources closes the stream.
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return null;
        }
        try (InputStream stream = context.getContentResolver().openInputStream(data.getData())) {
            return BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
            return null;
        }
    }
}
