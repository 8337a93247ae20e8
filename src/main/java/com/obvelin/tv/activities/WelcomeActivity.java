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
import com.obvelin.tv.models.settings.NavigationMenuItem;
import com.obvelin.tv.utils.Constants;

import java.util.List;

/**
 * First-run screen opened by the splash. It hosts LoginFragment (skip / sign in); when the Engage
 * config has no login that panel hides itself, so the screen's own start button is shown instead.
 */
public class WelcomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApp.ACTIVITY = this;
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
        // Coming back from LoginActivity makes this the current activity again, which
        // LoginFragment's skip button checks.
        MyApp.ACTIVITY = this;
    }

    /**
     * Ends the first run, so later starts go straight to the main screen, and opens MainActivity
     * on the first main-menu item the same way the splash does.
     */
    public void launchHomeScreen() {
        CacheHelper.setBoolean(Constants.FIRST_RUN, false);

        Intent intent = new Intent(this, MainActivity.class);
        AppSettings settings = MyApp.InitializeConfigs();
        List<NavigationMenuItem> menuItems = (settings != null && settings.Menus != null) ? settings.Menus.MainMenu : null;
        if (menuItems != null && menuItems.size() > 0 &&
                menuItems.get(0).Url != null && !menuItems.get(0).Url.isEmpty()) {
            intent.putExtra(Constants.BASE_FRAGMENT, menuItems.get(0).Url);
        }
        startActivity(intent);
        finish();
    }

    public void launchLoginScreen() {
        startActivity(new Intent(this, LoginActivity.class));
    }
}
