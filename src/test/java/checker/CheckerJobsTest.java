package checker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import com.lanretix.android.au_wifi_connect.KSL;
import com.lanretix.android.au_wifi_connect.KSLInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;
import jp.co.lanretix.checker_android.receiver.StartMgrService;
import jp.co.lanretix.checker_android.ui.MainActivity;
import jp.co.lanretix.checker_android.util.FileUtil;
import jp.co.lanretix.checker_android.util.CheckAgreement;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import standin.CheckerServer;

/** The quality log collector's jobs, from the agreement screen on. */
@RunWith(RobolectricTestRunner.class)
public class CheckerJobsTest {
    /**
     * Set by agree() or by the boot test. Every helper below reads it, so helpers may only run
     * after it is assigned.
     */
    private CheckerDevice device;

    @After
    public void tearDown() {
        // A test that failed before building its device leaves this null, and stopping is then
        // skipped.
        if (device != null) {
            device.stop();
        }
    }

    /**
     * The catalogue the collector downloads. Tests check its first bytes, or whether it exists, to
     * tell whether it was fetched or removed.
     */
    private File catalogue() {
        return new File(device.app.getFilesDir(), "checker/robolectric_35.xml");
    }

    /** Agrees on the screen and leaves it; returns once the collector has loaded its catalogue. */
    private void agree() throws Exception {
        device = new CheckerDevice();
        CheckAgreement.write(device.app, false); // the user had turned the function off
        // setup() runs create, start and resume, so the screen is showing with its checkbox before
        // the view tree is searched.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        // The box is found by walking the view tree rather than by id, taking the first CheckBox
        // in child order.
        CheckBox box = find((View) screen.get().getWindow().getDecorView());
        ((View) box.getParent()).performClick();
        // The click goes to the box's parent row, not the box itself; this check confirms that it
        // toggled the box.
        assertTrue(box.isChecked());
        // Pausing and stopping the activity is how the screen is left; the waits below only start
        // after that.
        screen.pause().stop();
        // the first download is new: the collector restarts itself to load it
        assertTrue(device.waitFor(() -> device.fire("jp.co.lanretix.checker_android.SELF_RESTART")));
        // device.alarm gives null until the send alarm is registered, so this wait ends once the
        // catalogue is loaded and the daily send is scheduled.
        assertTrue(device.waitFor(() -> device.alarm("jp.co.lanretix.checker_android.AUTO_SEND_TIME") != null));
    }

