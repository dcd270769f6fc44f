/*
 * Starts the local backend on port 8765, reporting 285 as the latest version, then has Robolectric
 * create and set up MainActivity and lets the main looper settle for about two seconds. It then
 * draws the window and any showing dialog into target/start.png and prints the header, the screen
 * shown and any open dialog. The finally block stops the backend whether or not a step throws.
 */
package com.belritor.jump;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import backend.BackendServer;

import com.belritor.jump.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * The start command: runs the app as Robolectric, its host, would start it, with the backend
 * replacement running, saves the screen to target/start.png and prints what shows.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        BackendServer server = new BackendServer(8765, 285);
        server.start();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Twenty rounds of idling the main looper and sleeping 100 ms give about two seconds
            // in which work from other threads, such as replies from the local server, can post to
            // the main thread and then run.
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            View screen = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // A dialog has its own window, so the decor view drawn above leaves it out and it is
            // painted over the bitmap separately.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                View dialogView = dialog.getWindow().getDecorView();
                Canvas canvas = new Canvas(bitmap);
                // Centres the dialog: on a 480 by 800 screen, a 400 by 300 dialog is drawn from
                // (40, 250).
                canvas.translate((screen.getWidth() - dialogView.getWidth()) / 2f, (screen.getHeight() - dialogView.getHeight()) / 2f);
                dialogView.draw(canvas);
            }
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            View header = activity.findViewById(100);
            int tiles = 0;
            // Checks the ids 112, 115 and so on up to 130, seven views in all, and counts those
            // shown.
            for (int id = 112; id <= 130; id += 3)
                tiles += header.findViewById(id).isShown() ? 1 : 0;
            android.widget.ListView profiles = activity.findViewById(50);
            System.out.println("Header: " + ((android.widget.TextView) header.findViewById(108)).getText() + ", " + tiles
                    + " tiles, menu button " + (header.findViewById(111).isShown() ? "shown" : "hidden"));
            System.out.println("Screen: " + (activity.isProfileScreen() ? "profile picker with " + profiles.getAdapter().getCount() + " profiles" : "program")
                    + (dialog != null && dialog.isShowing() ? ", " + dialog.getClass().getSimpleName() + " open" : ""));
            System.out.println("Picture: target/start.png");
        } finally {
            server.stop();
        }
    }
}
