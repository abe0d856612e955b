/*
 * Under Robolectric, checks that resource id 2130837524, written literally in the app, still names
 * drawable "icon" both in the resource table and in the generated R class. It also checks that the
 * app declares WifiConnectManual as its launcher activity.
 */
package build;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** aapt's resource table keeps the first commit's numbers, and the manifest names the launcher. */
@RunWith(RobolectricTestRunner.class)
public class ResourcePipelineTest {
    @Test
    public void literalIdsOfTheCodeResolveAndTheLauncherIsDeclared() {
        Context ctx = RuntimeEnvironment.getApplication();
        // WifiConnectNotify sets notification.icon = 2130837524, the number R$drawable gives "icon"
        assertEquals("icon", ctx.getResources().getResourceEntryName(2130837524));
        assertEquals(2130837524, com.lanretix.android.au_wifi_connect.R.drawable.icon);
        // The query is limited to this package, and only the first match is checked; no match
        // makes get(0) throw and fails the test.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ctx.getPackageName());
        List<ResolveInfo> found = ctx.getPackageManager().queryIntentActivities(main, 0);
        assertEquals("jp.co.galsalia.WifiConnect.WifiConnectManual", found.get(0).activityInfo.name);
    }
}
