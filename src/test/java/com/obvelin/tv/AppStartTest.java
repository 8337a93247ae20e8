package com.obvelin.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.activities.MainActivity;
import com.obvelin.tv.activities.SplashScreenActivity;
import com.obvelin.tv.activities.WelcomeActivity;
import com.obvelin.tv.models.settings.NavigationMenuItem;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: a fresh install opens at the splash, which loads the stand-in server's settings, goes
 * through the welcome screen ("skip") to MainActivity, whose navigation lists the server's main
 * menu; the next start goes straight to MainActivity. Prints the screen and the menu titles and
 * saves a screenshot to target/screenshots/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends AppTestBase {

    @Test
    public void splashLeadsToMainActivityShowingTheServersMainMenu() throws IOException {
        start(SplashScreenActivity.class);
        WelcomeActivity welcome = follow(WelcomeActivity.class);
        welcome.findViewById(R.id.skip).performClick();
        MainActivity main = follow(MainActivity.class);

        List<String> expected = new ArrayList<>();
        for (NavigationMenuItem item : MyApp.InitializeConfigs().Menus.MainMenu)
            expected.add(item.Title);
        RecyclerView navigation = main.findViewById(R.id.main_navigation);
        waitFor("the main menu", () -> navigation.getChildCount() > expected.size());
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < navigation.getChildCount(); i++)
            shown.add(((TextView) navigation.getChildAt(i).findViewById(R.id.title)).getText().toString());
        assertTrue(shown + " lacks " + expected, shown.containsAll(expected));
        assertEquals(main.getString(R.string.full_menu_title), shown.get(shown.size() - 1));

        View screen = main.getWindow().getDecorView();
        File png = new File(System.getProperty("screenshot.dir", "target/screenshots"), "main_activity.png");
        png.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + main.getClass().getSimpleName() + " (content from " + server.contentBase() + ")");
        System.out.println("Main menu: " + String.join(" | ", shown));
        System.out.println("Screenshot: " + png.getAbsolutePath());

        // the welcome screen was a one-off: a later start goes straight to the main screen
        start(SplashScreenActivity.class);
        follow(MainActivity.class);
    }
}
