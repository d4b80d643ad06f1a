/*
 * Shows the splash layout and, two seconds into each uninterrupted resume, opens MainActivity and
 * finishes. onResume posts the launch to a main-looper Handler, and onPause empties that Handler's
 * queue.
 */
package com.selvovo.app.master.ui.storage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.selvovo.app.master.R;
import com.selvovo.app.master.ui.main.MainActivity;

public final class SplashActivity extends AppCompatActivity {
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.splash_activity);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Runs on the main thread 2000 ms after each resume (a pause cancels it), then finishes so
        // back navigation skips the splash.
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
            }
        }, 2000L);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The null token removes every pending callback and message on this Handler, so the next
        // resume restarts the full 2000 ms wait.
        handler.removeCallbacksAndMessages(null);
    }
}
