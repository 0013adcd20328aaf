/*
 * Gives each Robolectric job test a running StubServer and resets the static state that xUtils and
 * Utils carry from one test to the next. It also offers helpers that drive screens the way a user
 * would. startServer must run before any helper: it rebinds x.Ext's application, closes and drops
 * every cached LruDiskCache with its database, deletes the database and update files at the
 * Configs paths, and repoints Utils' static fields. installBaseData, logIn and pickPicture all
 * block through waitFor, which idles the main looper and polls a condition for up to 15 seconds.
 * stopServer then closes the app database and stops the server.
 */
package cn.nordalor.chengjiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.DbManager;
import org.xutils.cache.LruDiskCache;
import org.xutils.x;

import cn.nordalor.chengjiao.activity.LoginActivity;
import cn.nordalor.configs.Configs;
import cn.nordalor.util.PackagedBaseDataUtil;
import cn.nordalor.util.Utils;
import stubserver.StubServer;

/**
 * Runs each job against a fresh stand-in server, as the app reaches it: through the JVM's proxy
 * settings. The app's files live where Configs put them in the first test of this JVM (its paths
 * are fixed once), so each test gives them back their folders and starts as a fresh install.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

    /**
     * Accounts that logIn uses against the server; each is passed together with its matching
     * password constant.
     */
    public static final String BUYER = "13700000001";
    public static final String BUYER_PASSWORD = "buyer123";
    public static final String FACTORY = "13700000002";
    public static final String FACTORY_PASSWORD = "factory123";

    /**
     * A new server is started for every test, and subclasses read the server's copy of orders
     * through it to check what the app sent.
     */
    protected StubServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        server.useAsProxy();
        app = RuntimeEnvironment.getApplication();
        // xUtils keeps the first application it is given; each test has its own.
        Field xApp = x.Ext.class.getDeclaredField("app");
        xApp.setAccessible(true);
        xApp.set(null, app);
        // So do xUtils' disk caches, which keep the folders and database of the test that made them.
        Field caches = LruDiskCache.class.getDeclaredField("DISK_CACHE_MAP");
        Field cacheDb = LruDiskCache.class.getDeclaredField("cacheDb");
        caches.setAccessible(true);
        cacheDb.setAccessible(true);
        // Each cache's database is closed before the map is cleared, so no cache and no open
        // database from an earlier test reaches the next one.
        synchronized (LruDiskCache.class) {
            Map<?, ?> map = (Map<?, ?>) caches.get(null);
            for (Object cache : map.values()) {
                ((DbManager) cacheDb.get(cache)).close();
            }
            map.clear();
        }
        for (String path : new String[] {Configs.DB_NAME_FULL, Configs.UPDATE_NAME_FULL,
                Configs.UPDATEJSON_NAME_FULL, Configs.UPDATEZIP_NAME_FULL}) {
            File file = new File(path);
            // mkdirs runs first so the folder exists even when the file does not; delete simply
            // returns false when there is nothing to remove.
            file.getParentFile().mkdirs();
            file.delete();
        }
        // Utils keeps the database, preferences and tap times it met first; a new process has its own.
        DbManager db = (DbManager) Proxy.newProxyInstance(DbManager.class.getClassLoader(),
                new Class<?>[] {DbManager.class}, (proxy, method, args) -> {
                    try {
                        return method.invoke(x.getDb(CjApplication.daoConfig), args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
        // Each pair is a Utils static field name and its new value: the forwarding db, the
        // application's sp, no toast and a fresh two-slot mHits.
        for (Object[] f : new Object[][] {{"db", db}, {"sp", CjApplication.sp}, {"mToast", null},
                {"mHits", new long[2]}}) {
            Field field = Utils.class.getDeclaredField((String) f[0]);
            field.setAccessible(true);
            field.set(null, f[1]);
        }
    }

    @After
    public void stopServer() {
        // A failed close is ignored so that server.stop still runs.
        try {
            x.getDb(CjApplication.daoConfig).close();
        } catch (Exception ignored) {
        }
        server.stop();
    }

    /** Idles the main looper, letting background work finish, until the condition holds. */
    protected void waitFor(Callable<Boolean> condition) {
        // Each pass idles the looper, checks the condition and then sleeps 10 ms so background
        // threads can progress. An exception thrown by the condition becomes an AssertionError,
        // and passing the deadline fails the test.
        long deadline = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not reached in time");
    }

    /** Like waitFor, with the clock moving too: xUtils retries a locked image file 10 ms later. */
    protected void waitWhileTimePasses(Callable<Boolean> condition) {
        waitFor(() -> {
            // Each poll first moves the looper clock 10 ms, so tasks posted with a delay come due
            // before the condition is checked.
            idleFor(10);
            return condition.call();
        });
    }

    /** Lets the app's background work and the main looper run for a while. */
    protected void settle() {
        // The condition only passes once the wall clock is beyond until, so settle always takes at
        // least 600 ms while idling the looper.
        final long until = System.currentTimeMillis() + 600;
        waitFor(() -> System.currentTimeMillis() > until);
    }

    protected void idleFor(long millis) {
        // Unlike idle, idleFor moves the looper clock forward and runs tasks that were posted with
        // a delay up to that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** What the splash does on a first start: the packaged base data, extracted and loaded. */
    protected void installBaseData() {
        final AtomicBoolean done = new AtomicBoolean();
        PackagedBaseDataUtil util = new PackagedBaseDataUtil(app);
        util.extractDataFromAssetsInApk(true);
        // The listener ignores isSuccess and only marks that extraction reported back, so a failed
        // extraction shows up later, not here.
        util.setOnUpdatedListener(isSuccess -> done.set(true));
        waitFor(done::get);
        // Work left over from the previous test may have opened an empty database at this path.
        try {
            x.getDb(CjApplication.daoConfig).close();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        // Runs after the close so that base data is read from the database the extraction wrote.
        Utils.initBaseData();
    }

    /** Logs in through the login screen, as a user does. */
    protected void logIn(String account, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.ed_login_account, account);
        type(login, R.id.ed_login_password, password);
        click(login, R.id.bt_login_toSubmit);
        // The login screen finishing is taken as success, and the token check confirms that a
        // token was stored.
        waitFor(login::isFinishing);
        assertNotNull(Utils.getTokenVo(app));
        settle();
    }

    /** Picks a new picture from the gallery through the camera/gallery sheet that the control opens. */
    protected void pickPicture(Activity activity, View control) throws Exception {
        control.performClick();
        chooseInSheet("打开相册");
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // nanoTime keeps the file names apart when several pictures are picked in one test; the
        // 40x30 PNG is what the app receives as the gallery result.
        File png = new File(app.getCacheDir(), "pick" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
    }

    protected SharedPreferences sp() {
        return app.getSharedPreferences("CjInfo", Context.MODE_PRIVATE);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The dialog or sheet on top. */
    protected static View sheet() {
        // getLatestDialog gives the most recently created dialog, so a sheet must have been opened
        // first, or this throws.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    protected static void chooseInSheet(String item) {
        clickText(sheet(), item);
    }

    /** The first view under root that shows exactly this text, or null. */
    protected static View findText(View root, String text) {
        // Searches depth first in child order and returns the first exact text match; a view that
        // is not a ViewGroup ends the loop at once.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = findText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected static void clickText(View root, String text) {
        View view = findText(root, text);
        // The searched text is the assertion message, so a failure names the item that was not
        // found.
        assertNotNull(text, view);
        view.performClick();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The activity the app asked to start next, started as Android would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T startedActivity(Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so repeated calls check starts in
        // order. The same intent builds the activity, so its extras reach it.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
