/*
 * Shows a fixed list of ten question-and-answer pairs in a RecyclerView under a header whose title
 * is set to the FAQ string. onCreate binds the header views, then dataIn fills versionsList from
 * string resources and setRecyclerView hands that list to a versionsAdapter, so the two calls must
 * run in that order. The back arrow and the system back action both close the screen.
 */
package com.sollatro.vpn.activities.faq;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.sollatro.vpn.R;

import java.util.ArrayList;
import java.util.List;

public class Faq extends AppCompatActivity {

    //Variables
    TextView activity_name;
    ImageView backToActivity;
    RecyclerView recyclerView;
    /**
     * Built by dataIn and handed to the adapter; it stays null until onCreate runs dataIn.
     */
    List<Versions> versionsList;

    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);


        activity_name = findViewById(R.id.activity_name);
        backToActivity = findViewById(R.id.finish_activity);

        activity_name.setText(R.string.faq);

        backToActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recyclerView = findViewById(R.id.recyclerView);

        // dataIn must come before setRecyclerView, because the adapter is constructed from
        // versionsList and would otherwise receive null.
        dataIn();
        setRecyclerView();

    }

    private void dataIn() {

        versionsList = new ArrayList<>();

        // Each entry pairs q_N with a_N; the order of these adds is the order in the list, and the
        // strings resolve through the application context's resources.
        versionsList.add(new Versions(getApplicationContext().getString(R.string.q_one), getApplicationContext().getString(R.string.a_one)));
        versionsList.add(new Versions(getApplicationContext().getString(R.string.q_two), getApplicationContext().getString(R.string.a_two)));
        versionsList.add(new Versions(getApplicationContext().getString(R.string.q_three), getApplicationContext().getString(R.string.a_three)));
        versionsList.add(new Versions(getApplicationContext().getString(R.string.q_four), getApplicationContext().getString(R.string.a_four)));
        versionsList.add(new Versions(getApplicationContext().getString(R.string.q_five), getApplicationContext().getString(R.string.a_five)));
        versionsList.add(new Versions(getApplicationContext().getString(R.string.q_six), getApplicationContext().getString(R.string.a_six)));
        versionsList.add(new Versions(getApplicationContext().getString(R.string.q_seven), getApplicationContext().getString(R.string.a_seven)));
        versionsList.add(new Versions(getApplicationContext().getString(R.string.q_eight), getApplicationContext().getString(R.string.a_eight)));
        versionsList.add(new Versions(getApplicationContext().getString(R.string.q_nine), getApplicationContext().getString(R.string.a_nine)));
        versionsList.add(new Versions(getApplicationContext().getString(R.string.q_ten), getApplicationContext().getString(R.string.a_ten)));

    }

    private void setRecyclerView() {

        versionsAdapter versionsAdapter = new versionsAdapter(versionsList);
        recyclerView.setAdapter(versionsAdapter);
        // Declares that changes to the items will not alter the RecyclerView's own size, which
        // lets it skip full relayouts.
        recyclerView.setHasFixedSize(true);

    }

}
