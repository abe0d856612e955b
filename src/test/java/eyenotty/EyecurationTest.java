/*
 * Drives MainActivity under Robolectric with the extras its launchers send, and checks which
 * family-chain page it hands off to. start builds and fully sets up the activity from an explicit
 * Intent. pageOpened takes the next activity it started, checks that it resolves to
 * FamilyChainActivity and that MainActivity is finishing, and returns that activity's URL. A mode
 * with buttons needs a click before pageOpened, while the other modes open their page during
 * setup.
 */
package eyenotty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import com.lanretix.android.eyecuration.MainActivity;
import com.lanretix.android.nepital.BaseActivity;
import com.lanretix.android.nepital.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EyecurationTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    private Activity start(String mode, String url) {
        // as the settings menu (WifiConnectPref "start_home") and the router check's success screen start it
        Intent intent = new Intent().setClassName(ctx, "com.lanretix.android.eyecuration.MainActivity")
                .putExtra("mode", mode).putExtra("FROM_TOOL", "auwifitool01").putExtra("nepitalFromUrl", url);
        // setup() runs create, start and resume, so anything MainActivity starts in those steps is
        // already recorded when pageOpened reads it.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private String pageOpened(Activity activity) {
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.lanretix.android.eyecuration.FamilyChainActivity",
                ctx.getPackageManager().resolveActivity(page, 0).activityInfo.name);
        assertTrue(activity.isFinishing());
        // getNextStartedActivity removes the intent it returns, so each call to pageOpened sees a
        // new start.
        return page.getDataString();
    }

    @Test
    public void homeCheckFromTheMenuOpensTheFamilyPage() {
        Activity main = start("Start", null);
        main.findViewById(R.id.btn_au).performClick();
        assertEquals("http://eye.example/family/au", pageOpened(main));
        assertEquals("auwifitool01", BaseActivity.launchFrom);
    }

    @Test
    public void eachStartModeOpensItsPage() {
        Activity main = start("Start", null);
        main.findViewById(R.id.btn_else).performClick();
        assertEquals("http://eye.example/family/maker", pageOpened(main));
        assertEquals("http://eye.example/family/au", pageOpened(start("StartFromAUAP", null)));
        // In StartFromNepital mode the nepitalFromUrl extra comes out as the page URL unchanged,
        // query string included.
        assertEquals("http://eye.example/family/assist?skip=true", pageOpened(start("StartFromNepital", "http://eye.example/family/assist?skip=true")));
    }
}
