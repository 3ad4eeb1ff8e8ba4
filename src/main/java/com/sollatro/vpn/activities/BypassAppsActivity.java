/*
 * Inflates the app-list layout, titles it with the bypass-apps string and finishes on the back
 * arrow; nothing else is set up.
 */
package com.sollatro.vpn.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sollatro.vpn.R;

/**
 * Shows only its title and a back arrow that closes it.
 */
public class BypassAppsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applist);

        // Both ids must exist in activity_applist, because a missing one makes findViewById return
        // null and the next call throw.
        TextView activity_name = findViewById(R.id.activity_name);
        activity_name.setText(R.string.bypass_apps);
        findViewById(R.id.finish_activity).setOnClickListener(v -> finish());
    }
}
