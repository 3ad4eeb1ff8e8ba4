/*
 * Inflates the about layout, titles it from the about_us string and finishes when the back arrow
 * is tapped.
 */
package com.sollatro.vpn.activities.about;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sollatro.vpn.R;

/**
 * Shows only its title and a back arrow that closes it.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before the findViewById calls, which search only the content inflated
        // here.
        setContentView(R.layout.activity_about);

        TextView activity_name = findViewById(R.id.activity_name);
        activity_name.setText(R.string.about_us);
        findViewById(R.id.finish_activity).setOnClickListener(v -> finish());
    }
}
