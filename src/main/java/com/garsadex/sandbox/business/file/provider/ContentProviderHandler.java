/*
 * Intercepts content provider calls as a reflection InvocationHandler and decides per call where
 * each one goes. For the "media" authority while the file_operation config is on, or "downloads"
 * while the network config is on, matching media URIs are rewritten onto parallel redirect
 * prefixes and the call is sent to redirectProvider; with no redirect provider, invokeDummy
 * answers instead. After a real call, open results are checked against CryptoInfoRegistry and a
 * native encryption test run on the main thread, and matching descriptors are registered with
 * CryptoFilesManager. Query filters are applied by editing the selection inside the args array
 * before forwarding.
 */
package com.garsadex.sandbox.business.file.provider;

import android.content.ContentUris;
import android.content.OperationApplicationException;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.garsadex.sandbox.SandboxManager;
import com.garsadex.sandbox.log.Logger;
import com.garsadex.sandbox.business.ConfigManager;
import com.garsadex.sandbox.business.file.jni.CryptoFilesManager;
import com.garsadex.sandbox.common.media.CryptoInfoRegistry;
import com.garsadex.sandbox.common.media.CryptoInfoRegistry.CryptoInfo;
import com.garsadex.sandbox.common.media.MediaUris;
import com.garsadex.sandbox.common.media.ProviderUris;
import com.garsadex.sandbox.common.report.ActionReporter;
import com.garsadex.sandbox.common.ReportKeys;
import com.garsadex.sandbox.common.network.NetworkConfigManager;
import com.garsadex.sdk.utils.ReflectionUtils;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class ContentProviderHandler implements InvocationHandler {
    /**
     * Source prefixes matched by rewriteUri; each entry pairs by index with redirectUriPrefixes,
     * so both arrays must keep the same order and length.
     */
    public static final String[] mediaUriPrefixes = {MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString(),
            MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI.toString(),
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString(),
            MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI.toString(), MediaUris.FILES.toString()};

    /**
     * Replacement prefixes: a URI matching mediaUriPrefixes[i] is rebuilt as
     * redirectUriPrefixes[i] plus the unmatched tail.
     */
    public static final String[] redirectUriPrefixes = {ProviderUris.IMAGES.toString(),
            ProviderUris.IMAGE_THUMBNAILS.toString(), ProviderUris.VIDEOS.toString(),
            ProviderUris.VIDEO_THUMBNAILS.toString(), MediaUris.REDIRECTED_FILES.toString()};

    /**
     * Bundle keys with the same strings as ContentResolver's QUERY_ARG_SQL_* constants, used when
     * query arguments arrive as a Bundle.
     */
    public final String selectionKey = "android:query-arg-sql-selection";
    public final String selectionArgsKey = "android:query-arg-sql-selection-args";
    public final String sortOrderKey = "android:query-arg-sql-sort-order";

    /**
     * Set once in the constructor: 1 for authority "media", 2 for "downloads", 0 for any other; it
     * picks the config that enables redirection and the report name.
     */
    public final int providerType;

    /**
     * Base URI returned, with id 0 appended, from a dummy insert on the downloads provider.
     */
    public static final Uri dummyUri = Uri.parse("content://com.garsadex.dummy_provider/");

    public final Object delegate;
    public final Object redirectProvider;
    public final String authority;

    public ContentProviderHandler(String authority, Object delegate, Object redirectProvider) {
        this.authority = authority;
        this.delegate = delegate;
        this.redirectProvider = redirectProvider;

        if ("media".equals(authority)) {
            providerType = 1;
        } else if ("downloads".equals(this.authority)) {
            providerType = 2;
        } else {
            providerType = 0;
        }

        // The registry is initialised here so that handleRemoteOpen can look up crypto info for
        // URIs later.
        CryptoInfoRegistry cryptoInfoRegistry = CryptoInfoRegistry.getInstance();
        cryptoInfoRegistry.init(SandboxManager.getContext());
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String methodName = method.getName();

        // Redirection is only ever considered for types 1 and 2, each gated by its own config;
        // type 0 always passes straight to delegate.
        boolean shouldRedirect;
        Object proxyObj = delegate;
        if (providerType == 2) {
            shouldRedirect = NetworkConfigManager.getInstance().isEnabled();
        } else if (providerType== 1){
            shouldRedirect = ConfigManager.getConfig("file_operation").isEnabled();
        } else {
            shouldRedirect = false;
        }

        if (shouldRedirect) {
            Logger.info("ContentProviderHandler", "ContentProviderHandler shouldRedirect is true");
            // With redirection on but no redirect provider, proxyObj is cleared so the check below
            // routes the call to invokeDummy.
            if (redirectProvider == null) {
                proxyObj = null;
                Logger.warn("ContentProviderHandler", "mRedirectProvider is null, maybe not install SafeComponent yet. mAuthority:" + authority);
            } else if (rewriteUri(args)) {
                if (providerType == 1 && methodName.equals("query")) {
                    // Redirected media queries get the "safe_file = 1" condition added unless
                    // domain files are enabled.
                    if (!CryptoFilesManager.getInstance().isEnableDomainFile()) {
                        applySafeFileFilter(args);
                    }
                }
                proxyObj = redirectProvider;
            }
        }

        if (shouldRedirect && proxyObj == null) {
            Logger.warn("ContentProviderHandler", "shouldRedirect=true but delegate=null, maybe not install SafeComponent yet");
            return invokeDummy(method, args);
        }
        Object result = ReflectionUtils.invoke(proxyObj, method, args);
        // A null result skips the descriptor handling below, which would otherwise cast and
        // dereference it.
        if (result == null) {
            Logger.error("ContentProviderHandler", "result is null " + method.getName());
            return null;
        }

        // Descriptor tracking depends on file_operation for every provider type, independent of
        // the redirect decision above.
        boolean opEnabled = ConfigManager.getConfig("file_operation").isEnabled();
        if (!opEnabled) {
            Logger.info("ContentProviderHandler", "file seperate not configured");
            return result;
        }

        if (methodName.equals("openFile")) {
            onOpenFile(args, result);
        } else if (methodName.equals("openAssetFile")) {
            onOpenAssetFile(args, result);
        } else if (methodName.equals("openTypedAssetFile")) {
            onOpenTypedAssetFile(args, result);
        }

        return result;
    }

    /**
     * The provider returns the opened ParcelFileDescriptor; its FileDescriptor and the requested
     * URI are handed to handleRemoteOpen.
     */
    private void onOpenFile(Object[] args, Object result) {
        ParcelFileDescriptor pfd = (ParcelFileDescriptor) result;

        FileDescriptor fileDescriptor = pfd.getFileDescriptor();
        Uri url = null;
        // From API 18 the URI is sought at args[1], then args[2], since a leading calling-package
        // argument can shift it; on older levels it is args[0].
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (args[1] instanceof Uri) {
                url = (Uri) args[1];
            } else if (args[2] instanceof Uri) {
                url = (Uri) args[2];
            }
        } else {
            url = (Uri) args[0];
        }
        if (url == null) {
            Logger.error("ContentProviderHandler", "handleOpenFileEvent url is null, " +
                    "maybe the system interface or args has changed, " +
                    "will cause the video play exception,check " +
                    "and read android source,android system code changed");
            return;
        }
        Logger.info("ContentProviderHandler", "handleOpenFileEvent uri " + url);

        handleRemoteOpen(fileDescriptor, url);
    }

    /**
     * Same flow as onOpenFile, but the result is an AssetFileDescriptor.
     */
    private void onOpenAssetFile(Object[] args, Object result) {
        AssetFileDescriptor pfd = (AssetFileDescriptor) result;
        FileDescriptor fileDescriptor = pfd.getFileDescriptor();

        Uri url = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (args[1] instanceof Uri) {
                url = (Uri) args[1];
            } else if (args[2] instanceof Uri) {
                url = (Uri) args[2];
            }
        } else {
            url = (Uri) args[0];
        }
        if (url == null) {
            Logger.error("ContentProviderHandler", "handleOpenAssertFileEvent " +
                    "url is nullmaybe the system interface or args has changed" +
                    "will cause the video play exceptioncheck " +
                    "and read android sourceandroid system code changed");
            return;
        }
        Logger.info("ContentProviderHandler", "handleOpenAssertFileEvent uri " + url);
        handleRemoteOpen(fileDescriptor, url);
    }

    /**
     * Same URI lookup as onOpenAssetFile, applied to the openTypedAssetFile result.
     */
    private void onOpenTypedAssetFile(Object[] args, Object result) {
        AssetFileDescriptor pfd = (AssetFileDescriptor) result;
        FileDescriptor fileDescriptor = pfd.getFileDescriptor();
        Uri url = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (args[1] instanceof Uri) {
                url = (Uri) args[1];
            } else if (args[2] instanceof Uri) {
                url = (Uri) args[2];
            }
        } else {
            url = (Uri) args[0];
        }
        if (url == null) {
            Logger.error("ContentProviderHandler", "handleOpenTypedAssetFileEvent " +
                    "url is nullmaybe the system interface or args has changed" +
                    "will cause the video play exceptioncheck " +
                    "and read android sourceandroid system code changed");
            return;
        }
        Logger.info("ContentProviderHandler", "handleOpenTypedAssetFileEvent uri " + url);
        handleRemoteOpen(fileDescriptor, url);
    }

    /**
     * Registers the descriptor with CryptoFilesManager when the file is isolated (and domain files
     * are off) or the native check reports it encrypted; other files are left unregistered.
     */
    private void handleRemoteOpen(FileDescriptor fileDescriptor, Uri uri) {
        if (!fileDescriptor.valid()) {
            return;
        }
        Logger.info("ContentProviderHandler", "handleRemoteOpenEvent uri " + uri.getAuthority() + " fileDescriptor=" + fileDescriptor);
        CryptoInfoRegistry cryptoRegistry = CryptoInfoRegistry.getInstance();
        CryptoInfo ci = cryptoRegistry.getCryptoInfo(uri);
        // A URI without registry info is treated as neither isolated nor encrypted, so the
        // decision falls to the native check with checkOnce false.
        if (ci == null) {
            ci = new CryptoInfo();
            ci.isolated = false;
            ci.encrypted = false;

            Logger.warn("ContentProviderHandler", "Cannot get crypto info, set to false");
        }

        // checkOnce is true when the registry marks the file encrypted or isolated and is passed
        // through to the native check.
        boolean once = ci.encrypted || ci.isolated;
        if (ci.isolated && !CryptoFilesManager.getInstance().isEnableDomainFile()) {
            Logger.info("ContentProviderHandler", "isolated file, add it");
            CryptoFilesManager.getInstance().addRemoteDescriptor(fileDescriptor);
        } else if (isRemoteFileEncrypted(fileDescriptor, once)) { // check encryption
            Logger.info("ContentProviderHandler", "encrypted file, add it");
            CryptoFilesManager.getInstance().addRemoteDescriptor(fileDescriptor);
        }
    }

    /**
     * Runs the native check on the main thread, blocking the caller until it completes.
     */
    public static boolean isRemoteFileEncrypted(FileDescriptor fileDescriptor, boolean checkOnce) {
        // Already on the main thread, the native check runs inline; posting and blocking here
        // would wait on the thread that must run the task.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return CryptoFilesManager.nativeIsRemoteFileEncrypted(fileDescriptor, checkOnce);
        }

        // The one-element array carries the result back from the main-thread task, and the
        // ConditionVariable keeps this thread blocked until the task calls open().
        final boolean[] res = new boolean[]{false};
        final ConditionVariable done = new ConditionVariable();

        Handler mainHandler = SandboxManager.getMainHandler();
        mainHandler.post(new EncryptionCheckTask(res, fileDescriptor, checkOnce, done));
        done.block();
        return res[0];
    }

    /**
     * Rewrites only the first Uri found in args; returns true only when it was replaced with a
     * redirect URI.
     */
    private boolean rewriteUri(Object[] args) {
        if (args == null || args.length == 0) {
            return false;
        }

        int index;
        for (index = 0; index < args.length; index++) {
            if (args[index] instanceof Uri) {
                break;
            }
        }
        if (index == args.length) {
            return false;
        }

        Uri originalUri = (Uri) args[index];
        String str = originalUri.toString();
        String replacement = null;

        Logger.info("ContentProviderHandler", "uri: " + str);
        for (int i = 0; i < mediaUriPrefixes.length; i++) {
            if (str.startsWith(mediaUriPrefixes[i])) {
                int prefixLen = mediaUriPrefixes[i].length();
                if (str.length() <= prefixLen || str.charAt(prefixLen) == '/' || str.charAt(prefixLen) == '?') {
                    replacement = redirectUriPrefixes[i] + str.substring(prefixLen);
                    break;
                }
            }
        }
        Logger.info("ContentProviderHandler", "replacement: " + replacement);
        if (replacement == null) {
            return false;
        }

        // Writing back into args makes the rewritten URI the one the redirect provider receives.
        args[index] = Uri.parse(replacement);
        return true;
    }

    /**
     * Answers calls when redirection is on but no redirect provider exists: opens and applyBatch
     * throw, writes report nothing done, and queries reach delegate only with a filter that
     * matches no rows.
     */
    private Object invokeDummy(Method method, Object[] args) throws Throwable {
        String methodName = method.getName();

        if (methodName.equals("openFile")) {
            throw new FileNotFoundException("not support open file in dummy provider");
        } else if (methodName.equals("openAssetFile")) {
            throw new FileNotFoundException("not support open asset file in dummy provider");
        } else if (methodName.equals("openTypedAssetFile")) {
            throw new FileNotFoundException("not support open typed asset file in dummy provider");
        } else if (methodName.equals("query")) {
            reportAccess();

            Cursor cursor;
            try {
                // " 1 < 0 " is never true, so the delegate query should return no rows.
                applyNoMatchFilter(args);
                cursor = (Cursor) ReflectionUtils.invoke(delegate, method, args);
                if (cursor != null) {
                    Logger.warn("ContentProviderHandler", "cursor count:%d columns:%d", cursor.getCount(), cursor.getColumnCount());
                    // If rows still come back, an empty MatrixCursor with the same columns is
                    // returned instead, and the original cursor is closed.
                    if (cursor.getCount() > 0) {
                        Logger.info("ContentProviderHandler", "clear unsafe query cursor data!");
                        MatrixCursor safeCursor = new MatrixCursor(cursor.getColumnNames());
                        cursor.close();
                        return safeCursor;
                    }
                }

            } catch (Throwable throwable) {
                // Any failure in filtering or querying yields a null cursor rather than an
                // exception to the caller.
                Logger.warn("ContentProviderHandler", "query failed ", throwable);
                return null;
            }
            return cursor;
        } else if (methodName.equals("getType")) {
            return null;
        } else if (methodName.equals("insert")) {
            reportAccess();
            // Only the downloads provider gets a URI back (dummyUri with id 0 appended); other
            // providers get null.
            return (providerType == 2) ? ContentUris.withAppendedId(dummyUri, 0) : null;
        } else if (methodName.equals("bulkInsert")) {
            reportAccess();
            return 0;
        } else if (methodName.equals("delete")) {
            return 0;
        } else if (methodName.equals("update")) {
            return 0;
        } else if (methodName.equals("applyBatch")) {
            throw new OperationApplicationException("not support applyBatch in dummy provider");
        } else if (methodName.equals("call")) {
            return null;
        }

        // Methods not listed above go to delegate unchanged.
        return ReflectionUtils.invoke(delegate, method, args);
    }

    /**
     * Reports one access event named by provider type; for type 0 the authority is appended in
     * parentheses after ACTION_PROVIDER.
     */
    private void reportAccess() {
        String name;
        switch (providerType) {
            case 1:
                name = ReportKeys.ClipboardConstants.ACTION_MEDIA;
                break;

            case 2:
                name = ReportKeys.ClipboardConstants.ACTION_DOWNLOADS;
                break;

            default:
                name = ReportKeys.ClipboardConstants.ACTION_PROVIDER + "(" + authority + ")";
                break;
        }

        ActionReporter.report(name, 1);
    }

    private boolean applyNoMatchFilter(Object[] arguments) {
        final String where = " 1 < 0 ";
        return modifySelection(arguments, where);
    }

    private boolean applySafeFileFilter(Object[] arguments) {
        final String where = "safe_file = 1";
        return modifySelection(arguments, where);
    }

    /**
     * Below API 26 args[3] is taken as the selection String; from API 26 it is taken as the query
     * Bundle, and a null Bundle is replaced by a new one written back into args so the callee sees
     * it.
     */
    private boolean modifySelection(Object[] arguments, String where) {
        if (arguments == null) {
            return false;
        }

        String selection = null;
        String newSelection;
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                if (arguments[3] == null || arguments[3] instanceof String) {
                    selection = (String) arguments[3];
                    newSelection = combineSelection(selection, where);
                    arguments[3] = newSelection;
                } else {
                    // When args[3] has an unexpected type, nothing changes, though the method
                    // still returns true.
                    newSelection = null;
                }
            } else {
                if (arguments[3] == null || arguments[3] instanceof Bundle) {
                    Bundle queryArgs = (Bundle) arguments[3];
                    if (queryArgs == null) {
                        queryArgs = new Bundle();
                        arguments[3] = queryArgs;
                    }
                    selection = queryArgs.getString(selectionKey);
                    newSelection = combineSelection(selection, where);
                    queryArgs.putString(selectionKey, newSelection);
                } else {
                    newSelection = null;
                }
            }

            Logger.warn("ContentProviderHandler", "sdk(%d) update select arg [%s]-->[%s]",
                    Build.VERSION.SDK_INT, selection, newSelection);
        } catch (Throwable throwable) {
            Logger.warn("ContentProviderHandler", "modifySelection failed ", throwable);
            return false;
        }

        return true;
    }

    /**
     * With selection "name = ?" and where "safe_file = 1" the result is "(safe_file = 1) AND (name
     * = ?)"; the parentheses keep an OR in the caller's clause from escaping the added condition,
     * and an empty or null selection yields where alone.
     */
    private String combineSelection(String selection, String where) {
        if (!TextUtils.isEmpty(selection)) {
            selection = "(" + where + ") AND (" + selection + ")";
        } else {
            selection = where;
        }
        return selection;
    }
}
