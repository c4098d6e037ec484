/*
 * Launches the app's first screen from the launch intent that the package manager gives for
 * com.solrinix. It walks the screen's view tree into a list of visible labels, prints the list,
 * and checks that the three game names appear and that their entries are shown. describe does the
 * walk depth-first, adding text views that have text, with buttons in brackets, and images that
 * have a content description.
 */
package com.solrinix;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

/**
 * Starts the app as the launcher does, from the manifest's launcher intent, and prints what its
 * first screen shows. README's start command runs this test alone.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {
    @Test
    public void launcherScreenShowsTheThreeGames() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.solrinix");
        // The activity class comes from the intent's component by name, so the test starts
        // whatever screen the manifest names as launcher; setup() takes it through create, start
        // and resume.
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();

        List<String> shown = new ArrayList<String>();
        describe(activity.getWindow().getDecorView(), shown);
        System.out.println("Started " + activity.getClass().getSimpleName() + ", showing:");
        for (String line : shown) System.out.println("  " + line);

        assertTrue(shown.toString(), shown.containsAll(List.of("Bullseye", "Quickdraw", "Highscore")));
        for (int id : new int[]{R.id.gameBullseye, R.id.gameQuickdraw, R.id.gameHighscore}) {
            assertTrue(activity.findViewById(id).isShown());
        }
    }

    private static void describe(View view, List<String> shown) {
        // isShown is false when the view or any ancestor is not visible, so returning here skips a
        // hidden view's whole subtree.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Buttons are TextViews too, so they are caught here and marked with brackets; a view
            // with empty text adds nothing, but its children are still walked.
            shown.add((view instanceof android.widget.Button ? "[" + ((TextView) view).getText() + "]" : ((TextView) view).getText().toString()));
        } else if (view instanceof ImageView && view.getContentDescription() != null) {
            shown.add("(" + view.getContentDescription() + " image)");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) describe(((ViewGroup) view).getChildAt(i), shown);
        }
    }
}
