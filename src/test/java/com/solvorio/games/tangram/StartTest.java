/*
 * Resolves the launcher activity from the manifest through the package manager, builds it by
 * reflection with the same launch intent, and prints the labels of the visible buttons it shows.
 * It expects exactly five labels, a background on the root view and a drawable on the indicator
 * image.
 */
package com.solvorio.games.tangram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: opens the launcher activity that the manifest names, with the real application, and
 * prints what the main menu shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensTheMainMenu() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric creates the application class named in the manifest, so this checks that
        // class is TangramApp.
        assertTrue(context instanceof TangramApp);

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        ResolveInfo launcher = context.getPackageManager().resolveActivity(launch, 0);
        assertNotNull("no launcher activity in the manifest", launcher);
        // The resolved class name is put on the intent so the activity receives the same intent a
        // launcher would send.
        launch.setClassName(context, launcher.activityInfo.name);

        // The class name comes from the manifest as a string, so the cast to an Activity subclass
        // cannot be checked by the compiler.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type =
                (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
        Activity menu = Robolectric.buildActivity(type, launch).setup().get();

        List<String> labels = new ArrayList<String>();
        collectLabels(menu.getWindow().getDecorView(), labels);
        System.out.println("Started " + launcher.activityInfo.name + "; its buttons read:");
        for (String label : labels) {
            System.out.println("  [" + label + "]");
        }
        assertEquals(5, labels.size());
        assertNotNull(menu.findViewById(R.id.root).getBackground());
        assertNotNull(((ImageView) menu.findViewById(R.id.prompt_app_indicator)).getDrawable());
    }

    /**
     * Walks the view tree depth-first. A view that is not VISIBLE is skipped together with all its
     * children, so a button inside a hidden group is not counted.
     */
    private static void collectLabels(View view, List<String> labels) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons with empty text are left out of the count.
        if (view instanceof Button && ((Button) view).getText().length() > 0) {
            labels.add(((Button) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectLabels(group.getChildAt(i), labels);
            }
        }
    }
}
