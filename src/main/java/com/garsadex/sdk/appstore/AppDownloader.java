/*
 * Downloads an app's APK into a shared folder on external storage, resuming from a partial temp
 * file, then checks it and publishes it under its final name. A caller keeps one DownloadInfo per
 * app and passes it to startDownload, which runs a DownloadTask on the app store's executor. The
 * task appends HTTP bytes to a temp file and writes progress into the DownloadInfo. Back on the
 * main thread it checks the MD5 or size, renames the file and confirms it parses as an APK. State
 * changes on DownloadInfo and callbacks to weakly held listeners report the outcome, and static
 * helpers name, locate, delete and clear files in the same folder.
 */
package com.garsadex.sdk.appstore;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.garsadex.sangforsdk.R;
import com.garsadex.sdk.device.StoreInfoManager;
import com.garsadex.sdk.utils.IoUtils;
import com.garsadex.sdk.utils.SFLogN;
import com.garsadex.sdk.utils.http.DownloadRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class AppDownloader {
    public static final String TAG = "AppStore-Downloader";
	
	/**
	 * Mutable per-app download record shared between the caller and its running task; the task
	 * writes byte counts and state, and the UI reads them in listener callbacks.
	 */
	public static class DownloadInfo {
		public final AppInfo mAppInfo;
		/**
		 * Holds one of the STATE_ constants declared below.
		 */
		public int state = STATE_NONE;
		/**
		 * Full file size; during a resumed download it includes the bytes already in the temp
		 * file, because the task reports the remaining total plus the resume offset.
		 */
		public long totalBytes;
		public long recvedBytes;
		/**
		 * Set only after a download has passed every check, to the final APK path.
		 */
		public File file;
		public boolean mIsPushUpdate;
		
		public DownloadInfo(AppInfo info) {
			mAppInfo = info;
		}

		/**
		 * The running task, or null when idle; stopDownload and reset clear it.
		 */
		public DownloadTask task;
						
		public static final int STATE_NONE = 0;
		public static final int STATE_DOWNLOADING = 1;
		public static final int STATE_DOWNLOADED = 2;
		public static final int STATE_DOWNLOAD_FAILED = 3;
		public static final int STATE_DOWNLOAD_PAUSE = 4;
		
		public boolean isPushUpdate() {
			return mIsPushUpdate;
		}
		
		public void setPushUpdate(boolean isPushUpdate) {
			this.mIsPushUpdate = isPushUpdate;
		}
				
		public int getState() {
			return state;
		}
		
		public void setState(int state) {
			this.state = state;
		}
		
		public String getUrl() {
			return mAppInfo.getAppDownloadUrl();
		}
		
		/**
		 * Clears the state and drops the task reference without cancelling it; startDownload calls
		 * this before launching a new task.
		 */
		public void reset() {
			state = STATE_NONE;
			task = null;
		}
		
		public File getFile() {
			return file;
		}
		
		public long getRecvedBytes() {
			return recvedBytes;
		}
		
		public long getTotalBytes() {
			return totalBytes;
		}
		
		/**
		 * Reverts a downloaded record to STATE_NONE when the final APK is no longer on disk, so
		 * that a later startDownload is not ignored.
		 */
		public void updateState() {
			if (state == STATE_DOWNLOADED) {
				File downloadedFile = getFilePath(mAppInfo);
				if (downloadedFile == null || !downloadedFile.exists()) {
					SFLogN.warn(TAG, "state is downloaded but apk file missing, reset state");
					state = STATE_NONE;
				}
			}
		}
	}
	
	/**
	 * Callbacks arrive on the main thread, from the task's onPostExecute and onProgressUpdate.
	 */
	public interface DownloadEventListener {
        void onDownloadCompleted(DownloadInfo dinfo, AppInfo ainfo);
        void onDownloadFailed(DownloadInfo dinfo, AppInfo ainfo);
        void onProgressUpdate(DownloadInfo dinfo, AppInfo ainfo);
	}
	
	/**
	 * Pairs a downloaded file with the MD5 computed from its contents at the moment the result is
	 * built.
	 */
	public static class DownloadResult {
		public final File file;
		public final String md5;
		
		private DownloadResult(File file, String md5) {
			this.file = file;
			this.md5 = md5;
		}
	}
    public Context mContext;
	public final File mCache;
	
	public final static String DOWNLOAD_DIR = "/garsadex-download/";
	public final static String APK_SUFFIX = ".apk";
	
	/**
	 * Listeners are held weakly, so registering one does not keep it alive; a caller must keep its
	 * own reference or it quietly stops receiving events.
	 */
	public List<WeakReference<DownloadEventListener>> mListeners = new ArrayList<WeakReference<DownloadEventListener>>();
	
	public AppDownloader(File cacheDir, Context context) {
	    mContext = context;
		mCache = cacheDir;
	}
	
	/**
	 * Deletes every entry directly inside the download folder, temp files included, and shows the
	 * same success toast whether or not anything was there.
	 */
	public static void clearCache(Context context) {
		File[] caches = new File(StoreInfoManager.getInstance().getExternStorePath() + DOWNLOAD_DIR).listFiles();
		if (caches != null && caches.length != 0) {
			for (File file : caches) {
				file.delete();
			}
			Toast.makeText(context, R.string.setting_clean_cache_success, Toast.LENGTH_SHORT).show();
		}else {
			Toast.makeText(context, R.string.setting_clean_cache_success, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns false on an empty name, an unavailable folder or any exception; otherwise reports
	 * whether that name exists in the download folder.
	 */
	public static boolean isAPKFileExists(String fileName)
	{
		if (TextUtils.isEmpty(fileName))
			return false;
		
		try
		{
			File directory = getDownloadDir();
			if (directory == null) 
			{
				return false;
			}
			
			File file = new File(directory, fileName);
			return file.exists();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * 删除APK文件
	 */
	public static boolean deleteAPKFile(String fileName)
	{
	    SFLogN.info(TAG, "deleteAPKFile " + fileName);
		if (TextUtils.isEmpty(fileName))
			return false;
		try
		{
			File directory = getDownloadDir();
			if (directory == null) 
			{
				return false;
			}
			
			File file = new File(directory, fileName);
			// Only a regular file is deleted; a missing name or a directory with that name yields
			// false.
			if (file.exists() && file.isFile()) 
			{
				return file.delete();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return false;
	}
	
	/**
	 * Creates the folder if it is absent and returns it; null comes back only when building or
	 * creating it throws.
	 */
	public static File getDownloadDir() {
		String extern_path = StoreInfoManager.getInstance().getExternStorePath();
		
		try {
			File directory = new File(extern_path + DOWNLOAD_DIR);
			if (!directory.exists())
			{
				directory.mkdirs();
			}
			
			return directory;
		} catch (Exception e) {
            SFLogN.warn(TAG, "Make directory fail. ", e);
			return null;
		}
	}
	
	/**
	 * Copies the whole source in one channel transfer starting at position 0; a missing source or
	 * a null destination returns without copying anything.
	 */
	public void fileCopy(File src, File dst) throws IOException
	{
		if (src == null || !src.exists() || dst == null)
			return;
		
		FileInputStream fis = null;
		FileOutputStream fos = null;
		FileChannel inChannel = null;
		FileChannel outChannel = null;
		try
		{
			fis = new FileInputStream(src);
			fos = new FileOutputStream(dst);
			inChannel = fis.getChannel();
			outChannel = fos.getChannel();
			
			outChannel.transferFrom(inChannel, 0, inChannel.size());
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw e;
		}
		finally
		{
			if (fis != null)
				fis.close();
			if (fos != null)
				fos.close();
			if (inChannel != null)
				inChannel.close();
			if (outChannel != null)
				outChannel.close();
		}
		
	}
	
	/**
	 * Builds the final APK path from the same folder and name that makeFileName gives; unlike
	 * getDownloadDir it does not create the folder.
	 */
	public static File getFilePath(AppInfo info) {
	    if (info == null) {
            return null;
        }
	    String extern_path = StoreInfoManager.getInstance().getExternStorePath();
	    File file = null;
		try{
			file = new File(extern_path + DOWNLOAD_DIR, makeFileName(info));
		}catch(Exception e){
		    SFLogN.error(TAG, "getFilePath failed", e);
		}
		return file;
	}
	
	/**
	 * The final name is the trimmed app name, then appMark from its sixth character on, then .apk.
	 * For example, name " Foo " with mark "abcde123" gives Foo123.apk, and a mark of five
	 * characters or fewer adds nothing.
	 */
	public static String makeFileName(AppInfo info) {
	    if (info == null) {
	        return null;
	    }
        String marker = "";
        if (!TextUtils.isEmpty(info.appMark) && info.appMark.length() > 5) {
            marker = info.appMark.substring(5);
        }
        return String.format("%s%s%s", info.appName.trim(), marker, APK_SUFFIX);
	}
	
	/**
	 * The temp name is a hash of appMark plus appId, so the same app maps to the same temp file
	 * across runs and a later download can resume it.
	 */
	public static String makeTempFileName(AppInfo info) {
        if (info == null) {
            return "tmp.temp";
        }
        String hash = DownloadRequest.Hasher.hash(info.appMark + info.appId);
        return String.format("%s.temp", hash);
    }
	
	/**
	 * Moves the checked temp file to its final name in the download folder; when renameTo fails it
	 * copies the bytes and then deletes the source.
	 */
	private boolean renameFile(File src, AppInfo info) {
		if (!src.exists() || info == null)
			return false;
		File dest;
		File dstFile;
		boolean renameRet;
		try{
			dstFile = getDownloadDir();
		    if (dstFile == null) {
		        return false;
		    }
		    dest = new File(dstFile, makeFileName(info));
			renameRet = src.renameTo(dest);
			SFLogN.info(TAG, "Rename result:" + renameRet);

		}catch(Exception e){
			SFLogN.error(TAG, "Failed to rename. ", e);
			return false;
		}
		if (renameRet) {
			return true;
		}
		try{
			fileCopy(src, dest);
			if (src.exists()) {
				src.delete();
			}
			return true;
		}catch(Exception e){
		    SFLogN.error(TAG, "Failed to rename. ", e);
			return false;
		}
	}

	public void registerDownloadEventListener(DownloadEventListener listener) {
		mListeners.add(new WeakReference<AppDownloader.DownloadEventListener>(listener));
	}

	/**
	 * Ignored while a download is running or already finished. The state is set to downloading
	 * before the task starts, so a second call during the run returns early.
	 */
	public void startDownload(final DownloadInfo info, final AppInfo appInfo, boolean pushUpdate) {
	    SFLogN.info(TAG, "info.state = " + info.state);
		
		if (info.state == DownloadInfo.STATE_DOWNLOADING || info.state == DownloadInfo.STATE_DOWNLOADED) {
			SFLogN.warn(TAG, "ignore startDownload on a started DownloadInfo");
			return;
		}
		
		info.reset();
		info.setPushUpdate(pushUpdate);
		info.state = DownloadInfo.STATE_DOWNLOADING;
		info.task = new DownloadTask(info, appInfo);		
		info.task.executeOnExecutor(AppStore.APK_DOWNLOAD_TASK_EXECUTOR);
	}

	/**
	 * Cancels with interruption and marks the record paused. The temp file stays, so the next
	 * startDownload sends a Range header from its current length.
	 */
	public void stopDownload(DownloadInfo info) {
		if (info.task != null) {
			info.task.cancel(true);
			info.task = null;
			info.setState(DownloadInfo.STATE_DOWNLOAD_PAUSE);
		}
	}

	/**
	 * Besides removing the given listener, also prunes entries whose referent has been
	 * garbage-collected.
	 */
	public void unregisterDownloadEventListener(DownloadEventListener listener) {
		Iterator<WeakReference<DownloadEventListener>> it = mListeners.iterator();
		while (it.hasNext()) {
			DownloadEventListener regedListener = it.next().get();
			if (regedListener == listener ||
					regedListener == null) {
				it.remove();
			}
		}
	}
	
	/**
	 * doInBackground runs on a worker thread, while onProgressUpdate and onPostExecute run on the
	 * main thread; a cancelled AsyncTask receives onCancelled instead of onPostExecute.
	 */
	public class DownloadTask extends AsyncTask<Void, Long, DownloadResult> {
		public final DownloadInfo mInfo;
        public final AppInfo mAppInfo;
		public final File mCacheDir;

		public DownloadTask(DownloadInfo info, AppInfo appInfo) {
			mInfo = info;
			mAppInfo = appInfo;
			mCacheDir = mCache;
		}

		private DownloadRequest initHttpRequest(String source) {
		    if (TextUtils.isEmpty(source)) {
		        return null;
		    }
		    DownloadRequest request = null;
		    try {
		        request = DownloadRequest.get(source);
	            request.connectTimeout(30 * 1000);
	            request.readTimeout(60 * 1000);
	            HttpURLConnection connection = request.getConnection();
	            connection.setInstanceFollowRedirects(true);
	            return request;
		    } catch (Exception e) {
		        SFLogN.error(TAG, "init http connection failed. ", e);
		    }
		    return null;
		}
		
		/**
		 * Accepts an OK response, or 206 Partial Content as the answer to a Range request; an
		 * exception while reading the status disconnects the request and counts as not connected.
		 */
		private boolean isHttpConnected(DownloadRequest request) {
			if (request == null) {
				return false;
			}
			
			try{
			    return request.ok() || request.code() == HttpURLConnection.HTTP_PARTIAL;
			}catch(Exception e){
				request.disconnect();
			    SFLogN.error(TAG, "Http connection is abnormal. ", e);
				return false;
			}
		}
		
		private void deleteFile(File file) {
			SFLogN.info(TAG, "deleteFile " + file.getAbsolutePath());
			if (file != null && file.exists()) {
			    if (!file.delete()) {
			        SFLogN.warn(TAG, "delete apk file fail");
			    }
			}
		}
		
		private DownloadResult downloadAPK() {
			// A final APK already on disk skips the network and goes straight to the checks in
			// onPostExecute.
			if (isAPKFileExists(makeFileName(mAppInfo)))
			{
				SFLogN.info(TAG, "APK file is exists, do not download!");
				return makeDownloadResult(getFilePath(mAppInfo));
			}

			String url = mInfo.getUrl();
			SFLogN.info(TAG, "Download url:" + url);
			OutputStream os = null;
			File downloadDirectory = null;
			File tmpFile = null;
			
			//make dir and create file
			try {
				downloadDirectory = getDownloadDir();
				if (downloadDirectory == null)
				{
				    SFLogN.warn2(TAG, "downloadAPK failed", "download directory is null");
					return null;
				}
				
				tmpFile = new File(downloadDirectory, makeTempFileName(mAppInfo));
				if (!tmpFile.exists()) {
					if(!tmpFile.createNewFile()){
					    SFLogN.warn(TAG, "create new file fail.");
					}
				}else{
				    SFLogN.debug(TAG, "tempFile is exist, no need create: " + tmpFile.length());
				}
			} catch (IOException e) {
                SFLogN.error(TAG, "make dir or create file fail. ", e);
			}
			
			final DownloadRequest request = initHttpRequest(url);
			if (request == null) {
				SFLogN.error(TAG, "init http url connection fail.");
				return null;
			}
			//断点续传：从临时文件已有长度开始请求
			long tmpFileLen = 0;
			if(tmpFile.exists()){
				tmpFileLen = tmpFile.length();
			}
			// Asks only for the bytes after those already in the temp file; with an empty temp
			// file this is bytes=0-, which is the whole file.
			request.getConnection().addRequestProperty("Range", String.format(Locale.getDefault(), "bytes=%d-", tmpFileLen));
			int length = request.contentLength();
			// Under a Range request the content length counts only the remaining bytes. Zero means
			// the temp file is passed on as complete, and a negative value, meaning an unknown
			// size, fails the download.
			if(length == 0){
			    SFLogN.error(TAG, "downloadAPK ret length == 0");
			    return makeDownloadResult(tmpFile);
			}
			if(length < 0){
			    SFLogN.warn2(TAG, "downloadAPK failed", "length is error: " + length);
			    return null;
			}
			try{
				if (isHttpConnected(request)){
				    // Opens the file in append mode so new bytes follow the ones kept from an
				    // earlier attempt.
				    os = new FileOutputStream(tmpFile, true);
				    final long offset = tmpFileLen;
				    request.startOffset(offset);
					request.progress(new DownloadRequest.UploadProgress() {
						private long lastUploaded = 0;
		                private long threshold = 0;
					    @Override
						public void onUpload(long uploaded, long total) {
		                    // Checking cancellation inside the progress callback lets stopDownload
		                    // cut the connection at the next chunk.
		                    if (isCancelled()) {
		                        request.disconnect();
		                        return;
		                    }
		                    // The threshold is a twentieth of the remaining size, so progress is
		                    // published about every 5 percent and once at the end; for 6 MB
		                    // remaining it is 300 KB.
		                    if (threshold == 0) {
		                        threshold = total/20;
		                    }
		                    if (uploaded - lastUploaded >= threshold || total == uploaded) {
		                    	lastUploaded = uploaded;
		                    	// Adds the resume offset so the reported total is the whole file:
		                    	// with 4 MB already kept and 6 MB remaining, the total is 10 MB.
		                    	publishProgress(uploaded, total+offset);
		                    }
						}
					});
				    request.receive(os);
				    tmpFile.setReadable(true, false);
				    return makeDownloadResult(tmpFile);
				}
			}catch (Exception e) {
			    SFLogN.error(TAG, "Download apk fail.", e);
			    try {
			        HttpURLConnection conn = request.getConnection();
			        if (conn != null) {
			            SFLogN.error(TAG, "downloadAPK responsecode:" + conn.getResponseCode());
			        }
			    } catch (IOException e1) {
			    }
			} finally {
			    IoUtils.closeQuietly(os);
			    request.disconnect();
			}
			
			SFLogN.warn2(TAG, "downloadAPK failed", "httpconnect is false");
			return null;
		}
		
		/**
		 * True only when PackageManager can parse the file as an APK archive.
		 */
		private boolean isApk(Context context, File apkFile) {
			if (context == null || apkFile == null) {
				return false;
			}
			
			PackageInfo packageinfo = null;
			try {
				packageinfo = context.getPackageManager().getPackageArchiveInfo(apkFile.getAbsolutePath(),
																				PackageManager.GET_ACTIVITIES
																				| PackageManager.GET_SERVICES);
				} catch (Exception e) {
					e.printStackTrace();
				}
			return packageinfo != null;
		}
		
		private DownloadResult makeDownloadResult(File outFile) {
			if (outFile == null) {
			    SFLogN.warn2(TAG, "makeDownloadResult failed", "file is null");
				return null;
			} else {
				return new DownloadResult(outFile, DownloadRequest.md5(outFile));
			}
		}
		
		@Override
		public DownloadResult doInBackground(Void... params) {
			String state = Environment.getExternalStorageState();

			SFLogN.info(TAG, "state = " + state);
			
			// Proceeds only when external storage is mounted, either read-write or read-only.
			if (!state.equals(Environment.MEDIA_MOUNTED) && !state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
                SFLogN.error(TAG, "storage error, no sdcard");
				return null;
			}

			return downloadAPK();
		}
		
		@Override
		public void onPostExecute(DownloadResult result) {
			//result有可能为空
			if (result == null) {
				SFLogN.info(TAG, "download failed");
				downloadFailed();
				return;
			}
			
			// A server MD5 takes priority, and a mismatch deletes the file so the next attempt
			// starts from zero. Without one, the file length must equal totalBytes from the last
			// progress report.
			if(!TextUtils.isEmpty(mAppInfo.appMd5)){
				if (!TextUtils.equals(mAppInfo.appMd5, result.md5)) {
	                SFLogN.error(TAG, "Hash [%s] is unmatched server's [%s].", result.md5, mAppInfo.appMd5);
					deleteFile(result.file);
					downloadFailed();
					return;
				}
			}else{
				//有时候后台没有配置MD5，那么我们通过比较大小校验
                if (result.file.length() != mInfo.getTotalBytes()) {
                    SFLogN.error(TAG, "downlaod file over,result file len:%d server len:%d", result.file.length(),
                            mInfo.getTotalBytes());
					deleteFile(result.file);
					downloadFailed();
					return;
				}
			}
			
			boolean ret = renameFile(result.file, mAppInfo);
			
			SFLogN.info(TAG, "Rename APK file: " + ret);

			if (!ret) {
				deleteFile(result.file);
				downloadFailed();
				return;
			}
			// A file that passed the hash or size check but does not parse as an APK is deleted,
			// the record is reset and a toast is shown.
			if(!isApk(mContext, getFilePath(mAppInfo))){
				SFLogN.info(TAG, "download failed");
				deleteFile(getFilePath(mAppInfo));
				mInfo.reset();
				Toast.makeText(mContext, mContext.getResources().getString(R.string.appstore_download_not_apk), Toast.LENGTH_LONG).show();
				downloadFailed();
				return;
			}

			// From here the final file is the reference: totalBytes is corrected to its length
			// when they differ, and recvedBytes matches it so progress reads as complete.
			mInfo.file = getFilePath(mAppInfo);
			
			//上面的校验结束之后也算比较过大小，这时候更新文件大小
			if (mInfo.file.length() > 0 && mInfo.totalBytes != mInfo.file.length()) {
				mInfo.totalBytes = mInfo.file.length();
			}
			mInfo.recvedBytes = mInfo.totalBytes;
			mInfo.state = DownloadInfo.STATE_DOWNLOADED;
			for (WeakReference<DownloadEventListener> wr : mListeners) {
				DownloadEventListener lis = wr.get();
				if (lis != null) {
					lis.onDownloadCompleted(mInfo, mAppInfo);
				}
			}
		}
		
		/**
		 * Marks the record failed and notifies live listeners. Only the checks that call
		 * deleteFile first remove the temp file, so network failures leave it in place for
		 * resuming.
		 */
		private void downloadFailed() {
			mInfo.state = DownloadInfo.STATE_DOWNLOAD_FAILED;
			for (WeakReference<DownloadEventListener> wr : mListeners) {
				DownloadEventListener lis = wr.get();
				if (lis != null) {
					lis.onDownloadFailed(mInfo, mAppInfo);
				}
			}
		}
		
		@Override
		public void onProgressUpdate(Long... values) {
			mInfo.recvedBytes = values[0];
			mInfo.totalBytes = values[1];
			for (WeakReference<DownloadEventListener> wr : mListeners) {
				DownloadEventListener lis = wr.get();
				if (lis != null) {
					lis.onProgressUpdate(mInfo, mAppInfo);
				}
			}
		}
		
	}	
}
