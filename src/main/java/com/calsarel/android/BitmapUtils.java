/*
 * Fetches an image over HTTP or HTTPS and turns the response bytes into a Bitmap, blocking the
 * calling thread until the download ends.
 */
package com.calsarel.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapUtils {

    // Downloads the image at the given url and decodes it.
    public static Bitmap getBitmapfromUrl(String imageUrl) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(imageUrl).openConnection();
        try {
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);
        } finally {
            // This runs even when reading or decoding throws, so the connection is released on
            // every path.
            connection.disconnect();
        }
    }
}
