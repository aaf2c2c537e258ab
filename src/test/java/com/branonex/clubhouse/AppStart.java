/*
 * Boots the app on Robolectric from the launch intent the package manager reports for this
 * package, then renders that activity's window into a PNG and prints each text under its decor
 * view. It makes no assertions, so it passes whenever startup and drawing do not throw.
 */
package com.branonex.clubhouse;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as its launcher does, on Robolectric as the host: saves the first screen to
 * target/screen.png and prints the texts on it. Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        TestSupport.setUpHost();
        Intent launcher = TestSupport.app().getPackageManager().getLaunchIntentForPackage(TestSupport.app().getPackageName());
        // The launcher component's class is loaded by reflection and narrowed with asSubclass,
        // which throws ClassCastException if it is not an Activity.
        Class<? extends Activity> screen = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, launcher).setup().get();
        TestSupport.idle();

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size after setup and idling; a zero width or height
        // would make createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + screen.getSimpleName() + "; saved target/screen.png; on screen:");
        for (String text : TestSupport.texts(root)) {
            System.out.println("  " + text);
        }
    }
}
