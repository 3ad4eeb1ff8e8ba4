/*
 * Inflates the toolbar layout, sets the subscription title and finishes on the back arrow;
 * onCreate does nothing more.
 */
package com.sollatro.vpn.InAppSub;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sollatro.vpn.R;

/**
 * Shows only its title and a back arrow that closes it.
 */
public class Subscriptions extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_toolbar);

        // Lookups only work after setContentView; an id absent from the layout gives null, and the
        // next call on it throws.
        TextView activity_name = findViewById(R.id.activity_name);
        activity_name.setText(R.string.subscription);
        findViewById(R.id.finish_activity).setOnClickListener(v -> finish());
    }
}
