/*
 * Base activity that stores itself in a static field on create and on every resume, so shared code
 * can reach the most recently created or resumed activity.
 */
package com.mellavex.avlapp;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
    public static Activity currentForegroundActivity;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentForegroundActivity = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentForegroundActivity = this;
    }
}
