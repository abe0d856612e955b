/*
 * Runs one CUBE check that starts with the WAN link down and sees it come up partway through, then
 * follows the success screen's update button into the firmware upload. A background thread plays
 * the user plugging in the cable by watching the check's message. The test then asserts the
 * firmware version Cube holds and that the app now rates that firmware as up to date.
 */
package nepital;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import com.lanretix.android.nepital.ActivityFirmwareUpload;
import com.lanretix.android.nepital.ActivityProcessIn;
import com.lanretix.android.nepital.ActivityProcessResultSucceed;
import com.lanretix.android.nepital.R;
import com.lanretix.android.nepital.network.connection.CheckConnectionUtil;
import com.lanretix.android.nepital.network.connection.CubeUtil;
import java.util.concurrent.locks.LockSupport;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.NepitalStandins.Cube;

/** The CUBE firmware update that a check offers on its success screen. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareTest {
    @After
    public void restore() {
        Device.restore();
    }

    @Test
    public void aCheckThatSeesTheInternetComeBackOffersTheNewerFirmwareWhichIsUploaded() throws Exception {
        Device.onWifi(CubeCheckTest.CUBE_BSSID);
        Context ctx = RuntimeEnvironment.getApplication();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 512 MiB: 512 << 20 = 536,870,912 bytes of free memory, reported through ActivityManager.
        memory.availMem = 512L << 20;
        shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // the WAN cable is out when the check starts; the user plugs it in while the check says it is checking it
        Cube.wanLinkUp = false;
        String cable = ctx.getString(R.string.nepital_toast_cube_wan_linkup);
        // Polls every 0.1 s (100,000,000 ns) until the check shows the WAN link-up message, then
        // raises the link; as a daemon thread it cannot keep the JVM alive if that message never
        // comes.
        Thread hand = new Thread(() -> {
            while (!cable.equals(ActivityProcessIn.message)) LockSupport.parkNanos(100_000_000L);
            Cube.wanLinkUp = true;
        });
        hand.setDaemon(true);
        hand.start();
        Intent next = CubeCheckTest.diagnose();
        assertEquals(ActivityProcessResultSucceed.class.getName(), next.getComponent().getClassName());

        ActivityProcessResultSucceed success = Robolectric.buildActivity(ActivityProcessResultSucceed.class, next).setup().get();
        View update = null;
        // Idles the main looper for up to 10 seconds, looking for any child of success_root whose
        // success_button is visible; if none appears, update stays null and the click below
        // throws.
        for (long end = System.currentTimeMillis() + 10000; update == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            ViewGroup root = (ViewGroup) success.findViewById(R.id.success_root);
            for (int i = 0; i < root.getChildCount(); i++) {
                View button = root.getChildAt(i).findViewById(R.id.success_button);
                if (button != null && button.getVisibility() == View.VISIBLE) update = button;
            }
        }
        update.performClick();
        Intent upload = shadowOf(success).getNextStartedActivity();
        ActivityFirmwareUpload firmware = Robolectric.buildActivity(ActivityFirmwareUpload.class, upload).setup().get();
        // Sleeps for up to 60 seconds until Cube records an upload, without idling the main
        // looper.
        for (long end = System.currentTimeMillis() + 60000; Cube.uploaded == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
        }
        assertEquals("1.1.0", Cube.firmware);
        // a check of the same CUBE now finds its firmware up to date
        assertEquals(1, CheckConnectionUtil.getFirmwareSettingStatus(ctx, CubeUtil.strToIntIpAddress("127.0.0.51"), "HOME-AP"));
    }
}
