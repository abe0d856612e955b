/*
 * Keeps a process-wide, sorted list of SSID entries parsed from tab-separated lines and answers
 * lookups on it. downloadSsids fills the static Ssids list from the private file ssids.tsv,
 * falling back to the bundled raw resource, which loadLoacl also copies to that file; on an app
 * upgrade the file is deleted first so the bundled copy is read again. With autoUpdate it also
 * decides whether to start a remote refresh through DelayedSsidFetch, whose reply
 * SsidListCallbackHandler handles. getSsidData and getSsids read the list and start a load when it
 * is still null, while SsidDatas sorts entries by SSID then line order and searches them by SSID.
 */
package jp.co.galsalia.WifiConnect;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

public class WifiConnectLoadInternationalSsids {
    /**
     * Exclusive upper bound of the per-device random delay in milliseconds; 1209600000 ms is 14
     * days.
     */
    private static final int DECENTRALIZATION_TIME = 1209600000;
    private static final String DECENTRALIZATION_TIME_KEY = "WifiConnectLoadInternationalSsids.DECENTRALIZATION_TIME_KEY";
    /**
     * Base refresh period in milliseconds, 60 days, to which the per-device delay is added.
     */
    private static final long UPDATE_INTERVAL = 5184000000L;
    /**
     * Null means not yet loaded or the last local load failed; every reader here checks for that.
     */
    static SsidDatas Ssids = null;
    static HttpGet Get;
    /**
     * Set by getSsidData before it starts a background load, so later calls made while Ssids is
     * still null start no further loads.
     */
    private static boolean isDownloadGetSsidData=false;

    /**
     * Set just before the load step in downloadSsids and cleared after it, whichever source was
     * used.
     */
    static boolean busy=false;

    /**
     * One handler instance shared by every fetch that DelayedSsidFetch starts.
     */
    public static HttpGet.CallbackHandler GetHandler=new SsidListCallbackHandler();

