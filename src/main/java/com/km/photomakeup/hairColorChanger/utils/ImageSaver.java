/*
 * Saves a bitmap as a PNG into a public gallery folder and registers it with the media scanner.
 * getSaveDirectory uses DCIM/Camera if present, otherwise the DCIM subfolder holding the most
 * entries apart from two skipped names, otherwise Pictures. saveBitmap writes the file there under
 * a timestamped name and recycles the bitmap only when writing succeeds.
 */
package com.km.photomakeup.hairColorChanger.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import com.km.photomakeup.util.CustomProvider;

import java.io.File;
import java.io.FileOutputStream;

public class ImageSaver
{
	public static String folderName = "PhotoMakeup";
	public static String extension = ".png";
	
	public static File getSaveDirectory()
	{
		File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		directory = new File(directory, "Camera");
		
		if(directory.exists() && directory.isDirectory())
		{
			return directory;
		}
		else	// look for other directory
		{
			directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
			File[] files = directory.listFiles();
			int mostFiles = 0;
			File toReturn = null;
			if(files!=null && files.length>0)
			{
				for(File file : files)
				{
					// Because the test is strictly greater-than, an empty folder is never chosen
					// and a tie goes to the folder listed first.
					if(file.isDirectory() && file.listFiles().length > mostFiles && !file.getName().equalsIgnoreCase(".thumbnails") && !file.getName().equalsIgnoreCase("Facebook"))
					{
						mostFiles = file.listFiles().length;
						toReturn = file;
					}
				}
			}
			if(toReturn!=null)
			{
				return toReturn;
			}
			else	// return pictures dir
			{
				return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			}
		}
	}
	
	public static boolean saveBitmap(Bitmap bitmap, Context con)
	{
		File save = getSaveDirectory();
		if(!save.exists())
			save.mkdirs();
		
		// The current time in milliseconds keeps names apart unless two saves fall in the same
		// millisecond.
		String imageName = "PhotoMakeup" + System.currentTimeMillis()+extension;
		File within = new File(save, imageName);
		try
		{
			FileOutputStream out = new FileOutputStream(within);
			// PNG is lossless, so compress ignores the quality value 100.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
			
			// Inserting a _data path is refused on Android 10 and later; the scanner registers the file.
			MediaScannerConnection.scanFile(con, new String[]{within.getPath()}, null, null);
			
			Uri contentUri = CustomProvider.getContentUri(within);
			con.getContentResolver().notifyChange(contentUri, null);
			
		}
		catch(Exception e)
		{
			return false;
		}
		if(bitmap!=null)
		{
			bitmap.recycle();
		}
		return true;
	}
}
