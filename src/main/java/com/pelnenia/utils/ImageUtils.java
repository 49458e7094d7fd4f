/*
 * Turns an image file path into a decoded Bitmap through BitmapFactory.
 */
package com.pelnenia.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtils {

    public static Bitmap convertBitmap(String filePath) {
        return BitmapFactory.decodeFile(filePath);
    }
}
