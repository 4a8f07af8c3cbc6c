/*
 * Base activity that applies the user's stored language before subclasses build their layouts.
 * onCreate reads the language from SharedPreferencesManager, and changeLang rewrites the resources
 * configuration when it differs from the system language.
 */
package sy.tatweer.dse.ui.activities;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.os.ConfigurationCompat;
import android.support.v7.app.AppCompatActivity;

import java.util.Locale;

import sy.tatweer.dse.data.SharedPreferencesManager;

public class ParentActivity extends AppCompatActivity {
    SharedPreferencesManager mPreferencesManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPreferencesManager = new SharedPreferencesManager(this);

        changeLang(mPreferencesManager.getLanguage());
    }

    public void changeLang(String lang) {
        Configuration conf = getResources().getConfiguration();
        // Compares against the device's system locale, not the activity's current configuration.
        String currentLang = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0).getLanguage();
        // An empty stored language is replaced by the system language and saved, so later starts
        // skip this branch.
        if (lang.equals("")) {
            mPreferencesManager.setLanguage(currentLang);
            lang = currentLang;
        }
        // For example, with system language en and stored ar, the default locale, layout direction
        // and resource locale all switch to ar; when the two match, nothing is changed.
        if (!currentLang.equals(lang)) {
            Locale myLocale = new Locale(lang);
            Locale.setDefault(myLocale);
            conf.setLayoutDirection(new Locale(lang));
            conf.setLocale(myLocale);
            getResources().updateConfiguration(conf, getResources().getDisplayMetrics());
        }
    }
}
