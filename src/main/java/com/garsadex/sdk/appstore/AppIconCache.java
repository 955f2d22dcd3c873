/*
 * Keeps app icons in memory by key, backed by PNG files whose names are the uppercase MD5 hex of
 * the key. getIcon returns a cached drawable, or stores and returns the default icon and starts a
 * background task. That task moves a file from the cache directory, reuses the file in the files
 * directory, or downloads the URL, then decodes it. On the main thread the decoded bitmap replaces
 * the default entry and weakly held listeners get the key and the caller's extras.
 */
package com.garsadex.sdk.appstore;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.garsadex.sdk.utils.ui.BitmapIconDrawable;

import java.io.File;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class AppIconCache
{
    /**
     * Called only after a successful decode, with the key and the extras that were given to
     * getIcon.
     */
    public static interface IconCacheUpdateListener
    {
        public void onCacheUpdate(String key, Object extras);
    }

    public static class DownloadResult
    {
        public final String key;
        public final Bitmap bitmap;

        public DownloadResult(String k, Bitmap b)
        {
            key = k;
            bitmap = b;
        }
    }

    /**
     * Execute with the key first and the URL second. doInBackground runs on the executor's thread
     * and only touches files; onPostExecute runs on the main thread and updates mCache and the
     * listeners.
     */
    public class IconDownloadTask extends AsyncTask<String, Void, DownloadResult>
    {
        // URL 下载成功后需要带出来的扩展信息
        public final Object mExtras;

        public IconDownloadTask(Object extras)
        {
            mExtras = extras;
        }

        @Override
        public DownloadResult doInBackground(String... urls)
        {
            String key = urls[0];
            String url = urls[1];
            File cacheFile = new File(makeIconCacheFilePath(key));
            // A file of the same hashed name in the cache directory takes priority: it is renamed
            // into the files directory and decoded from there, whatever renameTo returns.
            if (cacheFile.exists())
            {
                File file = new File(makeIconFilePath(key));
                cacheFile.renameTo(file);
                return new DownloadResult(key, loadBitmapOrDelete(file));
            }
            else
            {
                File file = new File(makeIconFilePath(key));
                if (file.exists())
                {
                    return new DownloadResult(key, loadBitmapOrDelete(file));
                }
                else
                {
                    // The download is tried only when neither file exists; a false return gives a
                    // null bitmap.
                    if (AppListUtil.appFileDownload(url, file.getAbsolutePath()))
                    {
                        return new DownloadResult(key, loadBitmapOrDelete(file));
                    }
                    return new DownloadResult(key, null);
                }
            }
        }

        @Override
        public void onPostExecute(DownloadResult result)
        {
            if (result.bitmap == null)
            {
                // Storing null keeps the key, but getIcon reads it as absent, so the next request
                // downloads again; listeners are not notified.
                setIcon(result.key, null);
            }
            else
            {
                mCache.put(result.key, new BitmapIconDrawable(result.bitmap));
                // Listeners whose referents were collected are skipped but stay in the list.
                for (Iterator<WeakReference<IconCacheUpdateListener>> iterator = mListeners.iterator(); iterator.hasNext();)
                {
                    WeakReference<IconCacheUpdateListener> ref = iterator.next();
                    IconCacheUpdateListener listener = ref.get();
                    if (listener != null)
                    {
                        listener.onCacheUpdate(result.key, mExtras);
                    }
                }
            }
        }
    }

    /**
     * Each byte becomes two hex digits, high nibble first; e.g. byte 0xAB gives v=171, 171>>4=10 →
     * 'A' and 171&0x0F=11 → 'B', so 16 MD5 bytes give 32 characters.
     */
    public static String bytesToHexString(byte[] bytes)
    {
        final char HEX_ARRAY[] =
            {
                '0',
                '1',
                '2',
                '3',
                '4',
                '5',
                '6',
                '7',
                '8',
                '9',
                'A',
                'B',
                'C',
                'D',
                'E',
                'F'
            };
        char hexChars[] = new char[bytes.length * 2];
        int v;

        for (int j = 0; j < bytes.length; j++)
        {
            v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_ARRAY[v >> 4];
            hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Uses the same name as makeIconFilePath under the cache directory, so a key's two files
     * differ only by folder. Without MD5 every key maps to tmp.png.
     */
    private String makeIconCacheFilePath(String key)
    {
        String fileName = "tmp.png";
        try
        {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset.
            messageDigest.update(key.getBytes());
            byte[] bytes = messageDigest.digest();
            fileName = bytesToHexString(bytes) + ".png";
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }

        File file = new File(mCacheDir, fileName);

        return file.getAbsolutePath();
    }

    private String makeIconFilePath(String key)
    {
        String fileName = "tmp.png";
        try
        {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(key.getBytes());
            byte[] bytes = messageDigest.digest();
            fileName = bytesToHexString(bytes) + ".png";
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }

        File file = new File(mFileDir, fileName);

        return file.getAbsolutePath();
    }

    /**
     * Deleting an undecodable file means the next request downloads it again instead of reusing
     * it.
     */
    public static Bitmap loadBitmapOrDelete(File file)
    {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null)
        {
            file.delete();
        }
        return bitmap;
    }

    /**
     * A null icon keeps the key while making getIcon treat it as missing.
     */
    public void setIcon(String key, Drawable icon)
    {
        mCache.put(key, icon);
    }

    // 默认图标
    public BitmapIconDrawable mDefaultIcon = null;

    /**
     * Holds the default icon for keys whose download is pending and null for failed or cleared
     * ones.
     */
    public HashMap<String, Drawable> mCache = null;

    public final File mCacheDir;
    public final File mFileDir;
    /**
     * Weak references, so registering does not keep a listener reachable.
     */
    public List<WeakReference<IconCacheUpdateListener>> mListeners = new ArrayList<WeakReference<IconCacheUpdateListener>>();

    public AppIconCache(Context context, Bitmap defaultIcon)
    {
        mCacheDir = context.getCacheDir();
        mFileDir = context.getFilesDir();

        mCache = new HashMap<String, Drawable>();
        mDefaultIcon = new BitmapIconDrawable(defaultIcon);
    }

    /**
     * Clears the in-memory entry and the files-directory copy; the cache-directory file is left.
     */
    public void delete(String key)
    {
        if (mCache.containsKey(key))
        {
            setIcon(key, null);
        }
        String path = makeIconFilePath(key);
        File file = new File(path);
        file.delete();
    }

    public Drawable getIcon(String key, String urlIcon, Object extras)
    {
        // get returns null both for absent keys and for null-valued ones, so both start a
        // download.
        Drawable bDrawable = mCache.get(key);
        if (null != bDrawable)
        {
            return bDrawable;
        }

        // 缓存默认图标，避免重复加载
        mCache.put(key, mDefaultIcon);
        // The argument order must match urls[0] as the key and urls[1] as the URL in
        // doInBackground.
        new IconDownloadTask(extras).executeOnExecutor(AppStore.ICON_DOWNLOAD_TASK_EXECUTOR, key, urlIcon);
        return mDefaultIcon;
    }

    /**
     * isDefaultBitmap is an optional out-parameter: when it has a slot, slot 0 is set true if the
     * default bitmap is returned.
     */
    public Bitmap getIconBitmap(String key, String urlIcon, boolean[] isDefaultBitmap, Object extras)
    {
        Drawable drawable = getIcon(key, urlIcon, extras);
        if (drawable instanceof BitmapIconDrawable)
        {
            BitmapIconDrawable appDrawable = (BitmapIconDrawable)drawable;
            if (isDefaultBitmap != null && isDefaultBitmap.length > 0)
            {
                isDefaultBitmap[0] = (drawable == mDefaultIcon);
            }
            return appDrawable.getBitmap();
        }
        else
        {
            // A drawable put in through setIcon that is not a BitmapIconDrawable is replaced by
            // the default bitmap.
            if (isDefaultBitmap != null && isDefaultBitmap.length > 0)
            {
                isDefaultBitmap[0] = true;
            }
            BitmapIconDrawable appDrawable = mDefaultIcon;
            return appDrawable.getBitmap();
        }
    }

    public synchronized int size()
    {
        return mCache.size();
    }

    public synchronized boolean isEmpty()
    {
        return mCache.isEmpty();
    }

    /**
     * Deletes each key's files-directory copy before emptying the map; putting null on an existing
     * key does not change the key set being iterated.
     */
    public void clear()
    {
        for (String key : mCache.keySet())
        {
            String path = makeIconFilePath(key);
            File file = new File(path);
            file.delete();
            setIcon(key, null);
        }
        mCache.clear();
    }

    public void registerIconCacheUpdateListener(IconCacheUpdateListener listener)
    {
        if (listener == null)
            throw new IllegalArgumentException("listener cannot be null");
        mListeners.add(new WeakReference<IconCacheUpdateListener>(listener));
    }

    /**
     * Removes only the first entry whose referent is the same object.
     */
    public void unregisterIconCacheUpdateListener(IconCacheUpdateListener listener)
    {
        if (listener == null)
            throw new IllegalArgumentException("listener cannot be null");
        for (Iterator<WeakReference<IconCacheUpdateListener>> iterator = mListeners.iterator(); iterator.hasNext();)
        {
            WeakReference<IconCacheUpdateListener> listenerWeakRef = iterator.next();
            IconCacheUpdateListener l = listenerWeakRef.get();
            if (l == listener)
            {
                iterator.remove();
                break;
            }
        }

    }

}
