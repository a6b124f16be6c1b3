/*
 * Shows one launcher or guide image at the exact width and height given in the arguments. Only the
 * last page (position equal to count - 1) shows an enter button, and only while the is_first_login
 * preference is true; any other page hides it. The button starts the login screen with a slide-in
 * transition and finishes the host activity.
 */
package com.pelvelix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.pelvelix.activity.LoginActivity;
import com.pelvelix.dddd.R;

/**
 * One launcher or guide page. The last guide page offers the way on to the login screen.
 */
public class LauncherImageFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_launcher_image, container, false);
        Bundle bundle = getArguments();
        int imgId = bundle.getInt("imgId");
        int width = bundle.getInt("width");
        int height = bundle.getInt("height");
        int position = bundle.getInt("position");
        int count = bundle.getInt("count");

        ImageView imageView = (ImageView) rootView.findViewById(R.id.launcher_img);
        // The image view's layout params are overwritten so the image takes the size passed by the
        // host, not the size the layout declares.
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = width;
        params.height = height;
        imageView.setLayoutParams(params);
        imageView.setImageResource(imgId);

        // The guide pages are shown only while is_first_login is true (LauncherActivity); the
        // single launcher image moves on by itself.
        boolean isFirstLogin = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("is_first_login", true);
        Button enterBtn = (Button) rootView.findViewById(R.id.btn_enter);
        // position is zero-based: with count 3 only position 2 shows the button, and a missing
        // preference counts as true.
        if (isFirstLogin && position == count - 1) {
            enterBtn.setVisibility(View.VISIBLE);
            enterBtn.setOnClickListener(this);
        } else {
            enterBtn.setVisibility(View.GONE);
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_enter) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
            // overridePendingTransition must follow startActivity to apply to that transition;
            // finish removes the guide so back does not return to it.
            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            getActivity().finish();
        }
    }
}
