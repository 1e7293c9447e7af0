package com.lanlevan.main;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlevan.main.ui.ActivityLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.time.Duration;

import server.ReplacementServer;
import server.RunningServer;
import server.ServerState;

/**
 * The start (README): the app in its host. Launches the launcher activity as the manifest declares it, the
 * application class first, lets its 2 s timer run into the main screen, and writes what each screen it reaches
 * shows under target/start/: a PNG of the window and its visible texts. The replacement server runs in-process
 * with a few works put on it, so that the Find tab has content. Run: mvn test -Dtest=AppStart
 * (alone: the suite leaves it out; it draws with the host's native graphics, which one JVM loads once).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private static final File OUT = new File("target/start");

    @Test
    public void start() throws Exception {
        ReplacementServer server = RunningServer.get();
        putContent(server.state(), server.getBaseUrl());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        OUT.mkdirs();

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> first = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityLauncher launcher = (ActivityLauncher) Robolectric.buildActivity(first, launch).setup().get();
        show("1-launcher", launcher);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        Intent next = shadowOf(launcher).getNextStartedActivity();
        Class<? extends Activity> mainClass = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity main = Robolectric.buildActivity(mainClass, next).setup().get();
        RecyclerView row = main.findViewById(R.id.mLoadMoreRecyclerView1);
        for (int wait = 0; wait < 3000 && (row.getAdapter() == null || row.getAdapter().getItemCount() < 2); wait++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // the pictures, loaded off the main thread (the host's clock stands still: the first-run guide waits for it)
        for (int wait = 0; wait < 200; wait++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        show("2-main", main);
        System.out.println("The start wrote the screens it reached to " + OUT.getAbsolutePath());
    }

    /** A user with three works in the first subject row and a banner page, put on the server as the app would. */
    private static void putContent(ServerState state, String base) {
        ServerState.User author = state.addUser("13900000000", "secret1", "photographer");
        String scenery = RuntimeEnvironment.getApplication().getString(R.string.find_tag1);
        String[] names = {"lake", "hill", "street"};
        int[] colors = {Color.rgb(40, 120, 200), Color.rgb(60, 160, 80), Color.rgb(200, 120, 40)};
        ServerState.Work work = null;
        for (int i = 0; i < names.length; i++) {
            work = state.addWork(author, names[i], jpeg(colors[i]), scenery, null, null, "");
            state.addToChannel(work, 23);
        }
        state.addCarousel("banner", "/files/" + work.image, "online", base + "/page.html");
    }

    private static byte[] jpeg(int color) {
        Bitmap bitmap = Bitmap.createBitmap(256, 128, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Writes the window of the activity as a PNG and its visible texts, one a line. */
    private static void show(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream(new File(OUT, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, png);
        }
        try (PrintWriter texts = new PrintWriter(new File(OUT, name + ".txt"), "UTF-8")) {
            texts.println(activity.getClass().getName());
            writeTexts(root, texts);
        }
    }

    private static void writeTexts(View view, PrintWriter texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                writeTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
