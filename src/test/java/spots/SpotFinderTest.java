/*
 * Walks the app's spot finder from the WifiConnectAP menu against the spot API that
 * standin.Servers starts. It covers category browsing with paging, keyword search and refining,
 * place search abroad, a spot's summary and the map. No screen is started by the system: next pops
 * the intent the current screen started, checks its class and builds that activity from it, so
 * each step both asserts the navigation and yields the next screen. Answers come back on other
 * threads, so every wait goes through await, which idles the main looper until a condition holds
 * or about 15 s pass. WifiConnectAPList.level_category is static, so it outlives a test and is
 * cleared after each one.
 */
package spots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import jp.co.galsalia.WifiConnect.APDataDownloader;
import jp.co.galsalia.WifiConnect.R;
import jp.co.galsalia.WifiConnect.WifiConnectAP;
import jp.co.galsalia.WifiConnect.WifiConnectAPList;
import jp.co.galsalia.WifiConnect.WifiConnectAPSearch;
import jp.co.galsalia.WifiConnect.WifiConnectAPSummary;
import jp.co.galsalia.WifiConnect.WifiConnectMap;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The spot finder's four jobs against the spot API stand-in, from the spot menu on, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class SpotFinderTest {
    @Before
    public void startServers() throws Exception {
        // Runs before each test, so the servers are up before any screen asks for data.
        standin.Servers.startAll();
    }

    @After
    public void forgetLevels() {
        // Nulls every slot of the static array, so category state from one test cannot reach the
        // next test in the same JVM.
        Arrays.fill(WifiConnectAPList.level_category, null);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 750 rounds of 20 ms, about 15 s. The final assertTrue turns a timeout into a
        // failure instead of letting the test carry on.
        for (int i = 0; i < 750 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    private static Activity next(Activity from, Class<? extends Activity> expected) {
        // getNextStartedActivity removes the intent it returns, so two calls on the same screen
        // read two different starts, and a screen that started nothing fails here.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /**
     * True if v, or any view beneath it, is a visible TextView whose text equals text exactly, not
     * as a substring. A view that is not VISIBLE ends the search of its whole subtree, so text
     * inside a hidden parent is never found. Used for list rows and for the views MapView places
     * on the map.
     */
    private static boolean shows(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static ListView list(Activity a) {
        return a.findViewById(android.R.id.list);
    }

    /** Taps the list row that shows the text, as a finger would. */
    private static void tapRow(Activity a, String text) throws InterruptedException {
        ListView list = list(a);
        await(() -> row(list, text) != null);
        View row = row(list, text);
        // Takes the adapter position from the row view itself, because a child index counts only
        // laid-out rows and differs from the position once the list has scrolled.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    private static View row(AdapterView<?> list, String text) {
        // Searches only the rows the list has laid out, so tapRow's await succeeds only once the
        // wanted row is on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Opens the menu and taps its category entry, then taps one row per name in path, each tap
     * expected to open another WifiConnectAPList. With an empty path it returns the top category
     * list.
     */
    private static Activity category(String... path) throws InterruptedException {
        Activity menu = Robolectric.buildActivity(WifiConnectAP.class).setup().get();
        tapRow(menu, "カテゴリから探す");
        Activity a = next(menu, WifiConnectAPList.class);
        for (String name : path) {
            tapRow(a, name);
            a = next(a, WifiConnectAPList.class);
        }
        return a;
    }

    /**
     * Serves both the search field on a list screen (atQuery, btnSearch) and the refine field on a
     * result screen (api_query_inputText, api_query_Btn).
     */
    private static Activity search(Activity from, int field, int button, String keyword) {
        ((TextView) from.findViewById(field)).setText(keyword);
        from.findViewById(button).performClick();
        return next(from, WifiConnectAPSearch.class);
    }

    @Test
    public void browsingGoesFromCategoriesThroughSubCategoriesToPagedSpots() throws Exception {
        Activity spots = category("カフェ", "チェーン店");
        // The label joins the path with " > " and adds the total of 120 the server reports.
        assertEquals("カフェ > チェーン店 (120 件)", text(spots, R.id.textCategoryLabel));
        ListView list = list(spots);
        // Each adapter count is one above the spots loaded: 100 + 1 after the first page, 120 + 1
        // once all 120 are in.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 100 + 1);
        // Selecting position 100, the first item past the loaded spots, is what brings in the
        // rest.
        list.setSelection(100);
        await(() -> list.getAdapter().getCount() == 120 + 1);
        // Position 119 is the 120th spot, named with numbers counted from 1.
        assertEquals("チェーン店 120号店", ((APDataDownloader.AP) list.getItemAtPosition(119)).aname);
    }

    @Test
    public void keywordSearchListsTheSpotsThatHoldItAndRefiningKeepsTheCategory() throws Exception {
        Activity stations = category("駅");
        await(() -> text(stations, R.id.textCategoryLabel).equals("駅 (8 件)"));
        Activity found = search(stations, R.id.atQuery, R.id.btnSearch, "八重洲");
        // The result title joins the category with the hit count: 2 stations hold the keyword.
        await(() -> text(found, R.id.location_title).equals("駅 検索結果 (2 件)"));
        assertEquals("検索文字列:八重洲", text(found, R.id.query_title));
        // Refining on the result screen keeps the category and joins both keywords with " & ",
        // narrowing 2 hits to 1.
        Activity refined = search(found, R.id.api_query_inputText, R.id.api_query_Btn, "6");
        await(() -> text(refined, R.id.location_title).equals("駅 検索結果 (1 件)"));
        assertEquals("検索条件:八重洲 & 6", text(refined, R.id.query_title));
        tapRow(refined, "JR 6号店");
        next(refined, WifiConnectAPSummary.class);
    }

    @Test
    public void anEmptyKeywordOnlyAsksForOneAndANoMatchBlocksRefining() throws Exception {
        Activity categories = category();
        ((TextView) categories.findViewById(R.id.atQuery)).setText("\u3000 ");
        categories.findViewById(R.id.btnSearch).performClick();
        assertNull(shadowOf(categories).getNextStartedActivity());
        assertEquals("キーワードを入力してください", ShadowToast.getTextOfLatestToast());
        Activity none = search(categories, R.id.atQuery, R.id.btnSearch, "存在しない");
        // A keyword with no hits shows the list's empty text and leaves the refine button
        // disabled.
        await(() -> text(none, android.R.id.empty).equals("該当するスポットはありません"));
        assertFalse(none.findViewById(R.id.api_query_Btn).isEnabled());
    }

    @Test
    public void abroadTheKeywordIsAPlaceWhoseNearbySpotsAreNarrowedToFifty() throws Exception {
        // Set before the menu is built; with it, the place search is used and the category label
        // stays GONE.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("International", true).commit();
        Activity menu = Robolectric.buildActivity(WifiConnectAP.class).setup().get();
        tapRow(menu, "地名から探す");
        Activity places = next(menu, WifiConnectAPList.class);
        assertEquals(View.GONE, places.findViewById(R.id.textCategoryLabel).getVisibility());
        Activity found = search(places, R.id.atQuery, R.id.btnSearch, "東京駅");
        ListView list = list(found);
        await(() -> list.getAdapter() != null && list.getChildCount() > 0);
        // 138 spots within 0.0025 degrees; the square shrinks until at most 50 are left
        assertEquals(25, list.getAdapter().getCount());
        // A place result opens the map, where a category result opens the summary.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        Activity map = next(found, WifiConnectMap.class);
        APDataDownloader.AP spot = (APDataDownloader.AP) list.getItemAtPosition(0);
        // The map must show the name of the first listed spot, which is also checked to be a チェーン店
        // spot.
        await(() -> spot.aname.startsWith("チェーン店") && shows(map.findViewById(R.id.mapview), spot.aname));
    }

    @Test
    public void aPlaceSearchCancelledBeforeItsAnswerEndsQuietly() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("International", true).commit();
        Activity menu = Robolectric.buildActivity(WifiConnectAP.class).setup().get();
        tapRow(menu, "地名から探す");
        Activity places = next(menu, WifiConnectAPList.class);
        ((TextView) places.findViewById(R.id.atQuery)).setText("東京駅");
        places.findViewById(R.id.btnSearch).performClick();
        // Only created, never started or resumed, before it is destroyed.
        ActivityController<WifiConnectAPSearch> found = Robolectric.buildActivity(WifiConnectAPSearch.class, shadowOf(places).getNextStartedActivity()).create();
        Thread.sleep(500); // the place lookup answers, and its answer waits for the main thread
        found.destroy(); // the user cancelled the spinner
        // Idling after destroy delivers the lookup answer that was waiting. The test passes only
        // if handling it on the destroyed activity throws nothing.
        ShadowLooper.idleMainLooper();
        assertTrue(found.get().isDestroyed());
    }

    @Test
    public void theSummaryShowsTheSpotAndItsMap() throws Exception {
        Activity spots = category("ホテル");
        tapRow(spots, "ビジネスホテル 2号店");
        Activity summary = next(spots, WifiConnectAPSummary.class);
        // Waits until the summary's name field is in place.
        await(() -> summary.findViewById(R.id.TextViewApName) != null);
        assertEquals("ビジネスホテル 2号店", text(summary, R.id.TextViewApName));
        assertEquals("東京都 千代田区 丸の内1-3-1", text(summary, R.id.TextViewApAddress));
        assertEquals("東京駅", text(summary, R.id.TextViewApOfficeValue));
        assertEquals("IEEE802.11b/g/n", text(summary, R.id.TextViewApTypeValue));
        // This spot's summary hides the location row.
        assertEquals(View.GONE, summary.findViewById(R.id.TextViewApLocationLabelRow).getVisibility());
        // Despite its name, this button opens the map with the spot's name on it, not the previous
        // screen.
        summary.findViewById(R.id.ButtonApSummaryBack).performClick();
        Activity map = next(summary, WifiConnectMap.class);
        await(() -> shows(map.findViewById(R.id.mapview), "ビジネスホテル 2号店"));
    }

    @Test
    public void theMapPinsTheSpotsInViewShowsABalloonOnTapAndFindsAnAddress() throws Exception {
        Activity menu = Robolectric.buildActivity(WifiConnectAP.class).setup().get();
        tapRow(menu, "地図から探す");
        Activity map = next(menu, WifiConnectMap.class);
        MapView mapView = map.findViewById(R.id.mapview);
        // The first overlay is taken as the pin overlay; it holds no items until a location
        // arrives.
        Overlay pins = mapView.getOverlays().get(0);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(35.6803);
        here.setLongitude(139.7663);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(here);
        await(() -> ((com.google.android.maps.ItemizedOverlay<?>) pins).size() > 0);

        // the spot "チェーン店 2号店" stands at 35.6802, 139.766: tap just above the foot of its pin
        android.graphics.Point p = mapView.getProjection().toPixels(new GeoPoint(35680200, 139766000), null);
        long t = SystemClock.uptimeMillis();
        // DOWN then UP at the same spot with no MOVE, so MapView treats it as a tap rather than a
        // drag and passes it to the overlays. A point 4 px above the pin's foot lies inside the
        // marker bounds, which reach upward from the point.
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 4, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y - 4, 0));
        await(() -> shows(mapView, "チェーン店 2号店") && shows(mapView, "東京都 千代田区 有楽町1-3-1"));

        ((TextView) map.findViewById(R.id.SearchText)).setText("京橋駅");
        // Searching a place name recentres the map on the point found, compared in microdegrees.
        map.findViewById(R.id.ImageButton01).performClick();
        await(() -> mapView.getMapCenter().getLatitudeE6() == 35676856);
        assertEquals(139770126, mapView.getMapCenter().getLongitudeE6());

        // zoomed out, the view holds all the spots, too many to pin
        mapView.getController().setZoom(15);
        ((TextView) map.findViewById(R.id.SearchText)).setText("東京駅");
        map.findViewById(R.id.ImageButton01).performClick();
        await(() -> "表示するスポットが多すぎます。地図を拡大してください".equals(ShadowToast.getTextOfLatestToast()));
        // Besides the toast, the pin overlay is left empty.
        assertEquals(0, ((com.google.android.maps.ItemizedOverlay<?>) pins).size());
    }
}
