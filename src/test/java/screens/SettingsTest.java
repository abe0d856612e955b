/*
 * Tests the main menu and the settings screens reached from it. Three helpers serve every test:
 * click finds a preference's row in the list adapter and performs a real item click; item finds an
 * entry inside a top-level category by its shown title; menu builds the menu with the
 * ACTION_START_CONFIG intent. setUp runs standin.Servers.startAll and prepares the device with
 * consent already given. It then initialises Customize and starts the app's main service through
 * Services.start before any screen is built. Tests that depend on background work poll with short
 * sleeps and main-looper idles, bounded by a count or by a deadline.
 */
package screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import jp.co.galsalia.WifiConnect.CryptUtil;
import jp.co.galsalia.WifiConnect.Customize;
import jp.co.galsalia.WifiConnect.R;
import jp.co.galsalia.WifiConnect.WLANControl.LoginType;
import jp.co.galsalia.WifiConnect.WifiConnectAgreement;
import jp.co.galsalia.WifiConnect.WifiConnectDeviceDelete;
import jp.co.galsalia.WifiConnect.WifiConnectHelp;
import jp.co.galsalia.WifiConnect.WifiConnectInit;
import jp.co.galsalia.WifiConnect.WifiConnectPref;
import jp.co.galsalia.WifiConnect.WifiConnectPrefAp;
import jp.co.galsalia.WifiConnect.WifiConnectPrefGeneric;
import jp.co.galsalia.WifiConnect.WifiConnectPrefSecurity;
import jp.co.galsalia.WifiConnect.WifiConnectQandA;
import jp.co.galsalia.WifiConnect.LinePreference;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import runner.Device;
import runner.Services;

