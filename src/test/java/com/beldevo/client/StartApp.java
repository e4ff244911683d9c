/*
 * Builds WelcomeActivity and follows the activities each screen starts, one at a time, until it
 * reaches MainActivity. If the privacy notice shows, it clicks the dialog's again button to accept
 * it. Robolectric does not launch started activities on its own, so each next screen is built from
 * the captured intent. Native graphics mode lets the final decor view be drawn into a real bitmap,
 * which is written out as a PNG.
 */
package com.beldevo.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.beldevo.client.activity.MainActivity;
import com.beldevo.client.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import server.LocalServer;

/**
 * The README's start command: runs the launcher with the local server up, follows the start chain
 * to MainActivity, prints each screen reached and saves the main screen as target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        LocalServer server = AppTestSupport.startServer();
        try {
            // setup() runs the launcher's whole create, start and resume sequence.
            Activity current = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            System.out.println("screen: " + current.getClass().getSimpleName());
            current.getFragmentManager().executePendingTransactions();
            // The notice is a framework DialogFragment, so it is looked up through
            // getFragmentManager, not the support manager.
            android.app.DialogFragment notice = (android.app.DialogFragment) current.getFragmentManager().findFragmentByTag("");
            if (notice != null) {
                System.out.println("screen: privacy notice, accepted");
                notice.getDialog().findViewById(R.id.again).performClick();
            }
            // Each pass waits up to ten seconds for the current screen to start another, then
            // builds that one; a screen that starts nothing fails the run through waitFor.
            while (!(current instanceof MainActivity)) {
                final Activity from = current;
                AppTestSupport.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
                Intent next = shadowOf(from).getNextStartedActivity();
                // The target class is loaded by name from the intent; asSubclass throws if it is
                // not an Activity.
                Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                current = Robolectric.buildActivity(screen, next).setup().get();
                System.out.println("screen: " + screen.getSimpleName());
            }
            // A condition that is always true just idles the main looper once, running pending
            // layout and posted work before the screenshot.
            AppTestSupport.waitFor(() -> true);
            View root = current.getWindow().getDecorView();
            // Width and height come from the decor view's last layout; ARGB_8888 keeps full colour
            // and alpha.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory, so the target folder must already
            // exist there.
            File png = new File("target/main-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("saved " + png.getAbsolutePath());
        } finally {
            // The server is stopped even when a screen in the chain fails to appear.
            server.stop();
        }
    }
}
