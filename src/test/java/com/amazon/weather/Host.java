/*
 * Static helpers that play the device's and the system's part for the Robolectric tests: server
 * startup, location providers and positions, network state, the bound weather service, launching
 * the launcher activity, and worker threads. Each test's setUp calls startWeatherServer and then
 * bindWeatherService before anything touches the app's singletons. runUntil is the loop the other
 * waits build on. It sleeps in real time while advancing the paused main looper in 20 ms steps, so
 * background threads and posted main-thread work both progress.
 */
package com.amazon.weather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.Looper;

import com.amazon.weather.arcus.ArcusManager;
import com.amazon.weather.preferences.WeatherLocationManager;
import com.amazon.weather.service.WeatherService;
import com.amazon.weather.service.business.WeatherProviderFactory;
import com.amazon.weather.util.ArcusUtil;
import com.amazon.weather.util.DemoManagerUtil;
import com.amazon.weather.util.DisplayUtil;
import com.amazon.weather.util.LocationBasedServicesUtil;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import weatherserver.WeatherServer;

/**
 * The host's part, done as Android does it: the weather service is created and its binder handed
 * to the app's bind call; the launcher activity is the one the manifest names.
 */
public final class Host {
    /**
     * The bind intent carries this action and the app's package, which makes it the explicit
     * intent a service bind requires.
     */
    static final String BIND_ACTION = "com.amazon.weather.intent.action.BIND_SERVICE";

    private Host() {
    }

    /**
     * Starts the stand-in weather server on port 80, where the JVM's hosts file (surefire's
     * argLine) points the provider's host name.
     */
    public static void startWeatherServer() throws IOException {
        WeatherServer.startOnce(80);
    }

    /** The device's location providers, all on or all off. */
    public static void setLocationServices(boolean enabled) {
        final LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // GPS and network providers are switched together, so no other provider stays on when they
        // are disabled.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, enabled);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, enabled);
    }

    /** The device's part of a location fix: its location provider is on and reports the place. */
    public static void giveLocationFix(double latitude, double longitude) {
        final Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted first, since Android withholds location updates
        // from an app without them.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        final LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        final Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(location);
    }

    /** The device's network: connected through Wi-Fi, or with no network at all. */
    @SuppressWarnings("deprecation")
    public static void setConnected(boolean connected) {
        final ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // When connected, this is a Wi-Fi NetworkInfo in the CONNECTED state and marked available;
        // when not, it is null, which ConnectivityManager reports as no network.
        final NetworkInfo wifi = connected ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED) : null;
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        // Mobile and ethernet are cleared either way, so Wi-Fi is the only network the app can
        // find.
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_ETHERNET, null);
        shadowOf(manager).setActiveNetworkInfo(wifi);
    }

    /**
     * Creates WeatherService and hands its binder to every bind call of the app. The app's
     * singletons are made anew first, as a new process would, since each test has a new app.
     */
    public static void bindWeatherService() {
        // Every reset comes before the service is built, so WeatherService and later callers see
        // only new instances.
        WeatherManager.reset();
        // The location manager registers with the location util when made, so the old util and
        // its listeners go first and only the new manager listens to the new util.
        WeatherLocationManager.getInstance();
        LocationBasedServicesUtil.reset();
        WeatherLocationManager.reset();
        DisplayUtil.reset();
        WeatherProviderFactory.reset();
        DemoManagerUtil.reset();
        // Cleared by reflection. The field names must match the classes exactly, or
        // ReflectionHelpers throws.
        ReflectionHelpers.setStaticField(ArcusManager.class, "INSTANCE", null);
        ReflectionHelpers.setStaticField(ArcusUtil.class, "mArcusManager", null);
        ReflectionHelpers.setStaticField(ArcusUtil.class, "mDidInit", false);
        final Application app = RuntimeEnvironment.getApplication();
        final Intent intent = new Intent(BIND_ACTION).setPackage(app.getPackageName());
        // create() runs onCreate before onBind, as the system would.
        final WeatherService service = Robolectric.buildService(WeatherService.class, intent).create().get();
        final IBinder binder = service.onBind(intent);
        // Robolectric hands this binder to any bindService for that component and connects the
        // app's ServiceConnection with it.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, WeatherService.class), binder);
    }

    /** Starts the activity that the manifest declares as the launcher, through to resumed. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> launch() throws ClassNotFoundException {
        final Application app = RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest's MAIN/LAUNCHER entry; if the manifest
        // declares none, it is null and the next line throws.
        final Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        final Class<T> activityClass = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup() drives create, start, postCreate, resume and visible.
        return Robolectric.buildActivity(activityClass, intent).setup();
    }

    /** Runs the work on a thread of its own, as the app's background calls run, letting the main looper run meanwhile. */
    public static <T> T inBackground(Callable<T> work) throws Exception {
        final FutureTask<T> task = new FutureTask<>(work);
        new Thread(task).start();
        // Main-looper work the task posts still runs while it is awaited. After 120 seconds the
        // wait gives up, and get() below then blocks until the task ends.
        runUntil(task::isDone, 120000);
        try {
            return task.get();
        } catch (ExecutionException e) {
            // The task's own exception is rethrown unwrapped, so callers can catch its real type.
            throw (Exception) e.getCause();
        }
    }

    /**
     * Lets the app's fetches that are under way finish while this test's main looper still runs,
     * so that none is left waiting on a service connection that only this test could deliver.
     */
    public static void settle() throws InterruptedException {
        final com.amazon.weather.parallel.FetchExecutor fetches =
                com.amazon.weather.parallel.FetchExecutor.getInstance();
        // Waits up to 60 seconds for no running and no queued fetch. The result is ignored, so a
        // timeout does not fail the test.
        runUntil(() -> fetches.getActiveCount() == 0 && fetches.getQueue().isEmpty(), 60000);
    }

    /** Runs what the main looper has due now. */
    public static void idle() {
        // Runs only the tasks due at the current virtual time, without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the main looper and the app's background threads run until the condition holds or the
     * time runs out.
     */
    public static boolean runUntil(java.util.function.BooleanSupplier condition, long timeoutMillis)
            throws InterruptedException {
        // The condition is checked before each turn, so one that is already true returns at once
        // without running the looper.
        final long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
            // Each turn sleeps 20 ms for other threads, then advances the main looper by 20 ms and
            // runs whatever falls due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return true;
    }
}
