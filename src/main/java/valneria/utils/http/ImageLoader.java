/*
 * Fetches images by URL and shows them in ImageViews without blocking the calling thread.
 * displayImage records in imageViews which URL each view now wants. It shows a bitmap from
 * memoryCache at once when there is one, and otherwise shows the placeholder and queues a LoadTask
 * on a five-thread pool. LoadTask gets the bitmap through loadBitmap, from the disk cache file or
 * by an HTTP download, stores it in memoryCache and posts a DisplayTask through handler. Both
 * tasks check the request against imageViews, so a view rebound to another URL meanwhile is left
 * alone, and the Circle shape is applied only when a bitmap is put on a view.
 */
package valneria.utils.http;

import cache.DiskCache;
import cache.MemoryCache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.lib.valneria.R;

import valneria.utils.BitmapUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader
{
	public MemoryCache memoryCache = new MemoryCache();
	/**
	 * Latest URL asked for per view; displayImage writes it and pool threads read it, hence the
	 * synchronized wrapper, and the weak keys let the map drop views no longer referenced
	 * elsewhere.
	 */
	public Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * Created with the looper of the thread that constructs the loader, so DisplayTask and its
	 * view updates run on that thread.
	 */
	public Handler handler = new Handler();
	public ExecutorService executor;
	public DiskCache diskCache;
	public ImageShape shape = ImageShape.Normal;

    public static enum ImageShape {Normal,Circle}
    /**
     * Shown while a load is pending and when a load yields no bitmap.
     */
    public int placeholder = R.drawable.news_icon;


    public ImageLoader(Context context)
    {
        this(context,ImageShape.Normal);
    }

    public ImageLoader(Context context , ImageShape _shape)
    {
        diskCache = new DiskCache(context);
        executor = Executors.newFixedThreadPool(5);
        shape = _shape;
    }

    public void displayImage(String url, ImageView imageView)
    {
        // Registering first makes this URL the view's current one, so an earlier task still
        // running for the same view finds a mismatch in isViewReused and discards its result.
        imageViews.put(imageView, url);
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null)
            switch (shape){
                case Normal:
                    imageView.setImageBitmap(bitmap);
                    break;
                case Circle:
                    // The memory cache holds the uncropped bitmap, so with the Circle shape the
                    // crop is redone each time it is displayed.
                    bitmap = BitmapUtils.cropCircle(bitmap);

                    imageView.setImageBitmap(bitmap);
                    break;
            }
        else {
            submitRequest(url, imageView);
            imageView.setImageResource(placeholder);
        }
    }

	public final void submitRequest(String url, ImageView imageView) {
        ImageRequest request = new ImageRequest(url, imageView);
		executor.submit(new LoadTask(request));
	}

	// Tries the disk cache first, then downloads into the cache file
	public final Bitmap loadBitmap(String url)
	{
        // decodeFile returns null both when the cache file is absent and when it cannot be
        // decoded, and either case falls through to a fresh download.
        File f = diskCache.getFile(url);
        Bitmap b = decodeFile(f);
        if (b != null)
            return b;

        File tmp = null;
        try{
            Bitmap bitmap=null;
            URL imageUrl = new URL(url);
            HttpURLConnection conn= (HttpURLConnection) FirebasePerfUrlConnection.instrument(imageUrl.openConnection());
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setInstanceFollowRedirects(true);
            InputStream is=conn.getInputStream();
            // The body is written to a temp file beside the cache file and renamed into place
            // afterwards, so a failed or partial download is not left at the cache path.
            tmp = File.createTempFile("img", null, f.getParentFile());
            OutputStream os = new FileOutputStream(tmp);
            try {
                copyStreamOrFail(is, os);
            } finally {
                os.close();
            }
            conn.disconnect();
            // When the rename fails the temp copy is dropped, and the decode below reads whatever
            // f holds, giving null if it holds nothing usable.
            if (!tmp.renameTo(f))
                tmp.delete();
            bitmap = decodeFile(f);
            return bitmap;
        }catch(Throwable ex){
           ex.printStackTrace();
           if (tmp != null)
               tmp.delete();
           if(ex instanceof OutOfMemoryError)
               memoryCache.clear();
           return null;
        }
	}

	public void clearCache() {
		memoryCache.clear();
        diskCache.clear();
	}

	/**
	 * The first pass reads only the image bounds into o; the second decodes at inSampleSize 1,
	 * that is at full resolution. A missing file returns null without logging.
	 */
	public final Bitmap decodeFile(File f)
    {

        Bitmap bitmap = null;
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;

            FileInputStream stream1=new FileInputStream(f);
            BitmapFactory.decodeStream(stream1,null,o);
            stream1.close();

            BitmapFactory.Options o2 = new BitmapFactory.Options();
          o2.inSampleSize=1;
           FileInputStream stream2=new FileInputStream(f);
           bitmap=BitmapFactory.decodeStream(stream2, null, o2);
           stream2.close();
        } catch ( FileNotFoundException e) {

        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
	}


	/**
	 * Unlike copyStream, lets read and write errors propagate, so loadBitmap deletes the temp file
	 * and returns null.
	 */
	private static void copyStreamOrFail(InputStream is, OutputStream os) throws IOException {
		byte[] bytes = new byte[1024];
		int count;
		while ((count = is.read(bytes)) != -1)
			os.write(bytes, 0, count);
	}

	/**
	 * Swallows any exception and simply stops, leaving whatever was already written in os.
	 */
	public static void copyStream(InputStream is, OutputStream os){
		final int buffer_size=1024;
		try{
			byte[] bytes=new byte[buffer_size];
			for(;;){
			  int count=is.read(bytes, 0, buffer_size);
			  if(count==-1)
				  break;
			  os.write(bytes, 0, count);
			}
		}
		catch(Exception ex){}
	}



	// True when the view has meanwhile been bound to another URL
	public boolean isViewReused(ImageRequest request) {
		String tag = imageViews.get(request.imageView);
		if (tag == null || !tag.equals(request.url))
			return true;
		return false;
	}

	/**
	 * Runs on the handler's thread; a null bitmap from a failed load puts the placeholder back.
	 */
	public class DisplayTask implements Runnable {
		public Bitmap bitmap;
		public ImageRequest request;

		public DisplayTask(Bitmap bitmap, ImageRequest request) {
			this.bitmap = bitmap;
			this.request = request;
		}

		@Override
		public void run() {
            // The view may have been rebound between the post and this run.
            if (isViewReused(request))
                return;
            if (bitmap != null) {
                switch (shape){
                case Normal:
                    request.imageView.setImageBitmap(bitmap);
                    break;
                case Circle:
                    request.imageView.setImageBitmap(BitmapUtils.cropCircle(bitmap));
                    break;
            }
            }
			else
				request.imageView.setImageResource(placeholder);
		}
	}

	/**
	 * Runs on a pool thread and does the blocking load.
	 */
	public class LoadTask implements Runnable {
		public ImageRequest request;

		public LoadTask(ImageRequest request) {
			this.request = request;
		}

		@Override
		public void run() {
			try {
				if (isViewReused(request))
					return;
				Bitmap bitmap = loadBitmap(request.url);
				// Stored before the second check, so a later displayImage for the same URL hits
				// memory even if this view has moved on.
				memoryCache.put(request.url, bitmap);
				if (isViewReused(request))
					return;
				DisplayTask task = new DisplayTask(bitmap, request);
				handler.post(task);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Pairs a URL with its target view; isViewReused compares this pair against imageViews.
	 */
	public class ImageRequest {
		public String url;
		public ImageView imageView;

		public ImageRequest(String url, ImageView imageView) {
			this.url = url;
			this.imageView = imageView;
		}
	}
}
