/*
 * Loads photos from storage at a reduced size, turns them upright by their EXIF orientation, and
 * fits bitmaps to a screen size. decodeSampledBitmap resolves a file path, reads only the bounds,
 * picks a power-of-two sample size through calculateInSampleSize, decodes, and then passes the
 * bitmap to rotateByExif. When rotateByExif or scaleToFit returns a new bitmap, it recycles the
 * bitmap it was given, so callers must keep only the returned one.
 */
package com.km.photomakeup.hairColorChanger.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

public class BitmapUtils
{
	
    /**
     * Needs options already filled by a bounds-only decode. For EXIF rotations of 90 or 270,
     * stored height is compared with the requested width and the other way round. Example: stored
     * 4000 wide and 3000 high, rotated 90, with 1080 by 1920 requested: the ratios are
     * round(3000/1080)=3 and round(4000/1920)=2, and the smaller, 2, is returned.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight, int orientation)
    {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if ((orientation==ExifInterface.ORIENTATION_ROTATE_270|| orientation==ExifInterface.ORIENTATION_ROTATE_90)
        		&& (height > reqWidth || width > reqHeight))
        {
        	// Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / (float) reqWidth);
            final int widthRatio = Math.round((float) width / (float) reqHeight);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        else if (height > reqHeight || width > reqWidth)
        {
            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // Choose the smallest ratio as inSampleSize value, this will guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        // Rounds the ratio down to a power of two, capped at 16. Examples: 20→16, 8→8, 6→4, 3→2. A
        // ratio of 0 or 1 both mean no subsampling to BitmapFactory.
        if(inSampleSize>=16)
        {
        	return 16;
        }
        else if(inSampleSize>=8)
        {
        	return 8;
        }
        else if(inSampleSize>=4)
        {
        	return 4;
        }
        else if(inSampleSize>2)
        {
        	return 2;
        }
        else
        {
        	return inSampleSize;
        }
        
    }
 
    public static Bitmap decodeSampledBitmap(Context con, int reqWidth, int reqHeight, boolean getPathFromGallery, Uri imgUri, String path)
    {
    	// An explicit path wins. Otherwise a gallery Uri is resolved through the MediaStore DATA
    	// column and any other Uri uses its path part. If the query finds no row, filePath stays
    	// null.
    	String filePath = path;
    	
    	if(filePath==null)
    	{
	    	if(getPathFromGallery)
	    	{
	    		String[] filePathColumn = {MediaStore.Images.Media.DATA};
	    		Cursor cursor = con.getContentResolver().query(imgUri,filePathColumn, null, null, null);
	    		if(cursor.moveToFirst())
	    		{
	    			int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	    			filePath = cursor.getString(columnIndex);
	    		}
	    		cursor.close();
	    	}
	    	else
	    	{
	    		filePath = imgUri.getPath();
	    	}
    	}
    	
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        int orientation = 0;
        try
        {
        	ExifInterface exif = new ExifInterface(filePath);
        	orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        }
        catch (Exception e) {}

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight, orientation);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        
        // inJustDecodeBounds must be cleared first, or this decode would again return no pixels.
        // The upright turn that follows reads the same EXIF tag a second time.
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        bitmap = rotateByExif(bitmap, filePath);
        return bitmap;
    }
	
	/**
	 * Scales the bitmap to the full screen width, keeping its aspect ratio, and centers it
	 * vertically. Taller results are cropped evenly at top and bottom, and shorter ones leave
	 * transparent bands. Example: 1000 by 500 into 1080 by 1920 gives a ratio of 1.08, a 540-high
	 * image and y=(1920-540)/2=690. The input is not recycled.
	 */
	public static Bitmap createCenteredBitmap(Bitmap bitmap, int screenWidth, int screenHeight)
	{
		Bitmap result = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
		float width = bitmap.getWidth();
		float height = bitmap.getHeight();

		Canvas canvas = new Canvas(result);
		float ratioWidth = (float) screenWidth / width;
		Matrix m = new Matrix();
		float y = (screenHeight - (height * ratioWidth)) / 2;
		m.postTranslate(0, y);
		// Calling preScale after postTranslate makes the scale apply to points first and the
		// offset after, so y is in screen pixels.
		m.preScale(ratioWidth, ratioWidth);

		Paint paint = new Paint();
		paint.setFilterBitmap(true);
		canvas.drawBitmap(bitmap, m, paint);
		return result;
	}
	
	/**
	 * Only the three plain rotation values are handled; any other value and any failure return the
	 * input unchanged.
	 */
	public static Bitmap rotateByExif(Bitmap bitmap, String filePath)
	{
		Bitmap toReturn = bitmap;
		
		try
		{
			ExifInterface exif = new ExifInterface(filePath);
			int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			Matrix matrix = new Matrix();
			
			int degree = 0;
	        
	        if (rotation==ExifInterface.ORIENTATION_ROTATE_90)
	        {
	            degree = 90;
	        } 
	        else if (rotation==ExifInterface.ORIENTATION_ROTATE_180)
	        {
	            degree = 180;
	        } 
	        else if (rotation==ExifInterface.ORIENTATION_ROTATE_270)
	        {
	            degree = 270;
	        }
	        
			if(degree!=0)
			{
				matrix.postRotate(degree);
				Bitmap bitmapNew = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				// The source is recycled once the rotated copy exists.
				bitmap.recycle();
				toReturn = bitmapNew;
			}
		}
		catch(Exception e)
		{}
		return toReturn;
	}
	
	public static Bitmap scaleToFit(Bitmap bitmap, int screenWidth, int screenHeight)
	{
	    RectF bitmapRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
	    RectF viewRect = new RectF(0, 0, screenWidth, screenHeight);
	    Matrix transform = new Matrix();
	    // CENTER scales by the smaller of the two ratios so the whole bitmap fits, then centers
	    // it; the rest of the result stays transparent.
	    transform.setRectToRect(bitmapRect, viewRect, Matrix.ScaleToFit.CENTER);
	    Bitmap result = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
	    new Canvas(result).drawBitmap(bitmap, transform, null);
	    if(bitmap != null)
	    	bitmap.recycle();
	    
	    return result;
	}
	
}
