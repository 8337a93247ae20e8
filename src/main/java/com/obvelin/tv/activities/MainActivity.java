/*
 * Main screen on BaseMainActivity with a light status bar and the toolbar as action bar. It locks
 * portrait orientation on phones and landscape on tablets and TVs. After the base setup, it turns
 * hideNavigationIfNotMain off.
 */
package com.obvelin.tv.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.obvelin.tv.R;
import com.obvelin.tv.utils.Utils;

public class MainActivity extends BaseMainActivity {
    @Override
    protected void animateSearchBar(boolean hide) { }

    @Override
    public void setupStatusBar() {
        Utils.setLightStatusBar(getWindow().getDecorView(), this);
        setSupportActionBar(toolbar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!getResources().getBoolean(R.bool.isTablet) && !getResources().getBoolean(R.bool.isTV))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        hideNavigationIfNotMain = false;
    }
}
