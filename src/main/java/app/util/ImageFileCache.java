/*
 * Supplies file locations under an "img" folder in the app's external cache, or in the internal
 * cache when no external one exists, and writes bitmaps there as PNG. The folders are created by
 * the constructor. Path lookups and writes lock on the cache directory object.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageFileCache {

	/** Cartella di caching delle immagini. */
	private final File cacheDir;
	
	/**
	 * Instantiates a new image file cache.
	 */
	public ImageFileCache(Context context) {

        // getExternalCacheDir returns null when shared storage is unavailable, hence the fallback
        // to the internal cache.
        File baseDir = context.getExternalCacheDir();

        if(baseDir == null)
            baseDir = context.getCacheDir();

        if (!baseDir.exists())
            baseDir.mkdirs();

        cacheDir = new File(baseDir, "img");

        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
	}

	public File fileFor(String fileName){

        // Null is returned only if building the File throws, for example when the file name is
        // null.
        File file = null;

        try {
            synchronized(cacheDir){
                file = new File(cacheDir, fileName);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return file;
    }

	/**
	 * Salva il bitmap specificato nella cache.
	 *
	 * @param bitmap
	 *            the bitmap
	 * @param fileName
	 *            nome del file nella cartella di caching
	 */
	public void saveBitmap(Bitmap bitmap, String fileName) {
		 
	   	// Any failure is printed and not rethrown. The finally block closes the stream whether or
	   	// not compression succeeded.
	   	FileOutputStream out = null;
	   	try {
            synchronized(cacheDir){
                File file = new File(cacheDir, fileName);
                out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 70, out);
            }

	    } catch (Exception e) {
	        e.printStackTrace();
	    } finally {
	           try{
	               if (out != null ) {
	                 out.close();
	               }
	           } catch(IOException e) {
	               e.printStackTrace();
	           }
	    }
	}
}
