/*
 * Builds the app's first screen under Robolectric from outside settings and prints it. Preferences
 * come from system properties before MainActivity starts. print then walks the content and the
 * drawer header, and the worker list, spinner, next started activity and latest toast are printed
 * from their adapters and shadows.
 */
package com.quarivik.CMRigMobileETH;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.Map;

/**
 * The start: Robolectric hosts the app as Android would. It starts the servers' stand-in, stores
 * the preferences given as system properties of the same names (none is a first start), launches
 * MainActivity, lets the main screen's fetch finish and prints what the screen shows; with
 * -Dscreenshot=FILE it also writes a PNG of the screen. Run only by name: mvn test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    @Test
    public void start() throws Exception {
        StandInServer.start();
        android.content.SharedPreferences.Editor editor = TestSupport.prefs().edit();
        // Each key is stored only when its property is set; an unset key is left as the
        // preferences have it.
        for (String key : new String[]{"wallet", "select_main_fragment", "select_currency", "select_currency_exchange"}) {
            if (System.getProperty(key) != null) {
                editor.putString(key, System.getProperty(key));
            }
        }
        if (System.getProperty("switch_etc_pool") != null) {
            // parseBoolean yields true only for "true" in any case; any other given value stores
            // false.
            editor.putBoolean("switch_etc_pool", Boolean.parseBoolean(System.getProperty("switch_etc_pool")));
        }
        // Written before launch, so MainActivity reads the stored values on its first start.
        editor.commit();

        MainActivity activity = TestSupport.launch();
        System.out.println("Toolbar title: " + activity.getSupportActionBar().getTitle());
        print(activity.findViewById(R.id.fragment_container));
        print(activity.navigationView.getHeaderView(0));
        ListView workers = activity.findViewById(R.id.listDuration);
        // The list may be absent, so it is checked for null before its adapter is read.
        for (int i = 0; workers != null && workers.getAdapter() != null && i < workers.getAdapter().getCount(); i++) {
            System.out.println("Worker row: " + workers.getAdapter().getItem(i));
        }
        Spinner spinner = activity.findViewById(R.id.spinner);
        for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
            // The spinner's items are maps; their "name" and "text" entries are printed.
            Map<?, ?> row = (Map<?, ?>) spinner.getAdapter().getItem(i);
            System.out.println("Spinner row: " + row.get("name") + " " + row.get("text"));
        }
        // Shows whether MainActivity went on to another activity, such as QuickStart on a first
        // start.
        Intent next = shadowOf(activity).getNextStartedActivity();
        System.out.println("Started next: " + (next == null ? "none" : next.getComponent().getClassName()));
        System.out.println("Last toast: " + ShadowToast.getTextOfLatestToast());

        String screenshot = System.getProperty("screenshot");
        if (screenshot != null) {
            View root = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size; the NATIVE graphics mode makes
            // drawing into it produce real pixels.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(screenshot)) {
                // PNG is lossless, so the quality argument 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + screenshot);
        }
    }

    private static void print(View view) {
        // Only TextViews with an id are printed, by their resource entry name, since views without
        // an id have no such name.
        if (view instanceof TextView && view.getId() != View.NO_ID) {
            System.out.println(view.getResources().getResourceEntryName(view.getId()) + ": " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
