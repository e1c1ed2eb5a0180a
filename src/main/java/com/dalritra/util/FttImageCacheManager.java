/*
 * Keeps decoded bitmaps in memory keyed by URL and mirrors the ones used in a session to files
 * named "<url>.png" under the document path. LoadAllImageCache restores the files listed in shared
 * preferences. GetBitmap and PutBitmap serve and fill the map during the session. ShutDown writes
 * back what was requested and deletes the rest, then recycles everything and drops the singleton,
 * so the next getInstance builds a fresh one.
 */
package com.dalritra.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dalritra.funtero.FunteroMain;
import com.dalritra.gof2d.sys.MyLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

public class FttImageCacheManager {

    private static FttImageCacheManager imageCacheManager = null;

    final String imageCacheKey = "ImageCache";
    final String imageUrlsKey = "ImageCacheUrls";
    final String extension = ".png";
    final String TAG = "FttImageCacheManager";
    String imageUrls;
    private Activity mainActivity = null;
    HashMap<String, Bitmap> imageCache = null;
    /**
     * Holds the URLs passed to GetBitmap since the last ShutDown; only these are kept on disk.
     * PutBitmap does not add here, so a bitmap that is put but never fetched has its file deleted
     * at shutdown.
     */
    TreeSet<String> urlSet = null;


    public FttImageCacheManager(Activity a) {
        super();
        this.mainActivity = a;
        this.imageCache = new HashMap<String, Bitmap>();
        this.urlSet = new TreeSet<String>();

    }

    /**
     * Lazily creates the shared instance and returns null while no main activity exists, so
     * callers must handle null.
     */
    public static FttImageCacheManager getInstance() {
        if (imageCacheManager == null) {
            Activity a = FunteroMain.getMainActivity();
            if (a == null)
                return null;

            imageCacheManager = new FttImageCacheManager(a);
        }

        return imageCacheManager;
    }

    private SharedPreferences GetSharedPreferences(Context context) {
        return context.getSharedPreferences(this.imageCacheKey, Context.MODE_PRIVATE);
    }

    /**
     * The stored value is a ";"-separated list of keys. Each file that decodes is put into the map
     * and unreadable ones are skipped. The list is removed afterward, so a second call before
     * ShutDown loads nothing.
     */
    public void LoadAllImageCache() {
        SharedPreferences pref = GetSharedPreferences(this.mainActivity);
        String urlString = pref.getString(this.imageUrlsKey, "");
        if (!"".equals(urlString)) {
            String[] urls = urlString.split(";");
            for (String s : urls) {
                String filePath = FunteroMain.getDocumentPath(this.mainActivity) + "/" + s
                        + extension;
                Bitmap bitmap = LoadFileCacheToBitmap(filePath);
                if (bitmap != null) this.PutBitmap(s, bitmap);
            }

            SharedPreferences.Editor edit = pref.edit();
            edit.remove(this.imageUrlsKey);
            edit.commit();
        }
    }

    public void ShutDown() {
        String urls = "";
        int i = 0;
        // Example: the map holds A and B, and only A was fetched this session. A is added to the
        // list and its file is written if missing, while B's file is deleted.
        for (Map.Entry<String, Bitmap> entry : this.imageCache.entrySet()) {

            String totalPath = FunteroMain.getDocumentPath(this.mainActivity) + "/" + entry.getKey() + extension;
            if (this.urlSet.contains(entry.getKey())) {
                if (i != this.imageCache.size()) {
                    urls += entry.getKey() + ";";
                } else {
                    urls += entry.getKey();
                }

                MyLog.log(this.TAG, "[ShutDown] urlset contains. totalPath = " + totalPath);
                if (!ExistFileCache(totalPath)) {
                    MyLog.log(this.TAG, "[ShutDown] file not exist. totalPath = " + totalPath);
                    SaveBitmapToFileCache(entry.getValue(), totalPath);
                }
            } else {
                MyLog.log(this.TAG, "[ShutDown] urlset don't contains. totalPath = " + totalPath);
                DeleteFileCache(totalPath);
            }
        }

        MyLog.log(this.TAG, "[ShutDown] urls = " + urls);

        SharedPreferences.Editor edit =
                (GetSharedPreferences(this.mainActivity)).edit();
        edit.putString(this.imageUrlsKey, urls);
        edit.commit();

        this.urlSet.clear();

        // Recycles every bitmap, so bitmaps handed out earlier must not be drawn after this.
        ClearImageCache();
    }

    public Bitmap GetBitmap(String url) {
        // Records the URL even on a miss, which returns null. A later PutBitmap under that URL is
        // then kept at ShutDown.
        this.urlSet.add(url);
        return this.imageCache.get(url);
    }

    public void DeleteCache(String url) {
        this.imageCache.remove(url);
        DeleteFileCache(FunteroMain.getDocumentPath(this.mainActivity) + "/" + url + extension);

    }

    public void PutBitmap(String url, Bitmap bitmap) {
        this.imageCache.put(url, bitmap);
    }

    private boolean ExistFileCache(String filePath) {
        MyLog.log(this.TAG, "[ExistFileCache] filePath = " + filePath);
        File file = new File(filePath);
        return file.exists();
    }

    private boolean DeleteFileCache(String filePath) {
        File fileToDelete = new File(filePath);
        return fileToDelete.delete();
    }

    private Bitmap LoadFileCacheToBitmap(String filePath) {
        return BitmapFactory.decodeFile(filePath);
    }

    /**
     * Failures are printed and swallowed, and the stream is closed in finally either way.
     */
    private void SaveBitmapToFileCache(Bitmap bitmap, String strFilePath) {
        File fileCacheItem = new File(strFilePath);
        OutputStream out = null;

        try {
            fileCacheItem.createNewFile();
            out = new FileOutputStream(fileCacheItem);

            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
    }

    private void ClearImageCache() {
        MyLog.log(this.TAG, "[ClearImageCache] is called");
        for (Map.Entry<String, Bitmap> entry : this.imageCache.entrySet()) {
            Bitmap bitmap = entry.getValue();
            bitmap.recycle();
        }

        this.imageCache.clear();
        imageCacheManager = null;
    }
}
