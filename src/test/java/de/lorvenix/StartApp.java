/*
 * Starts the app with native graphics and prints the main screen's title, drawer entries and open
 * component. It then opens the drawer without animation, lays the window out at 1080×1920, draws
 * it into a bitmap of the same size and saves that as target/main-screen.png.
 */
package de.lorvenix;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.core.view.GravityCompat;

import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;

import de.lorvenix.gba.navigation.MainActivity4;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/** The README's start command: the app from SplashScreen against the stand-in server, shown as text and as a PNG. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppRun {
    @Test
    public void run() throws Exception {
        // Sends Android log output to standard output, so the app's logging appears next to the
        // printed summary.
        ShadowLog.stream = System.out;
        MainActivity4 main = start();
        until(() -> main.getFragmentManager().findFragmentById(R.id.content_frame) != null);
        System.out.println("== Main screen: " + main.getTitle());
        main.drawer.getDrawerItems().forEach(i -> System.out.println("   drawer entry: " + ((PrimaryDrawerItem) i).getName().getText()));
        System.out.println("   open component: " + main.getFragmentManager().findFragmentById(R.id.content_frame).getClass().getSimpleName());
        main.drawer.getDrawerLayout().openDrawer(GravityCompat.START, false);
        until(() -> true);
        View decor = main.getWindow().getDecorView();
        // The decor view is measured and laid out at the bitmap's size before draw; a view that
        // was never laid out has zero size and would draw nothing.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screen written to target/main-screen.png");
    }
}
