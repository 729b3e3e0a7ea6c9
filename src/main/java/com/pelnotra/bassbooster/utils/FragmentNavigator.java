/*
 * Opens screens from static helpers that need no caller-held activity. The two track helpers find
 * the resumed activity through ActivityHelper, build a BulkTrackFragment through FragmentFactory
 * with a positional argument array, and add it over the main container on the back stack. The two
 * marquee helpers fill a MarqueeConfig with the app's colors and icons, apply it, and only then
 * launch the marquee settings screen, so the config is already in effect when that screen starts.
 */
package com.pelnotra.bassbooster.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenvaro.marquee.config.MarqueeConfig;
import com.fenvaro.marquee.ui.MarqueeSettings2Activity;
import com.pelnotra.bassbooster.fragments.front.BulkTrackFragment;
import com.pelnotra.bassbooster.fragments.front.SelectTrackFragment;
import com.pelnotra.bassbooster.helpers.FragmentFactory;

import java.util.List;

import podmusic.player.equalizer.bassbooster.R;

public class FragmentNavigator {

    public static void showBulkTrackFragment(List<?> bulkTracks, int position, String type) {
        if (bulkTracks == null) {
            return;
        }
        // The cast throws ClassCastException if the resumed activity is not an AppCompatActivity;
        // a null result from the lookup just ends the call.
        AppCompatActivity appCompatActivity = (AppCompatActivity) ActivityHelper.getCurrentActivity();
        if (appCompatActivity == null) {
            return;
        }
        FragmentManager supportFragmentManager = appCompatActivity.getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        // The array holds bulkTracks, position and type in that order, and the trailing 3 is the
        // argument count given to the factory.
        transaction.add(R.id.main_fragment, FragmentFactory.createFragment(supportFragmentManager,
                BulkTrackFragment.class.getSimpleName(), new Object[]{bulkTracks, position, type}, 3), BulkTrackFragment.class.getSimpleName());
        // The back stack entry is named after SelectTrackFragment, so popping by that name removes
        // this added fragment.
        transaction.addToBackStack(SelectTrackFragment.class.getSimpleName());
        // commitAllowingStateLoss does not throw if the activity already saved its state, but the
        // transaction may then be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Same as showBulkTrackFragment, but it also passes tryRestore and playlistId to the fragment.
     */
    public static void showBulkTrackFragmentWithExtras(List<?> bulkTracks, int position, String type, boolean tryRestore, long playlistId) {
        if (bulkTracks == null) {
            return;
        }
        AppCompatActivity appCompatActivity = (AppCompatActivity) ActivityHelper.getCurrentActivity();
        if (appCompatActivity == null) {
            return;
        }
        FragmentManager supportFragmentManager = appCompatActivity.getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        // Five positional arguments here: bulkTracks, position, type, tryRestore, playlistId, and
        // the count 5 matches them.
        transaction.add(R.id.main_fragment, FragmentFactory.createFragment(supportFragmentManager,
                BulkTrackFragment.class.getSimpleName(), new Object[] {bulkTracks, position, type, tryRestore, playlistId}, 5), BulkTrackFragment.class.getSimpleName());
        transaction.addToBackStack(SelectTrackFragment.class.getSimpleName());
        transaction.commitAllowingStateLoss();
    }

    public static void openMarqueeSettings(Activity activity){
        // The single-argument getColor resolves colors without a theme.
        int primaryColor = activity.getResources().getColor(R.color.colorPrimary);
        int mainColor = activity.getResources().getColor(R.color.colorAccent);

        // The gray_light color serves as both title and subtitle color, and empty_directory_hint
        // as the hint color.
        int black = activity.getResources().getColor(R.color.gray_light);
        int mBlue = activity.getResources().getColor(R.color.empty_directory_hint);
        LogUtils.d("测试--", "#KeepToActivityUtils#navigateToLights " + "colorPrimary="+primaryColor + "colorAccent=" + mainColor);
        MarqueeConfig pArgs = new MarqueeConfig();
        pArgs.setSwitchOnIcon(R.drawable.eq_button06_on);
        pArgs.setSwitchOffIcon(R.drawable.eq_button06);
        pArgs.setTitleColor(black);
        pArgs.setHintColor(mBlue);
        pArgs.setSubtitleColor(black);
        pArgs.setAccentColor(mainColor);
        pArgs.setSeekBarColor(mainColor);
        pArgs.setSwitchColor(mainColor);
        pArgs.setBackgroundColor(primaryColor);
        pArgs.setShowTitleBar(true);
        pArgs.setShowSwitch(true);
        pArgs.setShowPreview(true);
        // apply is called before the intent is built so the settings screen reads the finished
        // configuration.
        pArgs.apply();

        Intent intent = new Intent(activity, MarqueeSettings2Activity.class);
        // The result comes back to this activity's onActivityResult with request code 1022.
        activity.startActivityForResult(intent, 1022);
    }

    /**
     * Builds the same configuration as the Activity overload, but starts the screen with
     * startActivity, so no result is returned to the caller.
     */
    public static void openMarqueeSettings(Context context){
        int primaryColor = context.getResources().getColor(R.color.colorPrimary);
        int mainColor = context.getResources().getColor(R.color.colorAccent);

        int black = context.getResources().getColor(R.color.gray_light);
        int mBlue = context.getResources().getColor(R.color.empty_directory_hint);
        LogUtils.d("测试--", "#KeepToActivityUtils#navigateToLights " + "colorPrimary="+primaryColor + "colorAccent=" + mainColor);
        MarqueeConfig pArgs = new MarqueeConfig();
        pArgs.setSwitchOnIcon(R.drawable.eq_button06_on);
        pArgs.setSwitchOffIcon(R.drawable.eq_button06);
        pArgs.setTitleColor(black);
        pArgs.setHintColor(mBlue);
        pArgs.setSubtitleColor(black);
        pArgs.setAccentColor(mainColor);
        pArgs.setSeekBarColor(mainColor);
        pArgs.setSwitchColor(mainColor);
        pArgs.setBackgroundColor(primaryColor);
        pArgs.setShowTitleBar(true);
        pArgs.setShowSwitch(true);
        pArgs.setShowPreview(true);
        pArgs.apply();

        Intent intent = new Intent(context, MarqueeSettings2Activity.class);
        context.startActivity(intent);
    }

}