/** The main menu and the settings screens it leads to. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The application of the current test.
     */
    private Context ctx;
    /**
     * Default shared preferences, which the screens read and write and the tests check.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Runs first, before the application and device state are touched.
        standin.Servers.startAll();
        ctx = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        Device.setUp(ctx, "440501234567890", "au_Wi-Fi", "isPermission=true");
        Customize.init(ctx);
        // Services.start creates the service once per application and delivers the intent as a
        // start command. Because each test has a new application, services recorded for an earlier
        // test are dropped first.
        Services.start("jp.co.galsalia.WifiConnect.WifiConnectService", new Intent(Customize.getMainappstartaction()));
    }

    /** Clicks the row of a preference screen, as a tap on the list does. */
    static void click(PreferenceActivity a, Preference p) {
        ListView list = a.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Compared by identity: the adapter's items are the Preference objects themselves, so
            // an equal-looking but different object never matches.
            if (adapter.getItem(i) == p) {
                // The row view is built fresh (no view to reuse) and passed to performItemClick.
                // The list's item-click listener then dispatches the tap to the preference, as a
                // real tap would.
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                // Runs what the click posted, so callers can assert right after.
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Reached when the preference has no row, for example after its section was collapsed; p
        // must not be null, since its key goes into the message.
        throw new AssertionError("no row for " + p.getKey());
    }

    /** The item of a category of the menu that shows the title. */
    static Preference item(PreferenceActivity a, int title) {
        // Searches only one level deep. Top-level entries that are groups have their direct
        // children compared; entries outside a group are never matched. The first match in screen
        // order wins.
        for (int i = 0; i < a.getPreferenceScreen().getPreferenceCount(); i++) {
            Preference p = a.getPreferenceScreen().getPreference(i);
            if (p instanceof android.preference.PreferenceGroup) {
                android.preference.PreferenceGroup g = (android.preference.PreferenceGroup) p;
                for (int j = 0; j < g.getPreferenceCount(); j++) {
                    // String.valueOf turns a null title into "null", so an untitled entry compares
                    // unequal instead of throwing.
                    if (a.getString(title).equals(String.valueOf(g.getPreference(j).getTitle()))) {
                        return g.getPreference(j);
                    }
                }
            }
        }
        throw new AssertionError("no item " + a.getString(title));
    }

    private ActivityController<WifiConnectPref> menu() {
        // setup() brings the menu to resumed, and the controller is returned so tests can pause
        // and resume it.
        ActivityController<WifiConnectPref> c = Robolectric.buildActivity(WifiConnectPref.class,
                new Intent(WifiConnectPref.ACTION_START_CONFIG)).setup();
        // Runs what the menu posted while starting, so its preferences are in place.
        ShadowLooper.idleMainLooper();
        return c;
    }

    @Test
    public void mainMenuShowsTheStatusAndOpensWhatEachItemNames() {
        WifiConnectPref pref = menu().get();
        LinePreference param = (LinePreference) pref.findPreference("param");
        // Inflates the menu's line layout into a plain activity to check that it holds a view with
        // id line.
        TextView line = Robolectric.setupActivity(android.app.Activity.class).getLayoutInflater().inflate(R.layout.line_preference, null).findViewById(R.id.line);
        assertNotNull(line);
        assertTrue(pref.getPreferenceScreen().getPreferenceCount() > 5);
        // the help item opens the help screen; the system Wi-Fi item the system settings
        click(pref, item(pref, R.string.pref_help));
        // getNextStartedActivity removes what it returns, so the next check sees only what the
        // following click starts.
        assertEquals(WifiConnectHelp.class.getName(), Shadows.shadowOf(pref).getNextStartedActivity().getComponent().getClassName());
        click(pref, pref.findPreference("wifi_setting"));
        // The system settings are reached by action, so the action is compared instead of a
        // component.
        assertEquals(android.provider.Settings.ACTION_WIFI_SETTINGS, Shadows.shadowOf(pref).getNextStartedActivity().getAction());
        // collapsing the Wi-Fi section stores it and rebuilds the menu without its items
        click(pref, pref.findPreference("wifi_view"));
        // The default is true, so this passes only if false was actually stored.
        assertFalse(prefs.getBoolean("pref_wifi_view", true));
        // After the rebuild the Wi-Fi item no longer exists in the menu.
        assertEquals(null, pref.findPreference("wifi_setting"));
    }

    @Test
    public void omakaseToggleStartsOrStopsTheServiceOnLeaving() {
        ActivityController<WifiConnectPref> c = menu();
        // Stored before pausing, since leaving the menu is where the setting is acted on.
        prefs.edit().putBoolean("omakase_wifi", true).commit();
        c.pause();
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Other services may have been queued first, by setUp's service or the menu. Each call
        // removes one intent, so this skips forward to the first one for a class ending in
        // OmakaseService.
        while (started != null && !started.getComponent().getClassName().endsWith("OmakaseService")) {
            started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertNotNull(started);
        c.resume();
        // Set back to false, then paused again to trigger a second announcement.
        prefs.edit().putBoolean("omakase_wifi", false).commit();
        c.pause();
        Intent last = null;
        // Keeps the last matching broadcast, which is the one sent by the second pause.
        for (Intent i : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("omakase.setting.changed.action".equals(i.getAction())) {
                last = i;
            }
        }
        // A missing extra would read as the default 0 and fail.
        assertEquals(1, last.getIntExtra("omakaseSetting", 0));
    }

    @Test
    public void providerSettingsShowTheStoredIdAndCopyToTheOtherProviders() throws Exception {
        // Values are stored encrypted with CryptUtil; the screen is opened with the data URI from
        // intent_data_au to pick which provider it shows.
        prefs.edit().putString(Customize.userid_key(LoginType.AU), CryptUtil.encrypt("auwifi01"))
                .putString(Customize.password_key(LoginType.AU), CryptUtil.encrypt("aupass01"))
                .putBoolean(Customize.auto_key(LoginType.AU), true).commit();
        ActivityController<WifiConnectPrefAp> c = Robolectric.buildActivity(WifiConnectPrefAp.class,
                new Intent().setData(Uri.parse(ctx.getString(R.string.intent_data_au)))).setup();
        WifiConnectPrefAp ap = c.get();
        Preference id = ap.findPreference(Customize.userid_key(LoginType.AU));
        // The summary shows the decrypted ID; the password summary below is masked as "***".
        assertEquals("auwifi01", String.valueOf(id.getSummary()));
        assertEquals("***", String.valueOf(ap.findPreference(Customize.password_key(LoginType.AU)).getSummary()));
        assertTrue(ap.findPreference(Customize.auto_key(LoginType.AU)).isEnabled());
        // a new ID typed in is stored encrypted
        id.getOnPreferenceChangeListener().onPreferenceChange(id, CryptUtil.encrypt("auwifi02"));
        // The listener is called directly with an encrypted value, as the edit dialog would pass
        // it; the summary shows it decrypted.
        assertEquals("auwifi02", String.valueOf(id.getSummary()));
        // turning manual login off also turns auto off
        CheckBoxPreference manual = (CheckBoxPreference) ap.findPreference(Customize.manual_key(LoginType.AU));
        // Called directly with FALSE; the test then checks only the auto checkbox.
        manual.getOnPreferenceChangeListener().onPreferenceChange(manual, Boolean.FALSE);
        assertFalse(((CheckBoxPreference) ap.findPreference(Customize.auto_key(LoginType.AU))).isChecked());
        // leaving copies the AU settings to WI2, UQ and AU_EAP
        prefs.edit().putBoolean(Customize.auto_key(LoginType.AU), true).commit();
        // Pausing the screen copies the settings; each of the three other login types must then
        // have auto and manual true.
        c.pause();
        for (LoginType t : new LoginType[] {LoginType.WI2, LoginType.UQ, LoginType.AU_EAP}) {
            assertTrue(prefs.getBoolean(Customize.auto_key(t), false));
            assertTrue(prefs.getBoolean(Customize.manual_key(t), false));
        }
        // the device list item fetches the user's phones from the sign-up server and lists them
        Shadows.shadowOf(android.accounts.AccountManager.get(ctx)).addAuthenticator("com.lanretix.ast.auoneid");
        // The account name matches the key of the device map filled below, so the fetch finds
        // those phones.
        Shadows.shadowOf(android.accounts.AccountManager.get(ctx)).addAccount(new android.accounts.Account("shiro", "com.lanretix.ast.auoneid"));
        // Keyed by account name, then by MAC address, in a mutable insertion-ordered map.
        standin.SignupServer.DEVICES.put("shiro", new java.util.LinkedHashMap<>(java.util.Map.of("0A0000000001",
                new org.json.JSONObject().put("mac_addr", "0A0000000001").put("manufacturer", "M").put("model", "P").put("reg_time", "2026/01/01"))));
        // The screen was paused above, so it is resumed before its list is clicked.
        c.resume();
        click(ap, ap.findPreference("device_list"));
        // WifiConnectInit is built from the intent the device_list click started.
        ActivityController<WifiConnectInit> init = Robolectric.buildActivity(WifiConnectInit.class, Shadows.shadowOf(ap).getNextStartedActivity()).setup();
        Intent list = null;
        // The fetch finishes off the main thread, so this polls up to 200 times with 50 ms sleeps
        // (about 10 s), idling each time. list stays null if nothing was started.
        for (int i = 0; i < 200 && list == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            list = Shadows.shadowOf(init.get()).getNextStartedActivity();
        }
        assertEquals(WifiConnectDeviceDelete.class.getName(), list.getComponent().getClassName());
        // The LIST extra must contain the MAC stored above.
        assertTrue(list.getStringExtra("LIST").contains("0A0000000001"));
    }

    @Test
    public void securityLevelWidgetSettingAndHelpTexts() {
        WifiConnectPrefSecurity sec = Robolectric.setupActivity(WifiConnectPrefSecurity.class);
        ListView levels = sec.findViewById(R.id.mListView);
        // Clicks position 2 with id 2 and no view; 0 must then be stored both in the default
        // preferences and in the named preferences file. The default of 2 makes a missing write
        // fail.
        levels.performItemClick(null, 2, 2);
        assertEquals(0, prefs.getInt("security", 2));
        assertEquals(0, ctx.getSharedPreferences("klab.cognitive.util.wireless.smartswitch", 0).getInt("security", 2));

        WifiConnectPrefGeneric gen = Robolectric.buildActivity(WifiConnectPrefGeneric.class,
                new Intent().putExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID, 7)).setup().get();
        Preference icon = gen.findPreference("gen_notify_icon");
        // Listener called directly with FALSE; the default of true makes the check fail unless
        // false was stored.
        icon.getOnPreferenceChangeListener().onPreferenceChange(icon, Boolean.FALSE);
        assertFalse(prefs.getBoolean("gen_notify_icon", true));

        WifiConnectHelp help = Robolectric.setupActivity(WifiConnectHelp.class);
        // The summary is the versionscreen string formatted with "1.0".
        assertEquals(ctx.getString(R.string.versionscreen, "1.0"), String.valueOf(help.findPreference("version_screen").getSummary()));
        click(help, help.findPreference("license"));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(ctx.getString(R.string.title_license), Shadows.shadowOf(d).getTitle().toString());
        click(help, help.findPreference("first_manual"));
        Intent manual = Shadows.shadowOf(help).getNextStartedActivity();
        assertEquals("jp.co.galsalia.WifiConnect.WifiConnectFirstManual", manual.getComponent().getClassName());
        // Opening the first-run manual and idling lets its page load; the page recorded in
        // WebViewStandIn.shown must contain the manual's title.
        Robolectric.buildActivity(jp.co.galsalia.WifiConnect.WifiConnectFirstManual.class, manual).setup();
        ShadowLooper.idleMainLooper();
        assertTrue(standin.WebViewStandIn.shown.page.contains(ctx.getString(R.string.pref_first_manual)));

        // au settings: the upload choice stays locked until the intro has asked it; leaving announces the setting
        ActivityController<jp.co.galsalia.WifiConnect.WifiConnectAuSetting> au = Robolectric.buildActivity(jp.co.galsalia.WifiConnect.WifiConnectAuSetting.class).setup();
        // The choice stays disabled because this test never ran the intro.
        assertFalse(au.get().findPreference("VISUALIZE_VISUALIZE_FLAG_KEY").isEnabled());
        au.pause();
        // Checks only the last broadcast sent, which must be the one from this pause.
        assertEquals("WifiConnectVisualizeiReceiver.START_VISUALIZE", Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()
                .get(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() - 1).getAction());

        WifiConnectQandA qa = Robolectric.setupActivity(WifiConnectQandA.class);
        click(qa, qa.findPreference("wifi"));
        // Only that some screen was started is checked.
        assertNotNull(Shadows.shadowOf(qa).getNextStartedActivity());
    }

    /** Leaving the widget's settings screen with back must place the widget, not drop it. */
    @Test
    public void widgetSettingsLeftWithBackPlaceTheWidget() {
        // Opened as a widget configure screen for widget id 7.
        WifiConnectPrefGeneric gen = Robolectric.buildActivity(WifiConnectPrefGeneric.class,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7)).setup().get();
        gen.onBackPressed();
        // Back must still give RESULT_OK and return the same widget id; a missing extra reads as 0
        // and fails.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(gen).getResultCode());
        assertEquals(7, Shadows.shadowOf(gen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
    }

    @Test
    public void agreementPageShowsTheRulesTheServerSends() throws Exception {
        WifiConnectPref pref = menu().get();
        // The item titled quest_name opens the agreement screen.
        click(pref, item(pref, R.string.quest_name));
        Intent rules = Shadows.shadowOf(pref).getNextStartedActivity();
        assertEquals(WifiConnectAgreement.class.getName(), rules.getComponent().getClassName());
        WifiConnectAgreement a = Robolectric.buildActivity(WifiConnectAgreement.class, rules).setup().get();
        TextView text = a.findViewById(R.id.agreement_textview);
        // Polls for up to 10 s of wall time, sleeping 50 ms and idling each round, and stops as
        // soon as the text view is non-empty.
        for (long end = System.currentTimeMillis() + 10000; text.getText().length() == 0 && System.currentTimeMillis() < end; Thread.sleep(50)) {
            ShadowLooper.idleMainLooper();
        }
        // The shown text is the failure message, so a wrong page is visible in the report.
        assertTrue(text.getText().toString(), text.getText().toString().contains(standin.RulesServer.TITLE));
    }
}
