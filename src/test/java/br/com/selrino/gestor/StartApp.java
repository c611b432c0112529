package br.com.selrino.gestor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import backend.StandInServer;

/**
 * The README's start command, not a test: starts the server stand-in, launches the manifest's
 * launcher activity as a device would, prints the text on the screen and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer server = TestSupport.startServer();
        try {
            Context context = RuntimeEnvironment.getApplication();
            // The launch intent names the activity class, which is loaded by name so no screen is
            // hard-coded here.
            Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            @SuppressWarnings("unchecked")
            Class<? extends Activity> activityClass =
                    (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
            // setup() takes the activity through create, start, postCreate, resume and visible, so
            // the screen is laid out before it is drawn.
            Activity activity = Robolectric.buildActivity(activityClass, launcher).setup().get();
            // A single 20 ms pass of the main looper lets work already posted there run before the
            // screen is read.
            TestSupport.waitFor(() -> true);

            View screen = activity.getWindow().getDecorView();
            System.out.println("== " + activityClass.getName() + "\n"
                    + TestSupport.textOf(activity.findViewById(android.R.id.content)));

            // The bitmap takes the decor view's laid-out size. The relative path resolves against
            // the working directory, and FileOutputStream fails if target/ does not exist.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File png = new File("target/screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== screen written to " + png.getAbsolutePath());
        } finally {
            // The finally block runs even if a step fails, so the server is always stopped and
            // tearDown resets WorkManager and the clock for the next run in the same JVM.
            server.stop();
            TestSupport.tearDown();
        }
    }
}
