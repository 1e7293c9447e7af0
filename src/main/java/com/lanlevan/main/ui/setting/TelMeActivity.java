/*
 * Hosts one FeedFragemnt in the feedBack container and adds it only on first creation.
 */
package com.lanlevan.main.ui.setting;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.lanlevan.main.R;

public class TelMeActivity extends FragmentActivity {

    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_telme);
        fragmentManager = getSupportFragmentManager();
        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            addFragemnt();
        }
    }

    public void addFragemnt() {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        com.lanlevan.main.ui.setting.FeedFragemnt fragemntIn = new FeedFragemnt();
        fragmentTransaction.add(R.id.feedBack, fragemntIn);
        // Because the add is on the back stack, the first back press pops the fragment and leaves
        // the bare layout showing; a second press closes the activity.
        fragmentTransaction.addToBackStack("fragment1");
        // Commit runs asynchronously, so this shared static is already 2 when the fragment later
        // attaches and reads it.
        FeedFragemnt.poisition = 2;
        fragmentTransaction.commit();
    }

}
