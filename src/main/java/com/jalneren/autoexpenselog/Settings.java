package com.jalneren.autoexpenselog;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The user's settings: the currency symbol and the units that new vehicles start from. They are
 * kept in the default preferences, the units as integer strings, which is how Utilities reads
 * them.
 */
public class Settings extends PreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
