/*
 * Keeps one OkHttp WebSocket to a URL, sends a barcode as soon as the socket opens, and hands the
 * first text reply to the callback before closing. A self-reposting heartbeat on a Handler sends a
 * text frame about every two seconds. A failure schedules a reconnect two seconds later unless
 * close has set the closed flag. connect, send, close and the listener callbacks all work through
 * the shared webSocket, closed and handler fields.
 */
package com.brameza.offcodesdk;

import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import okio.ByteString;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public abstract class SocketManager {
    public WebSocket webSocket;
    /**
     * Static, so constructing another manager changes the URL used by every instance on its next
     * connect.
     */
    public static String socketUrl;
    public OkHttpClient webSocketClient;
    public final SocketManagerCallBack callBack;
    /**
     * Updated only by the heartbeat, not by send, so normal traffic does not delay a heartbeat.
     */
    public long lastMessageTime = 0;
    /**
     * Volatile because close writes it on the caller's thread while onFailure reads it on OkHttp's
     * thread.
     */
    public volatile boolean closed;
    /**
     * new Handler() binds to the constructing thread's Looper, so instances must be created on a
     * thread that has one.
     */
    public Handler handler = new Handler();


    public enum ReceivedOperate {
        OPEN_DOOR,
        TRADE_RESULT
    }

    /**
     * The first run finds lastMessageTime at 0, so it sends at once and stores the time. About
     * 2000 ms later the gap is at least 2000, so it sends again, and so on.
     */
    public Runnable heartbeatRunnable = new Runnable() {
        @Override
        public void run() {
            if (System.currentTimeMillis() - lastMessageTime >= 2000) {
                if (webSocket != null) {
                    webSocket.send("heart message");
                    lastMessageTime = System.currentTimeMillis();
                }
            }
            // Reposts itself even when nothing was sent or no socket exists, so the loop only ends
            // when handler callbacks are removed.
            handler.postDelayed(this, 2000);
        }
    };


    public interface SocketManagerCallBack {

        void onError(String errorTxt);

        void onMessage(String msg);

        void onConnected();

        void onHeart(int sysId);

        void onSign(int sysId);

        void receiveResult(ReceivedOperate operate, String value, CloudSocketPush.MsgContent msgBody);
    }

    public SocketManager(String webUrl, SocketManagerCallBack callBack) {
        socketUrl = webUrl;
        this.callBack = callBack;
    }

    public void connect(final String barcode) {
        // Cleared so a failure after this call can reconnect again.
        closed = false;
        // The client is built once and reused by every reconnect, keeping its 90-second read
        // timeout and cookie store.
        if (webSocketClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.readTimeout(90000, TimeUnit.MILLISECONDS);
            builder.hostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());

            builder.cookieJar(new CookieJar() {
                // Cookies are kept in memory per exact URL, and each response's list replaces the
                // earlier one.
                public final HashMap<HttpUrl, List<Cookie>> cookieStore = new HashMap<>();

                @Override
                public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                    cookieStore.put(url, cookies);
                }

                @Override
                public List<Cookie> loadForRequest(HttpUrl url) {
                    List<Cookie> cookies = cookieStore.get(url);
                    return cookies != null ? cookies : new ArrayList<>();
                }
            });
            webSocketClient = builder.build();
        }
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(socketUrl);
        Request request = requestBuilder.build();
        // Each connect replaces the webSocket field, so send and close act on the newest socket.
        webSocket = webSocketClient.newWebSocket(request,
                new WebSocketListener() {
                    @Override
                    public void onOpen(WebSocket webSocket, Response response) {
                        Log.e("SocketManager", "socket is open");
                        if (callBack != null) {
                            callBack.onConnected();
                            // The barcode is sent only when a callback exists.
                            send(barcode);
                        }
                    }

                    /**
                     * 收到新消息。
                     *
                     * @param webSocket 这个消息对应的webSocket对象，因为这个人可能会有多个z.
                     * @param text      新消息的文本数据。
                     */
                    @Override
                    public void onMessage(WebSocket webSocket, String text) {
                        Log.e("SocketManager", "socket receive new message");
                        if (callBack != null) {
                            callBack.onMessage(text);
                            // The first text message closes the socket and sets closed, so each
                            // connect yields one reply and no reconnect follows.
                            close();
                        }
                    }

                    @Override
                    public void onMessage(WebSocket webSocket, ByteString bytes) {
                        super.onMessage(webSocket, bytes);
                        Log.e("SocketManager", "socket receive bytes msg");
                    }

                    @Override
                    public void onClosing(WebSocket webSocket, int code, String reason) {
                        super.onClosing(webSocket, code, reason);
                    }

                    @Override
                    public void onClosed(WebSocket webSocket, int code, String reason) {
                        super.onClosed(webSocket, code, reason);
                    }

                    /**
                     * 连接过程中发生故障时调用。这也可能发生在优雅关闭之后，因为连接可能在读一个结果之前就已经闭合了。
                     *
                     * @param webSocket     这个消息对应的webSocket对象，因为这个人可能会有多个.
                     * @param t             发生了什么。
                     * @param webHttpResponse 生成的HTTP响应。
                     */
                    @Override
                    public void onFailure(WebSocket webSocket, Throwable t, Response webHttpResponse) {
                        Log.e("SocketManager", "Socket connected onFailure");
                        //失败重连
                        Log.e("SocketManager", "Socket connecting...");
                        // Retries with the same barcode every two seconds until close is called.
                        if (!closed) {
                            handler.postDelayed(() -> connect(barcode), 2000);
                        }

                        if (callBack != null) {
                            // The HTTP response description is reported in preference to the
                            // throwable message.
                            if (webHttpResponse != null) {
                                callBack.onError(webHttpResponse.toString());
                            } else if (t != null) {
                                callBack.onError(t.getMessage());
                            }
                        }
                    }
                });
        // Removing first keeps repeated connects, including retries, from starting several
        // heartbeat loops.
        handler.removeCallbacks(heartbeatRunnable);
        handler.postDelayed(heartbeatRunnable, 2000);
    }

    /**
     * 发送新消息。
     */
    public void send(String msg) {
        if (webSocket != null) {
            webSocket.send(msg);
        }
    }

    /**
     * 关闭连接。
     */
    public void close() {
        // closed is set before closing so that a failure reported afterwards does not schedule a
        // reconnect.
        closed = true;
        if (webSocket != null) {
            // Code 1001 is the WebSocket "going away" status. When webSocket is null, nothing is
            // removed from the handler.
            webSocket.close(1001, "task over");
            // Removes both the heartbeat and any pending reconnect posted by onFailure.
            handler.removeCallbacksAndMessages(null); // 停止心跳机制
        }
    }

}
