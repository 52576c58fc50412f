package com.bririrex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.phone.PhoneMgr;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.provider.VYDdpContract;
import com.bririrex.app.sdk.provider.VYProvider;
import com.bririrex.app.sdk.utils.NumUtil;
import com.bririrex.app.sdk.utils.VThreadPool;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.ByteBuffer;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

/** What SplashActivity's init runs (AppLib.preUiInit and firstInit), on this test's application. */
public final class TestApp {
    private TestApp() {
    }

    /** The phone's geocoder (the host's part): one address for any point. */
    @Implements(Geocoder.class)
    public static class PhoneGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address a = new Address(Locale.US);
            a.setFeatureName("Pariser Platz");
            a.setAddressLine(0, "Pariser Platz, 10117 Berlin");
            return Collections.singletonList(a);
        }
    }

    /** The phone's system (the host's part): a Huawei phone on EMUI 11, the version the app reads from its properties. */
    @Implements(className = "android.os.SystemProperties", isInAndroidSdk = false)
    public static class Emui11Phone extends org.robolectric.shadows.ShadowSystemProperties {
        @Implementation
        protected static String native_get(String key, String def) {
            return "ro.build.version.emui".equals(key) ? "EmotionUI_11.0.0" : org.robolectric.shadows.ShadowSystemProperties.native_get(key, def);
        }
    }

    /** The phone's media extractor (the host's part): a WAV file's PCM track, read from the file. */
    @Implements(MediaExtractor.class)
    public static class PhoneWavExtractor extends ShadowMediaExtractor {
        @Implementation
        @Override
        protected void setDataSource(String path) {
            if (path.endsWith(".wav")) {
                try {
                    byte[] wav = java.nio.file.Files.readAllBytes(new java.io.File(path).toPath());
                    ByteBuffer head = ByteBuffer.wrap(wav).order(java.nio.ByteOrder.LITTLE_ENDIAN);
                    addTrack(DataSource.toDataSource(path), MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW,
                            head.getInt(24), head.getShort(22)), java.util.Arrays.copyOfRange(wav, 44, wav.length));
                } catch (java.io.IOException e) {
                    throw new IllegalArgumentException(e);
                }
            }
            super.setDataSource(path);
        }
    }

    /**
     * The phone's key store (AndroidKeyStore, which Robolectric lacks): AES keys made by alias and kept for the JVM,
     * as a phone keeps them across starts. Only JDK types cross it, as each Robolectric sandbox loads the app anew.
     */
    public static final class PhoneKeyStore extends Provider {
        private static final Map<String, Key> KEYS = new ConcurrentHashMap<>();

        PhoneKeyStore() {
            super("AndroidKeyStore", 1.0, "the phone's key store");
            putService(new Service(this, "KeyStore", "AndroidKeyStore", Store.class.getName(), null, null));
            putService(new Service(this, "KeyGenerator", "AES", Generator.class.getName(), null, null));
        }

        public static final class Generator extends KeyGeneratorSpi {
            private String alias;

            @Override
            protected void engineInit(AlgorithmParameterSpec spec, SecureRandom random) {
                try { // a KeyGenParameterSpec, of whichever sandbox
                    alias = (String) spec.getClass().getMethod("getKeystoreAlias").invoke(spec);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalArgumentException(e);
                }
            }

            @Override
            protected void engineInit(SecureRandom random) {
                throw new IllegalStateException("a KeyGenParameterSpec names the key");
            }

            @Override
            protected void engineInit(int keySize, SecureRandom random) {
                throw new IllegalStateException("a KeyGenParameterSpec names the key");
            }

            @Override
            protected SecretKey engineGenerateKey() {
                try {
                    SecretKey key = KeyGenerator.getInstance("AES", "SunJCE").generateKey();
                    KEYS.put(alias, key);
                    return key;
                } catch (GeneralSecurityException e) {
                    throw new IllegalStateException(e);
                }
            }
        }

        public static final class Store extends KeyStoreSpi {
            @Override
            public Key engineGetKey(String alias, char[] password) {
                return KEYS.get(alias);
            }

            @Override
            public boolean engineContainsAlias(String alias) {
                return KEYS.containsKey(alias);
            }

            @Override
            public void engineDeleteEntry(String alias) {
                KEYS.remove(alias);
            }

            @Override
            public Enumeration<String> engineAliases() {
                return Collections.enumeration(KEYS.keySet());
            }

            @Override
            public int engineSize() {
                return KEYS.size();
            }

            @Override
            public boolean engineIsKeyEntry(String alias) {
                return KEYS.containsKey(alias);
            }

            @Override
            public void engineLoad(InputStream stream, char[] password) {
            }

            @Override
            public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
                KEYS.put(alias, key);
            }

            @Override
            public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
                throw new UnsupportedOperationException();
            }

            @Override
            public Certificate[] engineGetCertificateChain(String alias) {
                return null;
            }

            @Override
            public Certificate engineGetCertificate(String alias) {
                return null;
            }

            @Override
            public Date engineGetCreationDate(String alias) {
                return null;
            }

            @Override
            public void engineSetCertificateEntry(String alias, Certificate cert) {
                throw new UnsupportedOperationException();
            }

            @Override
            public boolean engineIsCertificateEntry(String alias) {
                return false;
            }

            @Override
            public String engineGetCertificateAlias(Certificate cert) {
                return null;
            }

            @Override
            public void engineStore(OutputStream stream, char[] password) {
                throw new UnsupportedOperationException();
            }
        }
    }

    /**
     * The phone's part: its card mounted (else the app's folders fall back to the machine's /data), its key store, and
     * the app's provider on this test's application: one an earlier test's thread made may have no context.
     */
    public static void provider() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        synchronized (Security.class) {
            if (Security.getProvider("AndroidKeyStore") == null) {
                Security.addProvider(new PhoneKeyStore());
            }
        }
        Robolectric.setupContentProvider(VYProvider.class, VYDdpContract.CONTENT_AUTHORITY);
    }

    public static AppLib init() {
        // Native graphics cache their JNI class references (NIO buffers, file descriptors) at their
        // first use; that use is made here, on the test's thread, and not by one of the app's image
        // threads, where it has aborted the JVM ("Class not found: java/nio/FloatBuffer").
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        provider();
        // the app's thread pool as the splash sizes it (SplashActivity.initThreadPool, which these starts skip): the
        // smaller default, 5 threads on a 2-core machine, kept a job's tasks queued behind an earlier start's waits
        java.util.concurrent.ThreadPoolExecutor pool = VThreadPool.getInstance().getThreadPool();
        pool.setMaximumPoolSize(Math.max(pool.getMaximumPoolSize(), NumUtil.hadleValueRange(PhoneMgr.getCpuNum() * 8, 45, 60)));
        pool.setCorePoolSize(NumUtil.hadleValueRange(PhoneMgr.getCpuNum() * 3, 15, 30));
        // a new start is a new process: a permission request an earlier screen left open (Robolectric answers
        // none) would keep PermissionX's one-request-at-a-time flag set and swallow every later request
        try {
            java.lang.reflect.Field flow = com.permissionx.guolindev.request.PermissionBuilder.class.getDeclaredField("inRequestFlow");
            flow.setAccessible(true);
            flow.setBoolean(null, false);
            // and the camera albums an earlier start kept in memory are read again from this start's database
            if (AppLib.getInstance().phoneMgr != null) { // (after the first start has named the app's folders)
                java.lang.reflect.Field albums = com.bririrex.app.sdk.bz.albummgr.mode.VAlbum.class.getDeclaredField("loaded");
                albums.setAccessible(true);
                albums.setBoolean(null, false);
            }
            // and the app's debounce (TouchUtils, on the wall clock) has seen no tap yet: an earlier start's finger
            // within its 2 s would drop this start's first tap (the live view's lens switch)
            java.lang.reflect.Field tap = com.bririrex.app.ui.util.TouchUtils.class.getDeclaredField("lastTime");
            tap.setAccessible(true);
            tap.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // an earlier start's delayed session refresh (AccountService.initData, up to 7 s after that start) would sign its
        // account in again during this one, as no later process of a phone does: that start's account is signed out in memory
        if (AppLib.getInstance().userMgr != null && AppLib.getInstance().userMgr.getUser() != null) {
            AppLib.getInstance().userMgr.getUser().isLogon = false;
        }
        AppLib.getInstance().destroy();
        AppLib lib = AppLib.getInstance();
        lib.appContext = RuntimeEnvironment.getApplication();
        lib.globalHandler = VApplication.getApplication().globalUiHanlder;
        lib.preUiInit();
        lib.firstInit();
        VApplication.getApplication().isInited = true;
        // an earlier start's threads outlive it here, as on a phone they would not (a new start is a new process): their
        // failure is printed, and the app's crash handler, which ends the process, is left to this start's threads (whose
        // failure is printed first, since that handler ends the test JVM with its log unprinted)
        java.util.Set<Thread> earlier = Thread.getAllStackTraces().keySet();
        Thread.UncaughtExceptionHandler app = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            System.err.println("uncaught in " + thread.getName() + ":");
            e.printStackTrace();
            if (!earlier.contains(thread) && app != null) {
                app.uncaughtException(thread, e);
            }
        });
        return lib;
    }

    /** Runs the main looper until done holds (up to 15 s), as background work of the app answers. */
    public static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue("no answer in 15 s", done.getAsBoolean());
    }

    /** Runs the main looper until value gives non-null (up to 15 s), and returns it. */
    public static <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper();
            T v = value.get();
            if (v != null) {
                return v;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no value in 15 s");
    }

    /** A new user registered as the register screen does (mailed code, activation link), then logged in. */
    /** Publishes a package on the cloud stand-in as the operator does: PUT /update/MODEL_VERSION.bin. */
    public static void publish(String name, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("vsdk.server_update_pre_release") + name).openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body);
        }
        assertEquals(200, c.getResponseCode());
    }

    /** The files under the folder as they are now, written back on close (a test that formats the stand-in camera's shared card). */
    public static AutoCloseable keep(java.io.File folder) throws java.io.IOException {
        java.util.Map<java.nio.file.Path, byte[]> kept = new java.util.HashMap<>();
        try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(folder.toPath())) {
            for (java.nio.file.Path p : (Iterable<java.nio.file.Path>) files.filter(java.nio.file.Files::isRegularFile)::iterator) {
                kept.put(p, java.nio.file.Files.readAllBytes(p));
            }
        }
        return () -> {
            for (java.util.Map.Entry<java.nio.file.Path, byte[]> f : kept.entrySet()) {
                java.nio.file.Files.write(f.getKey(), f.getValue());
            }
        };
    }

    /** Two small camera pictures in the app's folder, as a download leaves them, named by this stamp: their paths. */
    public static String[] pictures(String stamp) throws java.io.IOException {
        String[] paths = new String[2];
        for (int i = 0; i < 2; i++) {
            java.io.File f = new java.io.File(com.bririrex.app.sdk.bz.phone.bs.StorageMgr.getTrunkPathByName("020000000001", 0), "A_" + stamp + i + ".jpg");
            f.getParentFile().mkdirs();
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
                Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            paths[i] = f.getPath();
        }
        return paths;
    }

    /** A file as the 4G camera leaves it in the signed-in user's cloud album, named as the camera names it: a picture (resType 1, a small JPEG) or video (2). */
    public static void upload(AppLib lib, int resType, String name) throws Exception {
        java.io.File f = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
            if (resType == 1) {
                Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            } else {
                out.write(new byte[]{1, 2, 3});
            }
        }
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        String dest = com.bririrex.app.sdk.bz.paiyouq.model.UploadInfo.getTypePath(resType) + "/" + lib.userMgr.getUser().id + "/" + name;
        lib.cloudMgr.upload2ALiYun(f, dest, new com.bririrex.app.sdk.bz.usermgr.listener.AbsSvrUploadListener<com.bririrex.app.sdk.bz.paiyouq.model.UploadInfo>() {
            @Override
            public void onFinish(com.bririrex.app.sdk.bz.paiyouq.model.UploadInfo obj) {
                done.countDown();
            }
        }, true);
        assertTrue(done.await(15, java.util.concurrent.TimeUnit.SECONDS));
    }

    /** A finger's tap: ACTION_DOWN then ACTION_UP at the view's centre, through its window; the main looper runs once. */
    public static void tap(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Pixels of the drawn view that pass the test. */
    public static int pixels(View v, Predicate<Integer> which) {
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new android.graphics.Canvas(bitmap));
        int n = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                n += which.test(bitmap.getPixel(x, y)) ? 1 : 0;
            }
        }
        return n;
    }

    /** The first view under root (root included, depth first) that passes which, or null. */
    public static View find(View root, Predicate<View> which) {
        if (which.test(root)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), which);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    public static User logInNewUser(AppLib lib, String name) throws Exception {
        User u = new User();
        u.loginName = name + System.nanoTime() + "@example.test";
        u.plainPassword = "secret12";
        u.language = "en";
        assertEquals(0, lib.userMgr.requestVertifyCode(u.loginName));
        u.vcode = mail(u.loginName, "\\b\\d{4}\\b");
        assertEquals(0, lib.userMgr.registerUserByEmail(u));
        get(mail(u.loginName, "http[^\"]*/standin/confirm\\?token=[\\w-]+"));
        assertEquals(0, lib.userMgr.requestUpdateSessionAndLogin(u));
        return u;
    }

    /** The last text the cloud mailed to the address that matches the pattern. */
    public static String mail(String to, String pattern) throws Exception {
        Matcher m = Pattern.compile(pattern).matcher(get(System.getProperty("vsdk.server_api_pre_release_http") + "/standin/mail?to=" + to));
        String last = null;
        while (m.find()) {
            last = m.group();
        }
        assertNotNull(last);
        return last;
    }

    /** The page at url, as text. */
    public static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }
}
