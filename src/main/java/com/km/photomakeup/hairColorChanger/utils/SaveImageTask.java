package com.km.photomakeup.hairColorChanger.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.km.photomakeup.R;
import com.km.photomakeup.skincolorchanger.utils.SimpleCallback;
import com.km.photomakeup.util.CustomProvider;

import java.io.File;

/**
 * Saves either an in-memory bitmap, trimmed of transparent borders, or moves an existing file into
 * the save directory, then registers the result with MediaStore. The activity must implement
 * SimpleCallback, or the constructor throws ClassCastException.
 */
public class SaveImageTask extends AsyncTask<Void, Void, Void>
{
	private Activity activity;
	private ProgressDialog progressDialog;
	private SimpleCallback callback;
	private boolean fromBitmap = true;
	private boolean saved;
	
	private int bitmapWidth, bitmapHeight;
	
	private Bitmap bitmap;
	private File imageFile;
	
	// constructor
	public SaveImageTask(Activity activity, Bitmap bitmap)
	{
		this.activity = activity;
		callback = (SimpleCallback)activity;
		bitmapWidth = bitmap.getWidth();
		bitmapHeight = bitmap.getHeight();
		this.bitmap = bitmap;
	}
	
	public SaveImageTask(Activity activity, File file)
	{
		this.activity = activity;
		callback = (SimpleCallback)activity;
		imageFile = file;
		fromBitmap = false;
	}
	
	/**
	 * Finds the bounding box of pixels whose value is not 0, where 0 is fully transparent, edges
	 * included. If no pixel qualifies, the bitmap is returned as is.
	 */
	private Bitmap trimTransparentEdges(Bitmap bitmap)
	{
		int trimmedLeft = bitmap.getWidth(), trimmedTop = bitmap.getHeight(), trimmedBottom = 0, trimmedRight = 0;
		// Every pixel is read with getPixel.
		for(int x=0;x<bitmap.getWidth();x++)
		{
			for(int y=0;y<bitmap.getHeight();y++)
			{
				if(bitmap.getPixel(x, y)!=0)
				{
					if(trimmedTop > y)	{	trimmedTop = y;		}
					if(trimmedBottom < y)	{	trimmedBottom = y;		}
					if(trimmedLeft > x)	{	trimmedLeft = x;		}
					if(trimmedRight < x)	{	trimmedRight = x;		}
				}
			}
		}
		
		int width = trimmedRight - trimmedLeft + 1;
		int height = trimmedBottom - trimmedTop + 1;
		
		if(width > 0 && height > 0)
		{
			bitmap = Bitmap.createBitmap(bitmap, trimmedLeft, trimmedTop, width, height);
		}
		
		return bitmap;
	}
	
	protected Void saveInBackground(Void... params)
	{
		
		saved = false;
		if(fromBitmap)
		{
			// A missing or zero-sized bitmap leaves saved false, so the failure toast shows.
			if(bitmap!=null && bitmapWidth != 0 && bitmapHeight != 0)
			{
				bitmap = trimTransparentEdges(bitmap);
				saved = ImageSaver.saveBitmap(bitmap, activity);
			}
		}
		else
		{
			try
			{
				File directory = ImageSaver.getSaveDirectory();
				File within = new File(directory, imageFile.getName());
				// A failed move leaves saved false, so the failure toast shows.
				if(!imageFile.renameTo(within))
					return null;

				// Registering the file with the media store makes it visible to gallery apps. Inserting
				// a _data path is refused on Android 10 and later, so the scanner registers it.
				MediaScannerConnection.scanFile(activity, new String[]{within.getPath()}, null, null);

				Uri contentUri = CustomProvider.getContentUri(within);
				activity.getContentResolver().notifyChange(contentUri, null);

				// Any exception before this line leaves saved false.
				saved = true;
			}
			catch(Exception e)
			{	}
		}
		
		return null;
	}
	
	/**
	 * Runs on the UI thread from onPostExecute. The dialog is dismissed in both outcomes.
	 */
	protected void showResult(Void result)
	{
		if(saved)
		{
			callback.onFinished();
			// When the post-save handler accepts the application, it runs instead of the saved
			// toast.
			if(com.dexati.util.PostSaveHandler.canHandle(activity.getApplication())){
				com.dexati.util.PostSaveHandler.handle();
        }else{
				Toast.makeText(activity, R.string.image_saved_toast_msg,Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(activity, R.string.saving_failed, Toast.LENGTH_SHORT).show();
		}
		progressDialog.dismiss();
		super.onPostExecute(result);
	}
	
	// ################################### oveeridden methods of AsyncTask Class ########################################
	
	@Override
	protected void onPreExecute()
	{
		// The dialog cannot be cancelled by the user. It is dismissed in showResult.
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage(activity.getString(R.string.saving_image));
		progressDialog.setCancelable(false);
		progressDialog.show();
		super.onPreExecute();
	}
	
	@Override
	protected void onPostExecute(Void result)
	{
		showResult(result);
	}
	
	@Override
	protected Void doInBackground(Void... params)
	{
		// Runs on a background thread, so no UI calls are made from saveInBackground.
		return saveInBackground(params);
	}
}
