// Stand-in for the maker's native skin detector: classifies each pixel with the RGB skin rule of
// Kovac, Peer and Solina (2003) and writes a white (skin) / black mask.
package com.dexati.opencv;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.FileOutputStream;
import java.io.IOException;

public class OpenCV {

    /**
     * Writes to outputPath a mask of the input's size, Color.WHITE where a pixel is skin and
     * Color.BLACK elsewhere, as PNG whatever the path's extension, so the exact colours survive.
     * Returns whether any skin pixel was found; false if the input cannot be decoded or the mask
     * cannot be written.
     */
    public static boolean getSkin(String inputPath, String outputPath) {
        Bitmap input = BitmapFactory.decodeFile(inputPath);
        if (input == null) {
            return false;
        }
        int width = input.getWidth();
        int height = input.getHeight();
        int[] pixels = new int[width * height];
        input.getPixels(pixels, 0, width, 0, 0, width, height);
        input.recycle();
        boolean found = false;
        for (int i = 0; i < pixels.length; i++) {
            int r = Color.red(pixels[i]);
            int g = Color.green(pixels[i]);
            int b = Color.blue(pixels[i]);
            int max = Math.max(r, Math.max(g, b));
            int min = Math.min(r, Math.min(g, b));
            boolean skin = r > 95 && g > 40 && b > 20 && max - min > 15
                    && Math.abs(r - g) > 15 && r > g && r > b;
            pixels[i] = skin ? Color.WHITE : Color.BLACK;
            found |= skin;
        }
        Bitmap mask = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(outputPath)) {
            mask.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        } finally {
            mask.recycle();
        }
        return found;
    }
}
