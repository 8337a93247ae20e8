package com.obvelin.tv.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.obvelin.engage.activities.LoginActivity;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.helpers.CacheHelper;
import com.obvelin.tv.models.settings.AppSettings;
import com.obvelin.tv.utils.Constants;

/**
 * First-run screen opened by the splash. It hosts LoginFragment (skip / sign in); when the Engage
 * config has no login that panel hides itself, so the screen's own start button is shown instead.
 */
public class WelcomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        AppSettings settings = MyApp.InitializeConfigs();
        boolean hasLogin = settings != null && settings.EngageConfigs != null && settings.EngageConfigs.HasLogin;

        View startButton = findViewById(R.id.welcome_start);
        startButton.setVisibility(hasLogin ? View.GONE : View.VISIBLE);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchHomeScreen();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // LoginFragment's skip button checks that this is the current activity, also after
        // coming back from LoginActivity.
        MyApp.ACTIVITY = this;
    }

    /**
     * Ends the first run and opens MainActivity.
     */
    public void launchHomeScreen() {
        CacheHelper.setBoolean(Constants.FIRST_RUN, false);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    public void launchLoginScreen() {
        startActivity(new Intent(this, LoginActivity.class));
    }
}
