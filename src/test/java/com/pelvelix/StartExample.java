package com.pelvelix;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.pelvelix.dddd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start example (not part of the default test run): starts the API server stand-in,
 * lets Robolectric create AppContext and launch the manifest's MAIN/LAUNCHER activity, runs the
 * main looper and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() {
        System.out.println("API server stand-in: " + AppTestSupport.server().baseUrl());
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = AppTestSupport.launch(launch);
        System.out.println("Activity: " + activity.getClass().getName());
        System.out.println("Visible texts: " + AppTestSupport.visibleTexts(activity.getWindow().getDecorView()));
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        System.out.println("Pages: " + pager.getAdapter().getCount() + ", showing page " + (pager.getCurrentItem() + 1));
    }
}
