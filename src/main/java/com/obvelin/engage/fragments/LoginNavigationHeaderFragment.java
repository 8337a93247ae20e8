/*
 * Builds the navigation drawer header, with a sign-in layout when Engage login is enabled and a
 * plain one otherwise. With login on, initializeUserUI finds the views. If the config has an API
 * URL and a non-negative channel ID, it points favorites, sign-in and the user image at
 * LoginActivity, and sign-out ends the session through LoginActivity.SignOut. updateUserUI runs on
 * each onResume and switches between the signed-in and signed-out look from the cached user, so
 * coming back from LoginActivity refreshes the header.
 */
package com.obvelin.engage.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.obvelin.engage.activities.LoginActivity;
import com.obvelin.engage.models.User;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.helpers.CacheHelper;
import com.obvelin.tv.utils.Constants;
import com.obvelin.tv.utils.Utils;
import com.squareup.picasso.Picasso;

public class LoginNavigationHeaderFragment extends Fragment {
    View mainLayout;
    /**
     * Stays false unless the config says otherwise, and decides which layout is inflated.
     */
    boolean hasLogin = false;
    protected ImageView userImage;
    protected TextView userName;
    protected View signInButton;
    protected View loginButtons;
    protected View userImageGroup;
    protected View userControlsGroup;
    protected View signOutButton;
    protected View favoriteListButton;
    User mUser;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(MyApp.InitializeConfigs() != null && MyApp.InitializeConfigs().EngageConfigs != null)
            hasLogin = MyApp.InitializeConfigs().EngageConfigs.HasLogin;
        if(hasLogin) {
            mainLayout = inflater.inflate(R.layout.navigation_sign_in, container, false);
            initializeUserUI();
        }
        else  mainLayout = inflater.inflate(R.layout.navigation_no_sign_in, container, false);

        return mainLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the sign-in layout has the views that updateUserUI touches.
        if(hasLogin)
            updateUserUI();
    }

    void initializeUserUI(){
        userImage = mainLayout.findViewById(R.id.image);
        userName = mainLayout.findViewById(R.id.name);
        signInButton = mainLayout.findViewById(R.id.sign_in);
        loginButtons = mainLayout.findViewById(R.id.login_buttons);
        userImageGroup = mainLayout.findViewById(R.id.user_image_group);
        favoriteListButton = mainLayout.findViewById(R.id.favorite_list);
        signOutButton = mainLayout.findViewById(R.id.sign_out);
        userControlsGroup = mainLayout.findViewById(R.id.user_controls_group);
        // Incomplete config hides the image group (INVISIBLE still keeps its space) and the login
        // buttons, and leaves all listeners unset. For example, ChannelID -1 hides them, while 0
        // passes.
        if(MyApp.InitializeConfigs() == null || MyApp.InitializeConfigs().EngageConfigs == null ||
                !Utils.exists(MyApp.InitializeConfigs().EngageConfigs.APIURL) ||
                MyApp.InitializeConfigs().EngageConfigs.ChannelID < 0) {
            if(userImageGroup != null) userImageGroup.setVisibility(View.INVISIBLE);
            if(loginButtons != null) loginButtons.setVisibility(View.GONE);
        } else {
            View.OnClickListener loginListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
            };
            favoriteListButton.setOnClickListener(loginListener);
            signInButton.setOnClickListener(loginListener);
            // This finds the same view as userImageGroup, so tapping the group or the image both
            // open login.
            mainLayout.findViewById(R.id.user_image_group).setOnClickListener(loginListener);
            userImage.setOnClickListener(loginListener);
            signOutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginActivity.SignOut(true);
                    // Redraws right away, because no onResume follows a sign-out inside the
                    // drawer.
                    updateUserUI();
                }
            });


        }
    }


    void updateUserUI() {
        String userString = CacheHelper.getString(Constants.USER);
        // A missing or empty cached string gives a null user, which shows the signed-out state.
        User user = (Utils.exists(userString)) ? new Gson().fromJson(userString, User.class) : null;
        mUser = user;
        if(user != null) {
            // no_image is shown while the photo loads and also if loading fails.
            Picasso.get().load(user.PhotoURL).placeholder(R.drawable.no_image).error(R.drawable.no_image).into(userImage);
            // The name field shows a fixed "logged in" text, not the user's display name.
            userName.setText(getResources().getString(R.string.loggedin));
            signInButton.setVisibility(View.GONE);
            userControlsGroup.setVisibility(View.VISIBLE);
        } else {
            userImage.setImageDrawable(getResources().getDrawable(R.drawable.user_image));
            userName.setText(getResources().getString(R.string.login));
            signInButton.setVisibility(View.VISIBLE);
            userControlsGroup.setVisibility(View.GONE);
        }
    }

}
