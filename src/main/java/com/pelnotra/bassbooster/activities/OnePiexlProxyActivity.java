/*
 * Opens a 1 by 1 pixel window and checks for the recreate_mainactivity action each time it
 * resumes. When the action matches, it starts MainActivity as the root of a fresh task with a
 * fade-out transition and finishes itself. Any other action, or none, leaves it open.
 */
package com.pelnotra.bassbooster.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.pelnotra.bassbooster.utils.LogUtils;

import podmusic.player.equalizer.bassbooster.R;

public class OnePiexlProxyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupTransparentWindow();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The action is checked in onResume rather than onCreate, so it is checked again every
        // time the activity returns to the foreground.
        handleRecreateAction();
    }

    private void handleRecreateAction() {
        if (getIntent() != null) {
            String action = getIntent().getAction();
            LogUtils.d("测试--","#OnePiexlActivity#initAction#action="+action);
            if(action == null) return;
            if(action.equals("com.pelnotra.bassbooster.recreate_mainactivity")) {
                Intent intent = new Intent(this,MainActivity.class);
                // NEW_TASK together with CLEAR_TASK clears the target task before MainActivity
                // starts, so MainActivity becomes the only activity in it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                // This call must come right after startActivity so that it applies to that
                // transition.
                overridePendingTransition(R.anim.activity_none, R.anim.activity_fade_out);
                finish();
            }
        }
    }

    private void setupTransparentWindow() {
        Window window = getWindow();
        window.setGravity(51);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;
        params.height = 1;
        params.width = 1;
        window.setAttributes(params);
    }
}