    /**
     * Synchronized on the class, so two threads never load the list at once. It loads only when
     * Ssids is null, while the refresh check at the end runs on every call with autoUpdate true,
     * even if the list is already loaded.
     */
    public static synchronized void downloadSsids(final Context context, boolean autoUpdate)
    {
        final SharedPreferences pref=PreferenceManager.getDefaultSharedPreferences(context);
        if (busy == false && Ssids == null) {
            final int lastLoadedVersion = pref.getInt("InternationalLastLoadedAppVer", -1);
            int nowVersion = -1;

            try {
                nowVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            } catch (final PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // A failed version lookup leaves -1 and skips this block; a first run (stored -1) or
            // an upgrade (stored 12, now 13) saves the new version, drops the cached file so the
            // bundled list is read, and picks a new delay.
            if (nowVersion != -1 && lastLoadedVersion < nowVersion) {
                pref.edit().putInt("InternationalLastLoadedAppVer", nowVersion).commit();
                try {
                    context.deleteFile("ssids.tsv");
                } catch (final Exception e) {
                    e.printStackTrace();
                }
                final TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // Seeding Random with the device ID's hash gives the same delay on the same device
                // every time, while different devices spread their refreshes over 0 to just under
                // 14 days; with no device ID the stored delay is left as it was.
                final String deviceId = manager.getDeviceId();
                if (deviceId != null) {
                    final Random random = new Random();
                    random.setSeed(deviceId.hashCode());
                    final int decentralizationTime = random.nextInt(DECENTRALIZATION_TIME);
                    pref.edit().putLong(DECENTRALIZATION_TIME_KEY, decentralizationTime).commit();
                }
            }

            busy = true;

            // Reads ssids.tsv in 1024-character chunks; any failure, including a missing file
            // after the deletion above, falls back to loadLoacl.
            try {
                final SsidDatas datas = new SsidDatas();
                final InputStream in = context.openFileInput("ssids.tsv");
                final InputStreamReader reader = new InputStreamReader(in, "UTF-8");
                final char[] buf = new char[1024];
                int len;
                int seq = 0;
                String str_buf="";
                while(true) {
                    len = reader.read(buf);
                    if (len < 0) {
                        break;
                    }
                    str_buf+=new String(buf, 0, len);
                    // Normalising after each append turns a lone "\r" at a chunk end into "\n";
                    // when the next chunk starts with "\n" that yields an empty line, which the
                    // check below skips.
                    str_buf=str_buf.replace("\r\n", "\n");
                    str_buf=str_buf.replace("\r", "\n");
                    // The limit of -1 keeps a trailing empty string, so the last element is the
                    // unfinished tail, empty when the chunk ended on a line break.
                    String[] sarray=str_buf.split("\n", -1);
                    // the last, possibly incomplete, line is carried over to the next chunk
                    for(int i=0;i<sarray.length-1;i++){
                        if(sarray[i].equals("")){
                            continue;
                        }
                        datas.add(new SsidData(sarray[i], seq));
                        // seq counts only non-empty lines, so it is the entry's position in the
                        // file and serves as its priority.
                        seq++;
                    }
                    str_buf=sarray[sarray.length-1];
                    Thread.yield();
                }
                str_buf=str_buf.replace("\n", "");
                // A final line with no trailing line break is added here with the next seq.
                if(!str_buf.equals("")){
                    datas.add(new SsidData(str_buf, seq));
                }
                in.close();
                // Sorting has to finish before Ssids is published, because lookups use binary
                // search.
                datas.sort();
                Ssids = datas;
            } catch (final Exception e) {
                loadLoacl(context);
            }
            busy=false;
        }
        if (autoUpdate) {
            final long currentTime = System.currentTimeMillis();
            final long lastUpdateTime = pref.getLong("InternationalLastUpdate", 0);
            final long decentralizationTime = pref.getLong(DECENTRALIZATION_TIME_KEY, 0);
            // Refreshes once the last update is older than 60 days plus the device delay, e.g. a
            // 3-day delay and last update at T gives a fetch after T+63 days; a clock set earlier
            // than the last update also triggers one. A missing update time reads as 0, so a first
            // check fetches.
            if (currentTime > lastUpdateTime + UPDATE_INTERVAL + decentralizationTime
                    || currentTime < lastUpdateTime) {
                // The fetch runs on a new thread that sleeps three seconds first, so this method
                // returns without doing network work.
                new Thread(new DelayedSsidFetch(pref, context)).start();
            }
        }
    }

    /**
     * Returns a fixed URL for two specific SSIDs, and null for any other SSID or a null one.
     */
    public static String getCaptchaURL(String lastConnectedSSID)
    {
        String URL = null;
        if( lastConnectedSSID != null ){
            if( lastConnectedSSID.equals("Japan Airlines") ){
                URL = "http://www.jal-wifi.com/captcha";
            } else if( lastConnectedSSID.equals("Telekom_Flynet") ){
                URL = "http://www.lufthansa-flynet.com/captcha";
            }
        }
        return URL;
    }

    /**
     * Matches the same two SSIDs as getCaptchaURL, giving a second fixed URL for each.
     */
    public static String getCaptchaTargetURL(String lastConnectedSSID)
    {
        String URL = null;
        if( lastConnectedSSID != null ){
            if( lastConnectedSSID.equals("Japan Airlines") ){
                URL = "https://hotspot.t-mobile.net/wlan/start.do&site=jal";
            } else if( lastConnectedSSID.equals("Telekom_Flynet") ){
                URL = "https://hotspot.t-mobile.net/wlan/start.do?lang=en_GB&site=dlh_portal";
            }
        }
        return URL;
    }

    /**
     * Returns the SSID's entry split on tabs, or null when the list is not loaded, the SSID is
     * absent or the fields fail the checks below. With no list loaded, the first call starts a
     * background load and returns null at once.
     */
    public static String[] getSsidData(Context context, String lastConnectedSSID)
    {
        String[] result = null;

        if( Ssids == null ){
            if( isDownloadGetSsidData == false ){
                // ダウンロードしていない場合のみ
                isDownloadGetSsidData = true;
                new Thread(new BackgroundDownload(context)).start();
            }
        } else {
            if( lastConnectedSSID != null ){
                SsidData data = Ssids.search(lastConnectedSSID);
                if( data != null ){
                    // Rebuilding the line and cutting it at the first line break leaves a single
                    // line to split.
                    String line = data.Ssid + "\t" + data.Param;
                    if( line.indexOf("\r\n") >= 0 ){
                        line = line.substring(0, line.indexOf("\r\n"));
                    } else if( line.indexOf("\n") >= 0 ){
                        line = line.substring(0, line.indexOf("\n"));
                    }
                    // String.split drops trailing empty fields, so "A\t0\t\t" gives two elements;
                    // result[0] is the SSID and result[1] the type field.
                    result = line.split("\t");

                    // Type "0" or "2" passes with any extra fields. Type "1" needs fields 2 and 3
                    // each in 0, 1 or 2: 0/1 with 0/1 needs at least four fields, 0/1 with 2 at
                    // least five, 2 with 0/1 exactly five, and 2 with 2 exactly six. E.g.
                    // "A\t1\t2\t0\tx" passes, "A\t1\t2\t0" fails.
                    if (result.length >= 2) {
                        // Type "1" with fewer than four fields fails here and matches neither
                        // branch below, so it ends as null.
                        if (result[1].equals("1") && result.length >= 4) {
                            if (result[2].equals("0") || result[2].equals("1")) {
                                if (result[3].equals("0") || result[3].equals("1")) {
                                    // accepted as is
                                } else if (result[3].equals("2")) {
                                    if (result.length<5) {
                                        result = null;
                                    }
                                } else {
                                    result=null;
                                }
                            } else if (result[2].equals("2")) {
                                if (result[3].equals("0") || result[3].equals("1")) {
                                    if (result.length!=5) {
                                        result = null;
                                    }
                                } else if (result[3].equals("2")) {
                                    if (result.length!=6) {
                                        result = null;
                                    }
                                } else {
                                    result=null;
                                }
                            } else {
                                result=null;
                            }
                        } else if (result[1].equals("2") || result[1].equals("0")) {
                            // do nothing
                        } else {
                            result = null;
                        }
                    } else {
                        result = null;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Loads on the calling thread when needed, so it can block on file reads, and it may still
     * return null if loading failed.
     */
    public static SsidDatas getSsids(Context context)
    {
        if (Ssids == null) {
            downloadSsids(context, false);
        }
        return Ssids;
    }

    /**
     * Copies the bundled raw list to ssids.tsv while parsing it with the same chunk logic as
     * downloadSsids, so later loads read the file; on any failure Ssids is set to null.
     */
    private static void loadLoacl(Context context)
    {
        try {
            final SsidDatas datas = new SsidDatas();
            final InputStream in = context.getResources().openRawResource(R.raw.ssids);
            final FileOutputStream out = context.openFileOutput("ssids.tsv", Context.MODE_PRIVATE);
            final InputStreamReader reader = new InputStreamReader(in, "UTF-8");
            final OutputStreamWriter writer = new OutputStreamWriter(out, "UTF-8");
            final char[] buf = new char[4096];
            int len;
            int seq = 0;

            String str_buf="";
            while(true) {
                len = reader.read(buf);
                if (len < 0) {
                    break;
                }
                writer.write(buf, 0, len);

                str_buf+=new String(buf, 0, len);
                str_buf=str_buf.replace("\r\n", "\n");
                str_buf=str_buf.replace("\r", "\n");
                String[] sarray=str_buf.split("\n", -1);
                for(int i=0;i<sarray.length-1;i++){
                    if(sarray[i].equals("")){
                        continue;
                    }
                    datas.add(new SsidData(sarray[i], seq));
                    seq++;
                }
                str_buf=sarray[sarray.length-1];
                // Pauses 100 ms after each chunk of 4096 characters.
                Thread.sleep(100);
            }
            str_buf=str_buf.replace("\n", "");
            if(!str_buf.equals("")){
                datas.add(new SsidData(str_buf, seq));
            }

            // Flushing the writer before closing the stream makes its buffered characters reach
            // the file.
            writer.flush();
            out.close();
            in.close();
            datas.sort();
            Ssids = datas;
        } catch (final Exception e) {
            DebugLog.err("WifiConnectLoadInternationalSsids","loadLoacl()","e="+e.toString());
            Ssids = null;
        }
    }

    /**
     * One list line: text before the first tab is the SSID, the rest is Param (empty with no tab),
     * and seq is the line's position.
     */
    static class SsidData {

        String Ssid;
        String Param;
        int seq;

        SsidData(final String str, final int seq) {
            final int pos = str.indexOf('\t');
            if (pos >= 0) {
                Ssid = str.substring(0, pos);
                Param = str.substring(pos + 1);
            } else {
                Ssid = str;
                Param = "";
            }
            this.seq = seq;
        }
    }

    /**
     * Stays unsorted until sort() is called, and search relies on that order.
     */
    public static class SsidDatas extends ArrayList {
        private static final long serialVersionUID = 1L;

        /**
         * Returns the entry's line position, lower meaning earlier in the list, or -1 when the
         * SSID is absent.
         */
        public int searchPriolity(final String ssid) {
            final SsidData d = search(ssid);
            if (d == null) {
                return -1;
            }
            return d.seq;
        }

        final SsidData search(final String ssid) {
            final int i = searchIndex(ssid);
            if (i < 0) {
                return null;
            }
            return (SsidData) get(i);
        }

        // binary search by SSID only; the list has to be sorted first
        private int searchIndex(final String ssid) {
            final SsidData key = new SsidData(ssid, 0);
            // Collections.binarySearch returns a negative value when absent, and with duplicate
            // SSIDs it may return any one of them, not necessarily the lowest seq.
            return Collections.binarySearch(this, key, new SsidOnlyComparator());
        }

        final void sort() {
            Collections.sort(this, new SsidAndSeqComparator());
        }

        /**
         * Orders by SSID, then by seq, so duplicate SSIDs keep file order; seq values are
         * non-negative counters, so their difference cannot overflow.
         */
        class SsidAndSeqComparator implements Comparator {

            @Override
            public int compare(final Object obj1, final Object obj2) {
                return compare((SsidData) obj1, (SsidData) obj2);
            }

            public int compare(final SsidData data1, final SsidData data2) {
                final int compareResult = data1.Ssid.compareTo(data2.Ssid);
                if (compareResult == 0) {
                    return data1.seq - data2.seq;
                }
                return compareResult;
            }
        }

        /**
         * Ignores seq, so a probe built with seq 0 matches an entry of any seq.
         */
        class SsidOnlyComparator implements Comparator {

            @Override
            public int compare(final Object obj1, final Object obj2) {
                return compare((SsidData) obj1, (SsidData) obj2);
            }

            public int compare(final SsidData data1, final SsidData data2) {
                return data1.Ssid.compareTo(data2.Ssid);
            }
        }
    }
}
