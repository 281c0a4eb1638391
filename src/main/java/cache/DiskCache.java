package cache;

import android.content.Context;

import java.io.File;

/**
 * Files of downloaded images, one per URL, in the app's cache folder "images". The file name is
 * the URL's hash, so a URL always maps to the same file; the file may not exist yet.
 */
public class DiskCache {
    public File cacheDir;

    public DiskCache(Context context) {
        cacheDir = new File(context.getCacheDir(), "images");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    public File getFile(String url) {
        return new File(cacheDir, String.valueOf(url.hashCode()));
    }

    public void clear() {
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            f.delete();
        }
    }
}
