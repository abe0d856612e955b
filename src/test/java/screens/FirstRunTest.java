/*
 * Drives the app's first launch under Robolectric: the launcher opens the consent screen, that
 * screen's dialog stores or withholds the isPermission preference, and each later screen is built
 * from the intent its predecessor started. The next helper chains the steps. It checks the intent
 * that was started, builds that activity from it, runs the services the app asked to start and
 * drains the main looper, so each screen sees the state the previous one left. Each test runs in a
 * new application, so setUp fetches its context and default preferences and calls Device.setUp
 * again every time.
 */
package screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import jp.co.galsalia.WifiConnect.R;
import jp.co.galsalia.WifiConnect.VersionUpActivity.VersionUpActivity;
import jp.co.galsalia.WifiConnect.WifiConnectManual;
import jp.co.galsalia.WifiConnect.WifiConnectPermission;
import jp.co.galsalia.WifiConnect.WifiConnectPref;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import runner.Device;
import runner.Services;

/** Launcher, consent and the feature intro, as a person first opens the app on an au SIM. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
    /**
     * The application of the current test; Robolectric replaces it before each test, so it is
     * fetched again in setUp.
     */
    private Context ctx;
    /**
     * Default shared preferences, where the app keeps the flags these tests assert on
     * (isPermission, VISUALIZE_VISUALIZE_FLAG_KEY, VersionUpReceiver.NOTIFY_WAIT_KEY).
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        Device.setUp(ctx, "440501234567890", "au_Wi-Fi", "");
    }

    /**
     * Takes the next activity intent that from started and fails if there is none or it names
     * another class. It then builds the expected activity from that same intent, so the action and
     * extras reach it. Static and free of test state.
     */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen opened from " + from.getClass().getSimpleName(), next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // setup() runs the whole create, start and resume sequence, so a screen that redirects at
        // once has already queued its own next intent when this returns.
        T a = Robolectric.buildActivity(expected, next).setup().get();
        // Services first, then the looper: onStartCommand of a service started during setup may
        // post work, and idling afterwards runs it; the other order would leave those posts
        // pending.
        Services.runStarted();
        ShadowLooper.idleMainLooper();
        return a;
    }

    private WifiConnectPermission consent() {
        // The launcher must start the consent screen during setup; next fails the test otherwise.
        WifiConnectManual launcher = Robolectric.buildActivity(WifiConnectManual.class).setup().get();
        return next(launcher, WifiConnectPermission.class);
    }

    @Test
    public void agreeingOpensTheMainMenuAndTheIntroFollowsItsNotice() {
        WifiConnectPermission permission = consent();
        // The latest dialog shown in this test, checked by title before a button is pressed so
        // that a different dialog is not clicked by mistake.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(ctx.getString(R.string.permission_title), Shadows.shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's handler may post work to the main looper; idling runs it before the
        // preference is read.
        ShadowLooper.idleMainLooper();
        assertTrue(prefs.getBoolean("isPermission", false));
        // the service holds the intro back until its version-up notice is due: the menu opens
        VersionUpActivity waiting = next(permission, VersionUpActivity.class);
        // VersionUpActivity, while held back, starts the menu straight away; next asserts that and
        // the menu's action.
        WifiConnectPref menu = next(waiting, WifiConnectPref.class);
        assertEquals(WifiConnectPref.ACTION_START_CONFIG, menu.getIntent().getAction());
        assertNotNull(menu.getPreferenceScreen().findPreference("param"));

        // the notice comes: the intro pages show, and the upload choice is stored and announced
        ctx.sendBroadcast(new Intent("VersionUpReceiver.START_NOTIFY"));
        // Delivery of a sent broadcast goes through the main looper, so the receiver runs only
        // here. Services it starts are picked up by the next line.
        ShadowLooper.idleMainLooper();
        Services.runStarted();
        // Built with no intent, as the screen opens on its own.
        VersionUpActivity intro = Robolectric.buildActivity(VersionUpActivity.class).setup().get();
        ((RadioButton) intro.findViewById(R.id.radio0)).setChecked(true);
        ((Button) intro.findViewById(R.id.button1)).performClick();
        // radio0 then button1 stores true; the introDetailTextToggles test checks that radio1
        // stores nothing.
        assertTrue(prefs.getBoolean("VISUALIZE_VISUALIZE_FLAG_KEY", false));
        // Searches every broadcast sent during the test, so the order of broadcasts does not
        // matter.
        assertTrue(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "WifiConnectVisualizeiReceiver.START_VISUALIZE".equals(i.getAction())));
        // the quality-check page follows; its button ends the intro in the main menu
        ((Button) intro.findViewById(R.id.button_ok)).performClick();
        next(intro, WifiConnectPref.class);

        // each page's done flag keeps it from showing again
        VersionUpActivity again = Robolectric.buildActivity(VersionUpActivity.class).setup().get();
        // With each page's done flag now stored, the screen finishes during setup and starts only
        // the menu.
        assertTrue(again.isFinishing());
        assertEquals(WifiConnectPref.class.getName(), Shadows.shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void decliningAsksWhetherToQuitAndOtherSimsGoToSignUp() {
        WifiConnectPermission permission = consent();
        // Declining the consent dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The dialog shown after declining; only that it is showing is checked.
        AlertDialog end = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(end.isShowing());
        assertFalse(prefs.getBoolean("isPermission", false));

        // a SIM of another carrier: agreeing opens the sign-up screen instead of the intro
        Device.setUp(ctx, "44010123456789", "", "isPermission=true");
        WifiConnectPermission again = Robolectric.buildActivity(WifiConnectPermission.class).setup().get();
        Intent next = Shadows.shadowOf(again).getNextStartedActivity();
        // Compared as a class-name string, with no class reference to WifiConnectInit.
        assertEquals("jp.co.galsalia.WifiConnect.WifiConnectInit", next.getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void introDetailTextTogglesAndNextWaitsForAChoice() {
        // Written straight to preferences so the intro opens without the consent flow; the wait
        // key is false, so the intro is not held back as it is in the first test.
        prefs.edit().putBoolean("isPermission", true).putBoolean("VersionUpReceiver.NOTIFY_WAIT_KEY", false).commit();
        VersionUpActivity intro = Robolectric.buildActivity(VersionUpActivity.class).setup().get();
        Button nextButton = intro.findViewById(R.id.button1);
        // No radio button is chosen yet, so button1 stays disabled.
        assertFalse(nextButton.isEnabled());
        TextView toggle = intro.findViewById(R.id.popup_button);
        toggle.performClick();
        // After one click the toggle's text becomes the close title.
        assertEquals(ctx.getString(R.string.popup_close_title), toggle.getText().toString());
        ((RadioButton) intro.findViewById(R.id.radio1)).setChecked(true);
        // Choosing either radio button enables the button; radio1 is used here.
        assertTrue(nextButton.isEnabled());
        nextButton.performClick();
        // declining the upload stores no flag
        assertFalse(prefs.getBoolean("VISUALIZE_VISUALIZE_FLAG_KEY", false));
    }
}
