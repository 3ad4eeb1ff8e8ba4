package com.sollatro.vpn.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings. Only the premium flag is read here; nothing in the app writes it,
 * as there is no billing: every user is unpaid.
 */
public class Prefs {

    private static final String NAME = "prefs";
    private static final String PREMIUM = "premium";

    private final SharedPreferences preferences;

    public Prefs(Context context) {
        preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * 1 means premium; 0 when unset.
     */
    public int getPremium() {
        return preferences.getInt(PREMIUM, 0);
    }
}
