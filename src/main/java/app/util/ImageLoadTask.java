/*
 * Loads an image for an ImageView off the main thread. It checks a shared in-memory access-ordered
 * map first, then the on-disk image cache, and finally downloads from the URL. Downloaded images
 * are scaled to the target height, written to disk and added to the memory map. onPostExecute
 * fades the bitmap in only if the view's tag still equals the URL, so callers must set that tag
 * before running the task. The memory map is static and shared by every task; cacheBitmap and
 * getCachedBitmap lock on it.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.belvito.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedHashMap;

public class ImageLoadTask extends AsyncTask<String, Void, Bitmap>{
	
	private String url;
    private final ImageView imageView;

    private int targetHeight = 0;

    /**
     * The heap threshold is half of maxMemory. The map is built with access ordering (third
     * argument true), so iteration starts at the least recently used entry.
     */
    private static final long memoryLimit = Runtime.getRuntime().maxMemory() / 2;
    private static final int ELEMENTS_COUNT = 25;
    private static final LinkedHashMap<String, Bitmap> memoryCache = new LinkedHashMap<>(ELEMENTS_COUNT, 0.75f, true);

    public ImageLoadTask(ImageView imageView, int targetHeight) {
        this.imageView = imageView;

        // A negative height is ignored and leaves 0, which turns scaling off.
        if(targetHeight >= 0)
            this.targetHeight = targetHeight;
    }

    private void cacheBitmap(String fileName, Bitmap bitmap) {

        if(bitmap != null)
            synchronized (memoryCache) {

                //Se la memoria totale supera la metà di quella disponibile
                if(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory() > memoryLimit){
                    // When used heap is over the limit, the map is halved before the new entry is
                    // added; for example, 40 entries drop to 20.
                    trimMemoryCache(memoryCache.size()/2);
                }

                memoryCache.put(fileName, bitmap);

                //Svuotare la cache solo quando raggiunge le 100 immagini
                if(memoryCache.size() >= 100){
                    // Growth stops at 100: the insert that brings the map to 100 entries trims it
                    // back to the 25 most recently used.
                    trimMemoryCache(ELEMENTS_COUNT);
                }
            }
    }

    private Bitmap getCachedBitmap(String fileName){
        Bitmap bitmap;
        synchronized (memoryCache){
            bitmap = memoryCache.get(fileName);

            if(bitmap == null)
                return null;
        }
        return bitmap;
    }

    private Bitmap loadBitmapFromFile(String fileName){

        Bitmap bitmap = null;
        File file = MainActivity.imageCache.fileFor(fileName);

        if(file != null && file.exists()){
            try (FileInputStream in = new FileInputStream(file)) {
                bitmap = BitmapFactory.decodeStream(in, null, null);
            } catch (FileNotFoundException e) {
                Log.e("ScaricaImmaginiTask", "ERRORE getBitmapFromFile, url: " + fileName);
                e.printStackTrace();
            }
            catch (Exception e) {
                Log.e("ScaricaImmaginiTask", "ERRORE getBitmapFromFile, url: " + fileName);
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    private void trimMemoryCache(int maxItems){

        // Each pass removes the first key in iteration order, which with access ordering is the
        // least recently used entry. The break ends the loop if removal throws, so a repeating
        // failure cannot keep it spinning.
        while (memoryCache.size() > maxItems ) {
            try{
                Object key = memoryCache.keySet().iterator().next();
                if (key != null) {
                    memoryCache.remove(key);
                }
            }
            catch (Exception e){
                e.printStackTrace();
                break;
            }
        }
    }

    protected Bitmap loadBitmap(String... urls) {

        if(this.isCancelled())
            return null;

        url = urls[0];

        // The key is the URL's last path segment prefixed with logo_, so a URL ending in /a/b.png
        // gives logo_b.png. Different URLs ending in the same name share one entry.
        String fileName = "logo_" + url.substring(url.lastIndexOf("/") + 1);
        Bitmap bitmap;
        boolean downloaded = false;

        try{
            //Caching semplice in memoria
            bitmap = getCachedBitmap(fileName);
            if(bitmap != null)
                return this.isCancelled() ? null : bitmap;

            bitmap = loadBitmapFromFile(fileName);

            if (bitmap == null) {

                try{
                    URL newURL = new URL(url);
                    URLConnection con = newURL.openConnection();
                    con.setConnectTimeout(3000);
                    con.setReadTimeout(5000);
                    try (InputStream in = con.getInputStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    bitmap = null;
                }
                catch (Throwable e){
                    e.printStackTrace();
                    // Errors are caught too. On an OutOfMemoryError, half of the memory map is
                    // dropped before this image is abandoned.
                    if(e instanceof OutOfMemoryError){
                        trimMemoryCache(memoryCache.size()/2);
                    }
                    bitmap = null;
                }

                if (bitmap == null)
                    return null;

                Bitmap scaled = null;
                int finalHeight = bitmap.getHeight();

                if(finalHeight > targetHeight && targetHeight > 0){

                    finalHeight = targetHeight;
                    // Width keeps the aspect ratio using integer arithmetic; for example, a
                    // 400x300 image with targetHeight 150 becomes 200x150.
                    int finalWidth = finalHeight * bitmap.getWidth() / bitmap.getHeight();
                    scaled = Bitmap.createScaledBitmap(bitmap, finalWidth, finalHeight, false);
                }
                if(scaled != null)
                    bitmap = scaled;

                downloaded = true;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        try {
            //Solo le immagini scaricate vengono salvate su file
            if (downloaded)
                MainActivity.imageCache.saveBitmap(bitmap, fileName);

            // Bitmaps read from disk also reach this point and are added to the memory map.
            cacheBitmap(fileName, bitmap);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Cancellation is checked at the start, after a memory hit and here at the end. A task
        // cancelled late still leaves its bitmap in the caches.
        if(this.isCancelled())
            return null;

        return bitmap;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        return loadBitmap(params);
    }

    protected void showBitmap(Bitmap bitmap){

        if(this.isCancelled())
            return;

        //Evitiamo di aggiornare la view se il tag non corrisponde più all'url
        if(!imageView.getTag().equals(url))
            return;

        if(bitmap != null){

            // The transition fades from transparent to the bitmap over 200 ms. A null bitmap
            // leaves the view's previous drawable in place.
            TransitionDrawable td = new TransitionDrawable(new Drawable[] {new ColorDrawable(ContextCompat.getColor(imageView.getContext(), android.R.color.transparent)), new BitmapDrawable(imageView.getContext().getResources(), bitmap)});
            imageView.setImageDrawable(td);
            td.startTransition(200);
        }

        imageView.requestLayout();
    }

    @Override
    protected void onPostExecute(Bitmap bitmap){
        showBitmap(bitmap);
    }
}
