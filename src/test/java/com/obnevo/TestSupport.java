package com.obnevo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.StubServer;

/** What the tests share: the stand-in server, the device's packages and storage, and waiting. */
public final class TestSupport {

    private static final File KEY_STORE = new File("target/stub-server.p12");

    private static int serverPort;
    private static int tunnelPort;

    private TestSupport() {
    }

    /**
     * Starts the stand-in server once and points the JVM's HTTP and HTTPS proxies at it, as the
     * README says, trusting its certificate.
     */
    public static synchronized void useStubServer() throws Exception {
        if (serverPort == 0) {
            serverPort = StubServer.start(new File("stubs/server/data"), 0).getAddress().getPort();
            KEY_STORE.delete(); // a new certificate for each run
            tunnelPort = useTlsServer(new File("stubs/server/data"));
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(StubServer.keyStore(KEY_STORE));
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(null, trust.getTrustManagers(), null);
            HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(serverPort));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnelPort));
    }

    /** Serves the folder over HTTPS with the stand-in's certificate; returns the tunnel's port. */
    public static int useTlsServer(File dataFolder) throws Exception {
        return StubServer.startTls(dataFolder, KEY_STORE, 0).getLocalPort();
    }

    /** AsyncTasks run their background work at once; their results wait for the main looper. */
    public static void runAsyncTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The class of the next activity started, or the data of an intent without one. */
    public static String nextStarted(Context context) {
        Intent next = shadowOf((ContextWrapper) context).getNextStartedActivity();
        return next.getComponent() != null ? next.getComponent().getClassName() : next.getAction() + " " + next.getDataString();
    }

    public static File mountExternalStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return Environment.getExternalStorageDirectory();
    }

    public static File writeFile(File file, String content) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes("UTF-8"));
        return file;
    }

    /** Installs a package whose package file holds apkBytes bytes and whose cache holds cacheBytes. */
    public static void installPackage(String packageName, int apkBytes, int cacheBytes) throws IOException {
        File external = mountExternalStorage();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.name = packageName;
        info.applicationInfo.sourceDir = writeFile(new File(external.getParentFile(), packageName + ".apk"),
                new String(new char[apkBytes])).getPath();
        if (cacheBytes > 0) {
            writeFile(new File(external, "Android/data/" + packageName + "/cache/c.tmp"), new String(new char[cacheBytes]));
        }
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.installPackage(info);
        packageManager.setApplicationIcon(packageName, new ColorDrawable(Color.RED));
    }
}
