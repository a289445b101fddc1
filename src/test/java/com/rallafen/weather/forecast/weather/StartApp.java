package com.rallafen.weather.forecast.weather;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.List;

/**
 * The app's start (README): MainActivity under Robolectric with the stand-in server, location
 * permission and a GPS fix; it waits for the first place's weather, saves target/screen.png and
 * prints the texts on the screen. Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppRun.server();
        AppRun.grantLocation(Double.parseDouble(System.getProperty("lat", "48.8566")),
                Double.parseDouble(System.getProperty("lng", "2.3522")));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View root = activity.getWindow().getDecorView();
        boolean shown = AppRun.idleUntil(() -> String.join(" ", AppRun.shownTexts(root)).contains("°"), 30000);

        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = AppRun.shownTexts(root);
        System.out.println("== screen texts (target/screen.png) ==");
        for (String text : texts) {
            System.out.println(text);
        }
        assertTrue("the first page shows no weather", shown);
    }
}
