/*
 * Checks which screen ActivityStart forwards to for two kinds of start intent.
 */
package nepital;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import com.lanretix.android.nepital.ActivityMenu;
import com.lanretix.android.nepital.ActivityProcessIn;
import com.lanretix.android.nepital.ActivityStart;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The relay other parts of the app start the home router check through. */
@RunWith(RobolectricTestRunner.class)
public class EntryTest {
    /**
     * Builds the relay with the given intent and returns the class name of the activity it starts;
     * if nothing is started, this throws NullPointerException.
     */
    static String next(Intent start) {
        Activity relay = Robolectric.buildActivity(ActivityStart.class, start).setup().get();
        return shadowOf(relay).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void lanConfigGoesToTheCheckAndAToolStartToTheMenu() {
        // A lanconfig extra leads straight to the check, while mode CheckConnection with a
        // FROM_TOOL extra leads to the menu.
        assertEquals(ActivityProcessIn.class.getName(), next(new Intent().putExtra("lanconfig", "ssid1=HOME-AP")));
        assertEquals(ActivityMenu.class.getName(), next(new Intent().putExtra("mode", "CheckConnection").putExtra("FROM_TOOL", "auwifitool06")));
    }
}
