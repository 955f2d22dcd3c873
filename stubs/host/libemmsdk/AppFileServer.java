/* Stand-in for the gateway's app-store file service (the APKs and icons an app list points at), which can't be had:
 * an HTTP/1.1 server on 127.0.0.1 serving the files put into it, answering "Range: bytes=N-" with 206 and the rest of
 * the file. cutAfter(n) makes the next response stop after n body bytes and reset the connection, as a dropped
 * network does. */
package libemmsdk;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppFileServer implements Closeable {
    private final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Each request seen: "/path" or "/path bytes=N-". */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private volatile long cut = -1;

    public AppFileServer() throws IOException {
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket s = server.accept()) {
                    handle(s);
                } catch (IOException ignored) {
                }
            }
        }, "AppFileServer");
        t.setDaemon(true);
        t.start();
    }

    public String put(String name, byte[] data) {
        files.put("/" + name, data);
        return "http://127.0.0.1:" + server.getLocalPort() + "/" + name;
    }

    public void cutAfter(long bytes) {
        cut = bytes;
    }

    private void handle(Socket s) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
        String line = in.readLine();
        if (line == null) {
            return;
        }
        String path = line.split(" ")[1];
        String range = null;
        for (String h; (h = in.readLine()) != null && !h.isEmpty(); ) {
            if (h.regionMatches(true, 0, "Range:", 0, 6)) {
                range = h.substring(6).trim();
            }
        }
        requests.add(range == null ? path : path + " " + range);
        byte[] data = files.get(path);
        int from = range == null ? 0 : Integer.parseInt(range.replaceFirst("bytes=(\\d+)-.*", "$1"));
        String head;
        if (data == null || from >= data.length) {
            head = data == null ? "404 Not Found" : "416 Range Not Satisfiable";
            data = new byte[0];
            from = 0;
        } else {
            head = range == null ? "200 OK" : "206 Partial Content\r\nContent-Range: bytes " + from + "-" + (data.length - 1) + "/" + data.length;
        }
        OutputStream out = s.getOutputStream();
        out.write(("HTTP/1.1 " + head + "\r\nContent-Length: " + (data.length - from) + "\r\nConnection: close\r\n\r\n")
                .getBytes(StandardCharsets.ISO_8859_1));
        int end = cut < 0 ? data.length : (int) Math.min(data.length, from + cut);
        out.write(data, from, end - from);
        out.flush();
        if (end < data.length) {
            cut = -1;
            s.setSoLinger(true, 0);
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
