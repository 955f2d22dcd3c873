/* Stand-in for libemmsdk's log behind SdpLog (the maker's native core, which can't be had): the core appends each
 * line at or above its log level (ShadowNativeStorage's "LogLevel", set through NativeStorage; 0 = all) to
 * <files dir>/garsadex_log/sdp.log, as "time level/tag: message", and flushes the file on logFlush. */
package libemmsdk;

import com.garsadex.atrust.SdpLog.SdpLog;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@Implements(SdpLog.class)
public class ShadowSdpLog {
    private static final String LEVELS = "??VDIWEF";
    private static File file;
    private static Writer writer;

    public static File logFile() {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "garsadex_log/sdp.log");
    }

    @Implementation
    protected static synchronized void logWrite(int level, String tag, String msg) {
        if (level < ShadowNativeStorage.get("LogLevel", 0)) {
            return;
        }
        try {
            File f = logFile();
            if (!f.equals(file)) {
                closeLog();
                f.getParentFile().mkdirs();
                writer = new FileWriter(f, true);
                file = f;
            }
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            writer.write(time + " " + LEVELS.charAt(Math.max(0, Math.min(level, 7))) + "/" + tag + ": " + msg + "\n");
        } catch (IOException | RuntimeException e) {
            closeLog();
        }
    }

    @Implementation
    protected static synchronized void logFlush() {
        try {
            if (writer != null) {
                writer.flush();
            }
        } catch (IOException e) {
            closeLog();
        }
    }

    private static void closeLog() {
        try {
            if (writer != null) {
                writer.close();
            }
        } catch (IOException ignored) {
        }
        writer = null;
        file = null;
    }
}
