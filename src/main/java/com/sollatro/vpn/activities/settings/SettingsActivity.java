/*
 * Presents a settings menu of rows that each open another screen, with the premium row's look
 * chosen from the Prefs premium flag when the activity is created. Bypass apps and speed test are
 * gated: the flag is read again at each click, and any value other than 1 sends the user to
 * Subscriptions instead. VPN settings and data usage open system screens that a device may lack,
 * so each one checks for or catches that case, while FAQ and About open this app's own activities.
 */
package com.sollatro.vpn.activities.settings;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.sollatro.vpn.InAppSub.Subscriptions;
import com.sollatro.vpn.R;
import com.sollatro.vpn.activities.BypassAppsActivity;
import com.sollatro.vpn.activities.SpeedTestActivity;
import com.sollatro.vpn.activities.about.AboutActivity;
import com.sollatro.vpn.activities.faq.Faq;
import com.sollatro.vpn.utils.Prefs;

public class SettingsActivity extends AppCompatActivity {

    private LinearLayout vpnSettings, premium, dataUsage, aboutUs, faq, byPass, speedTest;
    TextView activity_name, active, pro;
    ImageView backToActivity, iv_next;
    Prefs prefs;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);


        vpnSettings = findViewById(R.id.vpn_settings_ll);
        premium = findViewById(R.id.premium_ll);
        dataUsage = findViewById(R.id.data_usage_ll);
        aboutUs = findViewById(R.id.about_ll);
        faq = findViewById(R.id.faq_ll);
        byPass = findViewById(R.id.bypass_apps_ll);
        speedTest = findViewById(R.id.speed_test_ll);
        active = findViewById(R.id.tv_active);
        pro = findViewById(R.id.tv_pro);
        iv_next = findViewById(R.id.iv_next_arrow);
        backToActivity = findViewById(R.id.finish_activity);
        activity_name = findViewById(R.id.activity_name);

        // Prefs supplies the premium flag; getPremium() == 1 is the only value this class treats
        // as premium.
        prefs = new Prefs(this);
        activity_name.setText(R.string.settings);

        backToActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // Evaluated once in onCreate, and nothing else in this class updates these three views.
        // Premium hides the arrow and shows the active label; otherwise the arrow shows and the
        // label is hidden.
        if (prefs.getPremium() == 1) {
            iv_next.setVisibility(View.GONE);
            active.setVisibility(View.VISIBLE);
            pro.setText(this.getApplicationContext().getString(R.string.try_premium));
        } else {
            iv_next.setVisibility(View.VISIBLE);
            active.setVisibility(View.GONE);
            pro.setText(this.getApplicationContext().getString(R.string.menu_premium));
        }

        byPass.setOnClickListener(v -> {
            try {
                // The flag is read at click time rather than cached, so a change made while this
                // screen is open still takes effect here.
                if (!(prefs.getPremium() == 1)) {
                    startActivity(new Intent(SettingsActivity.this, Subscriptions.class));
                } else {
                    startActivity(new Intent(getApplicationContext(), BypassAppsActivity.class));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        speedTest.setOnClickListener(v -> {
            try {
                if (!(prefs.getPremium() == 1)) {
                    startActivity(new Intent(SettingsActivity.this, Subscriptions.class));
                } else {
                    startActivity(new Intent(getApplicationContext(), SpeedTestActivity.class));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });


        premium.setOnClickListener(v -> {
            try {
                if (prefs.getPremium() == 1) {
                    // Premium users only get a toast here; everyone else is sent to Subscriptions.
                    Toast.makeText(SettingsActivity.this, this.getApplicationContext().getString(R.string.premium_msg), Toast.LENGTH_LONG)
                            .show();
                } else {
                    startActivity(new Intent(SettingsActivity.this, Subscriptions.class));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        vpnSettings.setOnClickListener(v -> {
            try {
                // Action string for the system VPN settings screen, which a device may not
                // provide.
                final Intent intent = new Intent("android.net.vpn.SETTINGS");
                // resolveActivity returns null when no activity handles the action, so the missing
                // screen is logged instead of letting startActivity throw
                // ActivityNotFoundException.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    Log.w("Error", intent + " not available");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        faq.setOnClickListener(v -> {
            try {
                startActivity(new Intent(getApplicationContext(), Faq.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        aboutUs.setOnClickListener(v -> {
            try {
                startActivity(new Intent(getApplicationContext(), AboutActivity.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        dataUsage.setOnClickListener(v -> {
            try {
                final Intent intent = new Intent(Intent.ACTION_MAIN);
                // Names the system Settings data-usage activity explicitly; if a device has no
                // such component, startActivity throws ActivityNotFoundException and the catch
                // below shows a short toast.
                intent.setComponent(new ComponentName(
                        "com.android.settings",
                        "com.android.settings.Settings$DataUsageSummaryActivity"));
                // NEW_TASK starts the settings screen in its own task; CLEAR_TOP reuses an
                // existing instance there by clearing the activities above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getApplicationContext(), "Cannot " + getApplicationContext().getString(R.string.activity_main_menu_stats), Toast.LENGTH_SHORT).show();
            }
        });

    }
}
