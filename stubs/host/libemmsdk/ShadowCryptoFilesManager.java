/* Stand-in for libemmsdk's file crypto behind com.garsadex.sandbox.business.file.jni.CryptoFilesManager (the maker's
 * native core, which can't be had). A file the core encrypted starts with MAGIC; descriptors handed to the core are
 * kept in a registry; the Android 11 migration moves the old data directory's files into the new one. */
package libemmsdk;

import com.garsadex.sandbox.business.file.jni.CryptoFilesManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@Implements(CryptoFilesManager.class)
public class ShadowCryptoFilesManager {
    public static final byte[] MAGIC = "EMMSDKENC1".getBytes(StandardCharsets.US_ASCII);
    public static final Set<FileDescriptor> descriptors = new HashSet<>();
    private static boolean migrating;

    @Resetter
    public static void reset() {
        descriptors.clear();
        migrating = false;
    }

    @Implementation
    protected static boolean nativeIsRemoteFileEncrypted(FileDescriptor fd, boolean once) {
        if (once) {
            return true;
        }
        ByteBuffer head = ByteBuffer.allocate(MAGIC.length);
        try {
            FileChannel ch = new FileInputStream(fd).getChannel();
            ch.read(head, 0);
        } catch (Exception e) {
            return false;
        }
        return Arrays.equals(head.array(), MAGIC);
    }

    @Implementation
    protected static void nativeAddRemoteDescriptor(FileDescriptor fd) {
        descriptors.add(fd);
    }

    @Implementation
    protected static boolean nativeIsNeedConversionData(String dataPath) {
        String[] names = dataPath == null ? null : new File(dataPath).list();
        return names != null && names.length > 0;
    }

    @Implementation
    protected static boolean nativeWaitingMigrating(boolean forever) {
        return !migrating;
    }

    @Implementation
    protected static int nativeConvertDataAndMigrate(String fromPath, String toPath) {
        migrating = true;
        try {
            File[] files = new File(fromPath).listFiles();
            if (files == null) {
                return -1;
            }
            new File(toPath).mkdirs();
            for (File f : files) {
                if (!f.renameTo(new File(toPath, f.getName()))) {
                    return -1;
                }
            }
            return 0;
        } finally {
            migrating = false;
        }
    }

    @Implementation
    protected static void nativeClearSecureData(String dataPath) {
        File[] files = dataPath == null ? null : new File(dataPath).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
    }
}
