/*
 * Writes a bitmap as a full-quality PNG named fileName.png into a temp folder under external
 * storage, creating the folder when absent. Returns the file's absolute path, or null if opening
 * or writing the stream throws.
 */
package com.km.photomakeup.skincolorchanger.effects;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

public class ImageSaver {

	public static String saveToTemp(Bitmap image, int width, int height,
			String fileName) {
		boolean result = true;

		File file = new File(Environment.getExternalStorageDirectory()
				+ "/examplestudio/temp/");

		if (!file.exists()) {
			file.mkdirs();
		}

		File out = new File(file, fileName + ".png");
		try (FileOutputStream fos = new FileOutputStream(out)) {
			image.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}

		if (result) {
			return out.getAbsolutePath();
		}
		return null;
	}
}
