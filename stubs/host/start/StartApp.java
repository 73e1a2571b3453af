/*
 * The start: runs the app on the Robolectric host the way a phone does (Robolectric runs app code
 * only inside its JUnit runner, so this is a JUnit class that `mvn test` leaves out and the README's
 * start command names). It starts the server's replacement and the phone's stand-ins, launches
 * IntroActivity (or -Dactivity=<name> of a registered activity), opens each activity the app starts,
 * and for each screen prints its visible texts, list rows and dialog, and writes a picture of it
 * under target/screens/.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import appserver.AppServer;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import phone.Phone;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private static final String PACKAGE = "kr.co.torneno.app.EmergencySound.";
    private static final File SCREENS = new File("target/screens");

    @Test
    public void start() throws Exception {
        AppServer server = AppServer.start();
        try {
            Phone.install(RuntimeEnvironment.getApplication());
            SCREENS.mkdirs();
            Intent intent = new Intent(Intent.ACTION_MAIN)
                    .setClassName(RuntimeEnvironment.getApplication(),
                            PACKAGE + System.getProperty("activity", "IntroActivity"));
            // Unlike a phone, where the app keeps running, this opens at most ten screens in turn
            // and stops at the first screen that starts no further activity; each next screen
            // comes from the intent the one before it started.
            for (int screen = 1; intent != null && screen <= 10; screen++) {
                Activity activity = open(intent);
                intent = settle(activity);
                show(screen, activity);
            }
        } finally {
            server.stop();
        }
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Lets the app work for a few seconds; returns the activity it starts, if any. */
    private static Intent settle(Activity activity) throws InterruptedException {
        // Unlike a phone, a screen gets only forty rounds of 100 ms of main-looper time, with a
        // real 50 ms sleep after each round; if it starts no activity in that time, it counts as
        // the last screen.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    private static void show(int screen, Activity activity) throws IOException {
        String name = activity.getClass().getSimpleName();
        System.out.println("== Screen " + screen + ": " + name + " ==");
        View root = activity.getWindow().getDecorView();
        print(root, "  ");
        picture(root, screen + "-" + name);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  Dialog:");
            View dialogRoot = dialog.getWindow().getDecorView();
            print(dialogRoot, "    ");
            picture(dialogRoot, screen + "-" + name + "-dialog");
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            int rows = adapter == null ? 0 : adapter.getCount();
            System.out.println(indent + "List (" + rows + " rows):");
            for (int i = 0; i < rows; i++) {
                List<String> texts = new ArrayList<>();
                collect(adapter.getView(i, null, (ViewGroup) view), texts);
                System.out.println(indent + "  " + String.join(" | ", texts));
            }
        } else if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString();
            if (!text.isEmpty()) {
                System.out.println(indent + text.replace("\n", "\n" + indent));
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void picture(View root, String name) throws IOException {
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(SCREENS, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  (picture: " + file.getPath() + ")");
    }
}