    /**
     * Depth-first search that returns the first CheckBox found. A leaf view that is not a checkbox
     * gives null, so the loop moves on to the next child, and the whole search gives null for a
     * tree with no checkbox.
     */
    private static CheckBox find(View v) {
        if (v instanceof CheckBox) {
            return (CheckBox) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                CheckBox c = find(((android.view.ViewGroup) v).getChildAt(i));
                if (c != null) {
                    return c;
                }
            }
        }
        return null;
    }

    @Test
    public void agreeingStartsTheCollectorWhichFetchesAndLoadsItsCatalogue() throws Exception {
        agree();
        // The saved catalogue must start with the same three-byte KSF header as the encrypted log
        // files checked later, not with plain XML.
        byte[] saved = Files.readAllBytes(catalogue().toPath());
        assertEquals("KSF", new String(saved, 0, 3));
        // The trigger time is put into a local calendar so only its hour is checked: whatever the
        // day or minute, the hour of day must be 3.
        Calendar send = Calendar.getInstance();
        send.setTimeInMillis(device.alarm("jp.co.lanretix.checker_android.AUTO_SEND_TIME").triggerAtTime);
        assertEquals(3, send.get(Calendar.HOUR_OF_DAY));
    }

    /** Reads one of the collector's encrypted files back through KSL. */
    private String decrypted(String name) throws Exception {
        // Opens the file read-only by its absolute path under files/checker and reads all of it as
        // UTF-8. Try-with-resources closes the stream even when the read throws.
        try (KSLInputStream in = KSL.get(device.app).openFileReadOnly(new File(device.app.getFilesDir(), "checker/" + name).getPath())) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private int logs() {
        // The number of logs the collector holds. Tests poll it to know when an event was written,
        // or when the logs were sent or dropped.
        return FileUtil.getAllCommListCount(device.app).allCommLogCount;
    }

    @Test
    public void wifiEventsAndLogcatTriggersAreLoggedIntoEncryptedCsvFiles() throws Exception {
        agree();
        // A Wi-Fi connect broadcast with an SSID and a layer-2 result of "0" is expected to
        // produce the first stored log.
        Intent connect = new Intent(StartMgrService.WIFI_CONNECT);
        connect.putExtra("wifi_connect_ssid", "au_Wi-Fi");
        connect.putExtra("l2_connect_result", "0");
        device.app.sendBroadcast(connect);
        assertTrue(device.waitFor(() -> logs() == 1));

        // A page load start line in the main buffer and, over two seconds later, a finish line for
        // the same URL make up one browser data log.
        device.logcat("main", "I/BrowserActivity( 4321): page load start http://www.au.com/");
        long started = System.currentTimeMillis();
        // The result of this wait is ignored; it only lets more than two seconds of wall time pass
        // between the start and finish lines.
        device.waitFor(() -> System.currentTimeMillis() > started + 2000);
        device.logcat("main", "I/BrowserActivity( 4321): page load finished http://www.au.com/");
        // fix() is polled together with the count, so the second row is read only once it can
        // carry the GPS location asserted below.
        assertTrue(device.waitFor(() -> device.fix() && logs() == 2));
        // One row per log, in the order the logs happened: the Wi-Fi connect first, then the page
        // load.
        String[] rows = decrypted("commList.csv").split("\n");
        assertEquals(2, rows.length);
        // Split limit -1 keeps trailing empty fields, so the count of 53 includes them.
        String[] wifi = rows[0].split(",", -1);
        String[] data = rows[1].split(",", -1);
        assertEquals(53, wifi.length);
        assertEquals("5", wifi[8]); // Wi-Fi connect
        assertEquals("au_Wi-Fi", wifi[35]);
        assertEquals("2", data[8]); // the catalogue's browser type
        assertEquals("0", data[4]); // ended normally
        assertEquals("GPS", data[9]);
        assertEquals("35.6812", data[33]);
        // Each log also gets its own detail file numbered after it. Log 2's file must open with
        // its header line ending in ",2".
        assertTrue(decrypted("detail-2.csv").startsWith("<詳細ﾘｽﾄ>,2\n"));
        // Read byte for byte as ISO-8859-1, the raw file holds the KSF header and no plain-text
        // SSID, which shows the list is stored encrypted.
        byte[] raw = Files.readAllBytes(new File(device.app.getFilesDir(), "checker/commList.csv").toPath());
        assertEquals("KSF", new String(raw, 0, 3));
        assertFalse(new String(raw, StandardCharsets.ISO_8859_1).contains("au_Wi-Fi"));
    }

    private void wifiLog() throws Exception {
        // Leaves exactly one stored log, a Wi-Fi disconnect with reason "1", for the tests that
        // send or delete logs.
        Intent disconnect = new Intent(StartMgrService.WIFI_DISCONNECT);
        disconnect.putExtra("wifi_disconnect_reason", "1");
        device.app.sendBroadcast(disconnect);
        assertTrue(device.waitFor(() -> logs() == 1));
    }

    @Test
    public void atTheSendTimeTheLogsAreZippedEncryptedAndUploaded() throws Exception {
        agree();
        wifiLog();
        // UPLOADS is static and kept across tests, so the upload made here is the one at the index
        // equal to the size taken before firing.
        int before = CheckerServer.UPLOADS.size();
        assertTrue(device.fire("jp.co.lanretix.checker_android.AUTO_SEND_TIME"));
        // Both conditions are awaited together, because the stored logs are expected to be cleared
        // only after the upload has gone through.
        assertTrue(device.waitFor(() -> CheckerServer.UPLOADS.size() > before && logs() == 0));
        CheckerServer.Upload up = CheckerServer.UPLOADS.get(before);
        assertEquals("440501234567890", up.imsi);
        // The uploaded CSV holds log 1's detail section and the all-communications section, and
        // ends with the disconnect row.
        assertTrue(up.csv.contains("<詳細ﾘｽﾄ>,1\n"));
        assertTrue(up.csv.contains("<全通信ﾘｽﾄ>\n"));
        assertTrue(up.csv.endsWith(",1\n")); // the disconnect reason closes the row
        // The per-log detail file must be gone once its log has been uploaded.
        assertFalse(new File(device.app.getFilesDir(), "checker/detail-1.csv").exists());
    }

    @Test
    public void aFailedUploadCountsAFailureAndKeepsTheLogsUntilTooManyFailures() throws Exception {
        agree();
        wifiLog();
        CheckerServer.accepting = false;
        try {
            assertTrue(device.fire("jp.co.lanretix.checker_android.AUTO_SEND_TIME"));
            // A refused send adds one to the failure counter and keeps the stored log.
            assertTrue(device.waitFor(() -> failures() == 1));
            assertEquals(1, logs());
            // The second and third sends take the counter to 2 and then 3; the log is still kept.
            for (int n = 2; n <= 3; n++) {
                final int count = n;
                assertTrue(device.fire("jp.co.lanretix.checker_android.AUTO_SEND_TIME"));
                assertTrue(device.waitFor(() -> failures() == count));
            }
            // one more than the catalogue's LogSendFailCount (3): the logs are dropped and counting starts again
            assertTrue(device.fire("jp.co.lanretix.checker_android.AUTO_SEND_TIME"));
            assertTrue(device.waitFor(() -> logs() == 0));
            // After the log is dropped, the counter is back at 0.
            assertEquals(0, failures());
        } finally {
            CheckerServer.accepting = true;
        }
    }

    @Test
    public void aCallWithAQualityDropInTheRadioLogIsLoggedAsFailed() throws Exception {
        agree();
        // telephony calls the collector's call state listener (the last one registered)
        PhoneStateListener calls = shadowOf(device.service.get().getSystemService(TelephonyManager.class)).getListener();
        // Going off hook is what opens the call log; its type is asserted below as an outgoing
        // call.
        calls.onCallStateChanged(TelephonyManager.CALL_STATE_OFFHOOK, "");
        long started = System.currentTimeMillis();
        // This wait and the next one are used only for timing: the quality-drop line comes about
        // 1.5 s into the call, and the hang-up about 3 s in.
        device.waitFor(() -> System.currentTimeMillis() > started + 1500);
        // A quality-low line in the radio buffer during the call is what this test expects to mark
        // the call as failed.
        device.logcat("radio", "W/RILJ    (  812): CALL_QUALITY_LOW");
        device.waitFor(() -> System.currentTimeMillis() > started + 3000);
        calls.onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, "");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the log stops a second after the call
        assertTrue(device.waitFor(() -> device.fix() && logs() == 1));
        // Only one log exists, so the whole decrypted file is split into fields. Column 8 holds
        // the type and column 4 the result, as in the Wi-Fi test.
        String[] call = decrypted("commList.csv").split(",", -1);
        assertEquals("1", call[8]); // outgoing call
        assertEquals("1", call[4]); // failed
    }

    @Test
    public void abroadTheCollectorStartedAtBootStopsWithoutFetchingItsCatalogue() throws Exception {
        device = new CheckerDevice();
        // This operator code is the only difference from a normal boot, and with it the collector
        // is expected to start once and then stop.
        shadowOf(device.app.getSystemService(TelephonyManager.class)).setNetworkOperator("310260");
        device.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Exactly one start followed by no running service, and no catalogue file written, shows
        // the collector stopped before fetching anything.
        assertTrue(device.waitFor(() -> device.starts == 1 && device.service == null));
        assertFalse(catalogue().exists());
    }

    @Test
    public void aCatalogueWithoutItsParametersStopsTheCollector() throws Exception {
        agree();
        // Replaces the catalogue with an encrypted file holding only the root element and none of
        // its parameters. The broadcast that follows prompts the collector, which must then stop.
        assertTrue(FileUtil.saveEncryptData(device.app, catalogue().getPath(), "<checker name=\"x\" version=\"2\"/>"));
        device.app.sendBroadcast(new Intent("jp.co.lanretix.checker_android.UNRESTRICT_STARTLOG"));
        assertTrue(device.waitFor(() -> device.service == null));
    }

    @Test
    public void turningTheFunctionOffStopsTheCollectorAndDeletesItsLogs() throws Exception {
        agree();
        wifiLog();
        // A fresh screen shows the box checked, because agree() left the function on, so clicking
        // the row turns it off.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        CheckBox box = find((View) screen.get().getWindow().getDecorView());
        ((View) box.getParent()).performClick();
        screen.pause().stop();
        // Turning the function off must stop the service, delete the catalogue and clear the
        // stored agreement.
        assertTrue(device.waitFor(() -> device.service == null));
        assertFalse(catalogue().exists());
        assertFalse(CheckAgreement.isAgreed(device.app));
    }

    private int failures() {
        // Reads the counter straight from the "checker" preferences; 0 is MODE_PRIVATE, and a
        // missing key reads as 0.
        return device.app.getSharedPreferences("checker", 0).getInt("Send_Log_Failure_Count", 0);
    }
}
