package com.pelderio.desapandean;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backendstub.BackendStub;

/** Starts the stand-in backend for each test and points Koneksi and the news pictures at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {
    BackendStub backend;

    @Before
    public void startBackend() throws Exception {
        installProviders();
        // A device has an id; Robolectric's starts empty.
        Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        backend = new BackendStub(0);
        System.setProperty("desapandean.kon", backend.baseUrl());
        System.setProperty("desapandean.berita", backend.baseUrl() + "uploads/");
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Creates the content providers that the manifest declares, as the system does at start. */
    @SuppressWarnings("unchecked")
    static void installProviders() throws Exception {
        PackageInfo info = context().getPackageManager().getPackageInfo(context().getPackageName(), PackageManager.GET_PROVIDERS);
        for (ProviderInfo provider : info.providers) {
            Robolectric.setupContentProvider((Class<ContentProvider>) Class.forName(provider.name), provider.authority);
        }
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper, where Volley delivers, until done holds (at most about 10 s). */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(25);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Points Koneksi at a server of the test's own, on 127.0.0.1, that answers every call with handler. */
    static HttpServer serveInstead(HttpHandler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", handler);
        server.start();
        System.setProperty("desapandean.kon", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        return server;
    }

    /** Volley's network threads now alive; each request queue starts four. */
    static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread instanceof NetworkDispatcher).count();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A login saved as LoginActivity saves it. */
    static void saveLogin(String id, String nama, String nik, String noKk, String status, String nohp) {
        context().getSharedPreferences("UserPrefs", Context.MODE_PRIVATE).edit()
                .putString("idwarga", id).putString("nama", nama).putString("nik", nik).putString("no_kk", noKk)
                .putString("status_warga", status).putString("nohp", nohp).putString("foto", "0").apply();
    }

    /** The app's start: the launcher activity of the manifest, once its dashboard has answered. */
    static FragmentActivity launch() throws Exception {
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        FragmentActivity home = open(launch);
        TextView penduduk = home.findViewById(R.id.txtJumlahPenduduk);
        waitUntil(() -> penduduk.getText().length() > 0 || ShadowDialog.getLatestDialog() != null);
        return home;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The seed's resident Budi (two pending requests), the officer and the village head. */
    static void saveBudi() {
        saveLogin("1", "BUDI SANTOSO", "3509011203800001", "3509010101010001", "warga", "081234567801");
    }

    static void saveOfficer() {
        saveLogin("4", "SLAMET RIYADI", "3509010707750004", "3509010101010002", "petugas", "081234567804");
    }

    static void saveHead() {
        saveLogin("5", "SRI WAHYUNI", "3509011111700005", "3509010101010002", "kades", "081234567805");
    }

    /** Opens the activity that the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the activity that from started last. */
    static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
        return open(shadowOf(from).getNextStartedActivity());
    }
}
