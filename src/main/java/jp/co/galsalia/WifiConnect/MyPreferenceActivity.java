/*
 * Adds one preference per login type by inflating preference_item and rewriting its item keyed
 * "template". The item gets Customize.pref_key(type) as its key, a title, and Customize.name(type)
 * as its intent data.
 */
package jp.co.galsalia.WifiConnect;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import jp.co.galsalia.WifiConnect.WLANControl.LoginType;

public class MyPreferenceActivity extends PreferenceActivity {

	/**
	 * Renaming the key matters: after one call, the inflated item no longer has the key
	 * "template", so the next call's findPreference reaches the newly inflated copy.
	 */
	protected void addPreference(LoginType type){
		addPreferencesFromResource(R.xml.preference_item);
		// xmlファイルで「template」と入力されている項目を書き換える
    	Preference pf_modify = findPreference("template");
        // If the item is missing or has no intent, it stays as inflated, still keyed "template".
        if(pf_modify != null) {
            Intent it_modify = pf_modify.getIntent();
            if( it_modify != null ){
            	String key = Customize.pref_key(type);
            	String text = Customize.name(type);
            	pf_modify.setKey(key);
            	pf_modify.setTitle(text);
            	it_modify.setData(Uri.parse(text));
            }
        }
	}

	/**
	 * Same as the one-argument form, except that the title is the given text while the intent data
	 * is still the type's name.
	 */
	protected void addPreference(LoginType type, String text){
		addPreferencesFromResource(R.xml.preference_item);
		// xmlファイルで「template」と入力されている項目を書き換える
    	Preference pf_modify = findPreference("template");
        if(pf_modify != null) {
            Intent it_modify = pf_modify.getIntent();
            if( it_modify != null ){
            	String key = Customize.pref_key(type);
            	String data = Customize.name(type);
            	pf_modify.setKey(key);
            	pf_modify.setTitle(text);
            	it_modify.setData(Uri.parse(data));
            }
        }
	}

	/**
	 * As the two-argument form, plus a summary.
	 */
	protected void addPreference(LoginType type, String text, String summary){
		addPreferencesFromResource(R.xml.preference_item);
		// xmlファイルで「template」と入力されている項目を書き換える
    	Preference pf_modify = findPreference("template");
        if(pf_modify != null) {
            Intent it_modify = pf_modify.getIntent();
            if( it_modify != null ){
           		String key = Customize.pref_key(type);
        		String data = Customize.name(type);
            	pf_modify.setKey(key);
            	pf_modify.setTitle(text);
            	pf_modify.setSummary(summary);
           		it_modify.setData(Uri.parse(data));
            }
        }
	}

	protected void addProviderPreferences(){
		// Adds three items in the order UQ, WI2, AU, each from its own inflation.
		addPreference(LoginType.UQ);
		addPreference(LoginType.WI2);
		addPreference(LoginType.AU);
	}
}
