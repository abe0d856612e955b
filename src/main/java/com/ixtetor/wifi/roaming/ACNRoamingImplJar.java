/*
 * Extracts a raw app resource to a given file path at most once per app version code. init stores
 * the context and reads the installed version code, then copyJarIfNeed compares it with the code
 * recorded in a config file. It extracts only when the recorded code is lower, then records the
 * new code. init must run first because copyJarIfNeed relies on the fields it sets.
 */
package com.ixtetor.wifi.roaming;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.ixtetor.wifi.config.ACNConfigFile;
import com.ixtetor.wifi.utility.ACNLog;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ACNRoamingImplJar {
    private static final String TAG = ACNRoamingImplJar.class.getSimpleName();

    private Context mContext;
    private int mAppVersionCode;

    private static final String ROAMINGIMPL_JAR_VERSION_LOCAL = "roamingimpl.jar.version.local";
    private static final String KEY_ROAMINGIMPL_VERSION_CODE = "RoamingImplVersionCode";

    /**
     * The raw resource name comes from the target file name minus its last extension, e.g.
     * "/data/x/roamingimpl.jar" looks up raw resource "roamingimpl".
     */
    private void copyJarIfNeed(String jarPath) throws IOException {
        Log.d(TAG, "checking:" + jarPath);

        ACNConfigFile config = new ACNConfigFile(mContext, ROAMINGIMPL_JAR_VERSION_LOCAL);

        // The default of -1 means that with no stored record the copy runs for any version code of
        // 0 or more.
        int localCode = config.getIntValue(KEY_ROAMINGIMPL_VERSION_CODE, -1);

        // An equal or higher stored code skips the copy, so reinstalling the same version does not
        // extract again.
        if (localCode >= mAppVersionCode) {
            Log.d(TAG, "jar is new,do not need replace.");
        } else {
            // Remove any old copy and make sure the folder exists.
            File file = new File(jarPath);

            if (file.exists()) {
                file.delete();
            }

            File folder = file.getParentFile();

            // This IOException propagates to init, which then returns 1000.
            if (!folder.exists() && !folder.mkdirs()) {
                throw new IOException("Failed to make  directory");
            }

            // Extract the file name from absolute path.
            String name = file.getName();

            if (TextUtils.isEmpty(name)) {
                Log.e(TAG, "empty file name");
            } else {
                Log.d(TAG, "try to copy or replace " + name);

                // Only the last extension is removed: "a.b.jar" becomes "a.b", and a name without
                // a dot is used unchanged.
                int end = name.lastIndexOf(".");

                if (end != -1) {
                    name = name.substring(0, end);
                }

                String packageName = mContext.getPackageName();
                Resources r = mContext.getResources();
                // getIdentifier returns 0 when no such raw resource exists; openRawResource then
                // throws, and init turns that into 1000.
                int id = r.getIdentifier(name, "raw", packageName);

                InputStream in = mContext.getResources().openRawResource(id);
                FileOutputStream out = new FileOutputStream(file.getAbsolutePath());
                byte[] buf = new byte[8192];
                int ret_read = 0;

                // read returns -1 at end of stream, which ends the loop.
                while ((ret_read = in.read(buf)) > 0) {
                    out.write(buf, 0, ret_read);
                }

                IOUtils.closeQuietly(out);
                IOUtils.closeQuietly(in);

                // The version is recorded only after the whole copy finished, so a failed copy is
                // retried on the next init.
                config.setIntValue(KEY_ROAMINGIMPL_VERSION_CODE, mAppVersionCode);
                Log.d(TAG, "finished copy or replace " + file.getName());
            }
        }
    }

	/**
	 * Returns 0 on success, IxtetorWifiRoaming.ERR_FAILED when the app's own package info cannot
	 * be read, and 1000 for any other exception, including I/O and missing-resource failures.
	 */
	public int init(Context context, String jarPath) {
        int res = 0;

        Log.d(TAG, "Init");

        try {
            mContext = context;

            PackageManager pm = mContext.getPackageManager();

            try {
                mAppVersionCode = pm.getPackageInfo(mContext.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e1) {
                ACNLog.e(TAG, "get app version code error");
                return IxtetorWifiRoaming.ERR_FAILED;
            }

            copyJarIfNeed(jarPath);
        }
        catch (Exception e) {
            Log.d(TAG, "Failed to init  with error: " + e);
            res = 1000;
        }

        return res;
    }
}
