/*
 * Builds whichever activity the manifest marks as launcher, found by reflection from the launch
 * intent, while a FleetServer runs. It lets pending main-looper work run once, then walks the view
 * tree to print the visible texts and draws the decor view into a bitmap written as PNG. The
 * finally block stops the server even when a step throws.
 */
package app.teldato.management;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import fleet.FleetServer;

import java.io.FileOutputStream;

/**
 * The start (README): runs the fleet-server stand-in, launches the manifest's launcher activity,
 * prints the screen's texts and saves a screenshot as target/screen.png.
 * Run with: mvn -B -ntp test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void launch() throws Exception {
        FleetServer server = FleetServer.start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // asSubclass throws ClassCastException if the launcher class is not an Activity, so
            // the generic type is checked at runtime.
            Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
            // A condition that is already true makes waitFor idle the main looper exactly once and
            // return.
            TestSupport.waitFor(() -> true);
            View root = activity.getWindow().getDecorView();
            System.out.println("Screen " + launcher.getSimpleName() + ", fleet server on 127.0.0.1:" + server.port());
            printTexts(root);
            // createBitmap needs a non-zero width and height, so this relies on setup() having
            // laid out the decor view.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The relative path is resolved against the working directory of the test run.
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                // PNG is lossless, so the quality argument has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/screen.png");
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View view) {
        // A hidden view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty TextView is shown by its hint in brackets; a view without a hint yields
            // "[null]", which is not printed.
            String shown = text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]";
            if (!shown.equals("[null]"))
                System.out.println("  " + shown);
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
