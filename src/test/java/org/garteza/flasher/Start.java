/*
 * Boots the app through the launcher intent and shows three screens in turn: the tabbed home
 * screen, the activity of its current tab and the tip it started. For each screen, show prints the
 * visible texts as an indented tree and saves a PNG of the window. print walks the views and
 * renders each list's rows through its adapter.
 */
package org.garteza.flasher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.garteza.flasher.library.activity.GalleryActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the home screen would, under Robolectric as the host, and shows each screen:
 * its texts on the console and its picture in target/screens/. Run it with
 * mvn -B test -Dtest=Start (mvn -B test leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws IOException {
        Host.boot();
        GalleryActivity home = Host.start(Host.launcher());
        TabHost tabs = home.getTabHost();
        show(home);
        // Prints each tab's indicator label by its tag.
        for (String tag : new String[] {"all", "offline", "galleries"}) {
            System.out.println("  tab " + tag + ": "
                    + shadowOf(shadowOf(tabs).getSpecByTag(tag)).getIndicatorLabel());
        }
        // The activity that the launch asked for is started here but shown last.
        Activity tip = Host.next(home);
        // The current tab's activity, which Robolectric does not host in the TabHost.
        show(Host.start(shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent()));
        show(tip);
    }

    private static void show(Activity activity) throws IOException {
        // The simple class name is both the heading and the file name, so two screens of one class
        // would write the same picture.
        String name = activity.getClass().getSimpleName();
        System.out.println("== " + name + " (" + activity.getTitle() + ")");
        View root = activity.getWindow().getDecorView();
        print(root, "  ");
        // The size is at least 1 by 1, because createBitmap rejects a zero width or height, which
        // a view gets when it was never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1),
                Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; mkdirs creates target/screens when it is
        // missing.
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  picture: " + file.getPath());
    }

    /**
     * A view that is not VISIBLE is skipped together with all its children.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView) {
            System.out.println(indent + "[web] " + Host.loaded((Activity) view.getContext(), view.getId()));
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String state = view instanceof CompoundButton
                    ? (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") : "";
            System.out.println(indent + state + ((TextView) view).getText());
        }
        // Rows are built fresh through getView with no view to reuse, so every adapter row is
        // printed, numbered from 1, including rows off screen; the list's own child views are not
        // walked.
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                System.out.println(indent + "row " + (i + 1) + ":");
                print(list.getAdapter().getView(i, null, list), indent + "  ");
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
