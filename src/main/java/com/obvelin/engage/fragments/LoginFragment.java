/*
 * Shows the login choice in the welcome flow when Engage login is enabled. onCreateView reads
 * HasLogin from the config, which stays false when the config or EngageConfigs is null. It
 * inflates the layout and hides it completely when login is off. Otherwise it wires skip and join
 * to methods of the WelcomeActivity held in MyApp.ACTIVITY.
 */
package com.obvelin.engage.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.activities.WelcomeActivity;

public class LoginFragment extends Fragment {
    View mainLayout;
    View skipButton;
    View joinButton;
    boolean hasLogin = false;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(MyApp.InitializeConfigs() != null && MyApp.InitializeConfigs().EngageConfigs != null)
            hasLogin = MyApp.InitializeConfigs().EngageConfigs.HasLogin;
        mainLayout = inflater.inflate(R.layout.fragment_login, container, false);
        // The view is still returned, only set to GONE, so the host gets an empty space.
        if(!hasLogin) mainLayout.setVisibility(View.GONE);
        else {
            skipButton = mainLayout.findViewById(R.id.skip);
            joinButton = mainLayout.findViewById(R.id.join);
            skipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Skip does nothing unless the current activity is a WelcomeActivity.
                    if(MyApp.ACTIVITY instanceof WelcomeActivity)
                        ((WelcomeActivity) MyApp.ACTIVITY).launchHomeScreen();
                }    });
            joinButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((WelcomeActivity) MyApp.ACTIVITY).launchLoginScreen();
                }
            });
        }
        return mainLayout;
    }


}
