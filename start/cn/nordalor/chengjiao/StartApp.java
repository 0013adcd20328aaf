/*
 * Runs the app under Robolectric like a cold launch and records where it lands. It starts the stub
 * server as the proxy, sets up FlashActivity and lets background work and the main looper run. It
 * then drains the activities the app asked to start: each intent is built and set up in turn, and
 * may queue more. The first activity started after FlashActivity is kept as the screen; its
 * visible texts are printed and its decor view is drawn into a PNG, and the server is stopped
 * last.
 */
package cn.nordalor.chengjiao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import cn.nordalor.chengjiao.activity.FlashActivity;
import stubserver.StubServer;

/**
 * Starts the app the way a launcher does, with Robolectric as its host: the stand-in server, the
 * launcher activity on a fresh install, and then whatever the app opens. Prints the texts of the
 * screen it ends on and writes its picture to target/start-screen.png.
 * Run it with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start();
        server.useAsProxy();
        Robolectric.buildActivity(FlashActivity.class).setup();
        run(3000);
        // Moves the main looper's clock forward two seconds, so messages posted with delays up to
        // that run; run() only executes messages already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Activity screen = null;
        Intent next;
        // getNextStartedActivity hands out each started intent once, so the loop ends when the
        // activities it sets up start nothing more.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class);
            Activity started = Robolectric.buildActivity(type, next).setup().get();
            System.out.println("started: " + type.getSimpleName());
            // The first activity FlashActivity started stays the screen; later ones are only set
            // up and named.
            if (screen == null) {
                screen = started;
            }
            run(3000);
        }
        View root = screen.getWindow().getDecorView();
        System.out.println("screen: " + screen.getClass().getSimpleName());
        printTexts(root);
        // The size comes from the layout done by setup: the qualifiers give a 360×780 dp screen at
        // xxhdpi, three pixels per dp, so a window filling the screen is 1080×2340 pixels.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: target/start-screen.png");
        server.stop();
    }

    /** Lets the app's background work and its main looper run for the given time. */
    private static void run(long millis) throws InterruptedException {
        // Real time passes here, so work on other threads, such as requests to the stub server,
        // can finish while the main looper is drained every 20 ms; 3000 ms is about 150 rounds.
        long until = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextViews with empty text print nothing, but a ViewGroup subclass is still searched
        // below.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
