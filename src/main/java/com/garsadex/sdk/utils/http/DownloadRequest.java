package com.garsadex.sdk.utils.http;

import com.garsadex.sdk.utils.hash.HashUtil;
import com.github.kevinsawicki.http.HttpRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * 下载用的HTTP请求：基于kevinsawicki http-request，增加断点续传的进度(startOffset)和文件MD5
 */
public class DownloadRequest {

    public interface UploadProgress {
        void onUpload(long uploaded, long total);
    }

    public interface ConnectionOpener {
        HttpURLConnection open(URL url) throws IOException;
    }

    public static class Hasher {
        public static String hash(String str) {
            return HashUtil.StringHasher.hash(str);
        }
    }

    private final HttpRequest mRequest;
    private long mStartOffset;
    private UploadProgress mProgress;

    private DownloadRequest(HttpRequest request) {
        mRequest = request;
    }

    public static DownloadRequest get(CharSequence url) {
        return new DownloadRequest(HttpRequest.get(url));
    }

    public DownloadRequest connectTimeout(int timeout) {
        mRequest.connectTimeout(timeout);
        return this;
    }

    public DownloadRequest readTimeout(int timeout) {
        mRequest.readTimeout(timeout);
        return this;
    }

    public HttpURLConnection getConnection() {
        return mRequest.getConnection();
    }

    public DownloadRequest trustAllCerts() {
        mRequest.trustAllCerts();
        return this;
    }

    public DownloadRequest trustAllHosts() {
        mRequest.trustAllHosts();
        return this;
    }

    public boolean ok() {
        return mRequest.ok();
    }

    public int code() {
        return mRequest.code();
    }

    public int contentLength() {
        return mRequest.contentLength();
    }

    public DownloadRequest disconnect() {
        mRequest.disconnect();
        return this;
    }

    /**
     * 进度从已下载的长度开始计算
     */
    public DownloadRequest startOffset(long offset) {
        mStartOffset = offset;
        return this;
    }

    public DownloadRequest progress(UploadProgress progress) {
        mProgress = progress;
        return this;
    }

    /**
     * 把响应写入out，进度为(startOffset+已接收, 本次响应长度)；
     * http-request 读响应时会清掉它的(上传)进度回调，所以这里自己拷贝
     */
    public DownloadRequest receive(OutputStream out) {
        long total = contentLength();
        long received = mStartOffset;
        try (InputStream in = mRequest.buffer()) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                received += n;
                if (mProgress != null) {
                    mProgress.onUpload(received, total);
                }
            }
        } catch (IOException e) {
            throw new HttpRequest.HttpRequestException(e);
        }
        return this;
    }

    /**
     * 文件MD5(32位小写十六进制)，失败返回null
     */
    public static String md5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                md.update(buf, 0, n);
            }
            return String.format("%032x", new BigInteger(1, md.digest()));
        } catch (Exception e) {
            return null;
        }
    }
}
