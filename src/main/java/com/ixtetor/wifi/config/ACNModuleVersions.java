/*
 * Tracks two sets of version numbers for four modules: the config DB, phonebook, roaming DB and
 * roaming SDK. Stored versions live in the private "ModuleVersions" preferences file as dotted
 * strings; the setters write them with Version.toString and the getters read them back with
 * Version.parseVersion. Built-in versions are static, so all instances share them. The config DB
 * one comes from the package version code on first construction. The others can be filled from an
 * XML parser by loadModuleVersions, or else they are fetched lazily from the ACNConfigDb singleton
 * on first request.
 */
package com.ixtetor.wifi.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.ixtetor.wifi.database.ACNConfigDb;
import com.ixtetor.wifi.utility.ACNLog;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ACNModuleVersions extends ACNConfigFile {

    private static final String KEY_CONFIG_DB_VERSION = "ConfigDbVersion";
    private static final String KEY_PHONEBOOK_VERSION = "PhoneBookVersion";
    private static final String KEY_ROAMING_DB_VERSION = "RoamingDbVersion";
    private static final String KEY_ROAMING_SDK_VERSION = "RoamingSdkVersion";

    private static final String tag = ACNModuleVersions.class.getSimpleName();

    /**
     * Shared across instances and null until the constructor, the XML loader or the matching lazy
     * getter sets it.
     */
    private static Version BUILTIN_CONFIG_DB_VERSION;
    private static Version BUILTIN_PHONEBOOK_VERSION;
    private static Version BUILTIN_ROAMING_DB_VERSION;
    private static Version BUILTIN_ROAMING_SDK_VERSION;

    public ACNModuleVersions(Context context) {
        super(context, "ModuleVersions");
        // This runs only while the field is still null, so a value already loaded from XML is
        // kept. Example: versionCode 42 gives built-in version 42.0.
        if (BUILTIN_CONFIG_DB_VERSION == null) {
            BUILTIN_CONFIG_DB_VERSION = new Version(getPackageVersionCode(context), 0);
        }
    }

    /**
     * Returns 0 when the package lookup fails, which makes the built-in config DB version 0.0.
     */
    private int getPackageVersionCode(Context context) {
        int versionCode = 0;
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (packageInfo != null) {
                ACNLog.i(tag, "PackageVersionCode:" + packageInfo.versionCode);
                versionCode = packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            ACNLog.e(tag, "getPackageVersionCode" + e);
        }
        return versionCode;

    }

    /**
     * Walks the parser to the end of the document. For each <string> element it reads the first
     * attribute as the key and the element text as a version, then assigns that version to the
     * matching built-in field; unknown keys are ignored.
     */
    private void loadModuleVersions(XmlPullParser parser) {
        if (parser == null) {
            ACNLog.e(tag, "null xmlParser");
            return;
        }
        try {
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                eventType = parser.getEventType();
                if (eventType == XmlPullParser.START_TAG) {
                    String elemName = parser.getName();
                    if ("string".equals(elemName)) {
                        String name = parser.getAttributeValue(0);
                        // nextText leaves the parser on the element's END_TAG, and the next() at
                        // the bottom of the loop moves past it. Malformed text throws
                        // VersionFormatException, which the catches below do not handle.
                        Version version = Version.parseVersion(parser.nextText());

                        if (KEY_CONFIG_DB_VERSION.equals(name)) {
                            BUILTIN_CONFIG_DB_VERSION = version;
                        } else if (KEY_PHONEBOOK_VERSION.equals(name)) {
                            BUILTIN_PHONEBOOK_VERSION = version;
                        } else if (KEY_ROAMING_DB_VERSION.equals(name)) {
                            BUILTIN_ROAMING_DB_VERSION = version;
                        } else if (KEY_ROAMING_SDK_VERSION.equals(name)) {
                            BUILTIN_ROAMING_SDK_VERSION = version;
                        }
                    }
                }

                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            ACNLog.e(tag, "module version PullParser" + e);
        } catch (IOException e) {
            ACNLog.e(tag, "read module version:" + e);
        }
    }

    public Version getBuiltinConfigDbVersion() {
        return BUILTIN_CONFIG_DB_VERSION;
    }

    public Version getBuiltinPhonebookVersion() {
        // Filled once from ACNConfigDb and then cached for all instances.
        if (BUILTIN_PHONEBOOK_VERSION == null) {
            BUILTIN_PHONEBOOK_VERSION = ACNConfigDb.getInstance().getPhoneBookVersion();
        }
        return BUILTIN_PHONEBOOK_VERSION;
    }

    public Version getBuiltinRoamingDbVersion() {
        if (BUILTIN_ROAMING_DB_VERSION == null) {
            BUILTIN_ROAMING_DB_VERSION = ACNConfigDb.getInstance().getRoamingDbVersion();
        }
        return BUILTIN_ROAMING_DB_VERSION;
    }

    public Version getBuiltinRoamingSdkVersion() {
        if (BUILTIN_ROAMING_SDK_VERSION == null) {
            BUILTIN_ROAMING_SDK_VERSION = ACNConfigDb.getInstance().getRoamingSDKVersion();
        }
        return BUILTIN_ROAMING_SDK_VERSION;
    }

    public Version getConfigDbVersion() {
        String versionString = super.getValue(KEY_CONFIG_DB_VERSION);
        // With nothing stored, the config DB counts as version 0.1; a stored malformed string
        // throws VersionFormatException.
        if (TextUtils.isEmpty(versionString)) {
            return new Version(0, 1);
        }
        return Version.parseVersion(versionString);
    }

    public Version getPhoneBookVersion() {
        String versionString = super.getValue(KEY_PHONEBOOK_VERSION);
        if (TextUtils.isEmpty(versionString)) {
            return new Version(0, 1);
        }
        return Version.parseVersion(versionString);
    }

    public Version getRoamingDbVersion() {
        String versionString = super.getValue(KEY_ROAMING_DB_VERSION);
        if (TextUtils.isEmpty(versionString)) {
            return new Version(0, 1);
        }
        return Version.parseVersion(versionString);
    }

    public Version getRoamingSdkVersion() {
        String versionString = super.getValue(KEY_ROAMING_SDK_VERSION);
        // Unlike the other three getters, a missing roaming SDK entry falls back to the built-in
        // version instead of 0.1.
        if (TextUtils.isEmpty(versionString)) {
            return getBuiltinRoamingSdkVersion();
        }
        return Version.parseVersion(versionString);
    }

    /**
     * Stores the dotted form, so 2.1.5 comes back from getConfigDbVersion as the same three-field
     * version. A null argument throws NullPointerException on toString.
     */
    public void setConfigDbVersion(Version version) {

        super.setValue(KEY_CONFIG_DB_VERSION, version.toString());
    }

    public void setPhoneBookVersion(Version version) {

        super.setValue(KEY_PHONEBOOK_VERSION, version.toString());
    }

    public void setRoamingDbVersion(Version version) {

        super.setValue(KEY_ROAMING_DB_VERSION, version.toString());
    }

    public void setRoamingSdkVersion(Version version) {
        super.setValue(KEY_ROAMING_SDK_VERSION, version.toString());
    }
}
