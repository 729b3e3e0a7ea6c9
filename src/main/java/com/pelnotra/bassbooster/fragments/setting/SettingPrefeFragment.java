/*
 * Preference-based settings screen: onCreate inflates R.xml.preferences, initView looks up each
 * preference by key, then setPreferenceClickListeners attaches handlers, so that order is
 * required. Most change handlers write the value to their own store (PreferenceStore,
 * PreferenceUtils or MusicPlayerApp), set the checkbox by hand and return false so the framework
 * does not apply it. Several handlers notify other components by broadcasting intents. Overlay
 * permission is rechecked in onResume and on preference callbacks, keeping the desktop-lyric and
 * floating checkboxes unchecked without it. Changing the duration filter prunes or reloads
 * MusicPlayerApp's shared playlist.
 */
package com.pelnotra.bassbooster.fragments.setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;

import androidx.fragment.app.FragmentActivity;

import com.fenvaro.marquee.MarqueeManager;
import com.fenvaro.musiclib.model.Music;
import com.fenvaro.musiclib.model.PreferenceUtils;
import com.pelnotra.bassbooster.MusicPlayerApp;
import com.pelnotra.bassbooster.activities.MainActivity;
import com.pelnotra.bassbooster.activities.SettingActivity;
import com.pelnotra.bassbooster.activities.SuspensionPermissionActivity;
import com.pelnotra.bassbooster.dataloaders.SongLoader;
import com.pelnotra.bassbooster.i.SleepTimerDialog;
import com.pelnotra.bassbooster.utils.FragmentNavigator;
import com.pelnotra.bassbooster.utils.PreferenceStore;
import com.pelnotra.bassbooster.utils.SortPreferences;

import floatwindow.permission.rom.FloatingWindowManager;
import app.media.Logger;

import java.util.ArrayList;
import java.util.List;

import net.fenvaro.android.xmlparser.PrivacyActivity;
import net.fenvaro.android.xmlparser.PromotionHelper;
import net.fenvaro.android.xmlparser.RewardedAdListener;
import net.fenvaro.android.xmlparser.ads.AdsManager;

import podmusic.player.equalizer.bassbooster.R;

public class SettingPrefeFragment extends PreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * SortPreferences instance; onCreate also registers this fragment with it for change
     * callbacks.
     */
    private SortPreferences mPreferences;
    public static final String TAG = SettingPrefeFragment.class.getSimpleName();
    /**
     * Keys as declared in R.xml.preferences; initView finds each preference by these, and
     * findPreference returns null for a key that is not there.
     */
    private static final String SLEEP = "sleep";
    private static final String AUTONOWPLAYING = "auto_nowplaying";
    private static final String EDGE_LIGHTING = "edge_lighting";
    private static final String NOTIFICATION = "enable_notification";
    private static final String VIBRATION = "enable_vibration";

    private static final String RATE = "rate";
    private static final String CHECK_UPDATE = "check_update";

    /**
     * Static, so the reference outlives this fragment instance until onDestroy sets it to null.
     */
    public static Preference mSleepPreference;
    public CheckBoxPreference mAutoNowplaying;
    public CheckBoxPreference mDesktopLyric;
    public CheckBoxPreference mFloating;
    public CheckBoxPreference mHeadset;
    public Preference mEdgeLighting;
    public CheckBoxPreference mNotificationPreference, mVibrationPreference;
    public Preference mRate;
    public Preference checkUpdate;
    public Preference privatePolicy;
    public Preference removeAds;
    private ListPreference mFilterDuration;

    private com.google.android.gms.ads.reward.RewardedVideoAd mAd;

    private final Preference.OnPreferenceChangeListener mAutoNowplayingListener =
            new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Stored under is_auto_nowplaying, not the preference's own auto_nowplaying
                    // key; with false returned, the checkbox is updated by hand below.
                    PreferenceStore.putPreference(getActivity(),
                            "is_auto_nowplaying", (Boolean) newValue);
                    mAutoNowplaying.setChecked((Boolean) newValue);
                    return false;
                }
            };

    private final Preference.OnPreferenceChangeListener mDesktopLyricListener =
            new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean desktopLyric = (boolean) newValue;
                    // Stops before the activity-dependent calls when the fragment is detached.
                    if (getActivity() == null) return false;
                    PreferenceUtils.putPreference(getActivity(),
                            "key_show_desktop_lyrics", desktopLyric);
                    String message = "onPreferenceChange2: "
                            + FloatingWindowManager.getInstance().hasOverlayPermission(getActivity());
                    // With overlay permission a broadcast tells the notification side to refresh;
                    // without it the permission screen opens with permissionType 101 (the floating
                    // handler uses 100). The flag has already been stored either way.
                    if (FloatingWindowManager.getInstance().hasOverlayPermission(getActivity())) {
                        getActivity().sendBroadcast(new Intent("notify_notification777"));
                    } else {
                        Intent permission = new Intent(getActivity(), SuspensionPermissionActivity.class);
                        permission.putExtra("permissionType", 101);
                        startActivity(permission);
                    }
                    // The checkbox follows the requested value even when permission is missing;
                    // onResume unchecks it later if permission is still absent.
                    mDesktopLyric.setChecked(desktopLyric);
                    return false;
                }
            };


    private final Preference.OnPreferenceChangeListener mFloatingListener =
            new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean floating = (boolean) newValue;
                    // When open_floating is already set, the window is removed by broadcast and
                    // true is returned so the framework applies the value; open_floating itself is
                    // not changed on this path.
                    if ((Boolean) PreferenceUtils.getPreference(getActivity(), "open_floating", false)) {
                        getActivity().sendBroadcast(new Intent("com.example.music.library.action.remove_floating"));
                        return true;
                    } else {
                        // Only with overlay permission is open_floating set and the create
                        // broadcast sent; otherwise the permission screen opens and the flag stays
                        // unset.
                        if (FloatingWindowManager.getInstance().hasOverlayPermission(getActivity())) {
                            PreferenceUtils.putPreference(getActivity(), "open_floating", true);
                            getActivity().sendBroadcast(new Intent("com.example.music.library.action.create_floating"));
                        } else {
                            Intent permission = new Intent(getActivity(), SuspensionPermissionActivity.class);
                            permission.putExtra("permissionType", 100);
                            startActivity(permission);
                        }
                    }
                    mFloating.setChecked(floating);
                    return false;
                }
            };


    private final Preference.OnPreferenceChangeListener mHeadsetListener =
            new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean headset = (boolean) newValue;
                    // The store write is skipped when detached, but the checkbox is still updated.
                    if (getActivity() != null) {
                        PreferenceStore.putPreference(getActivity(), "key_headset", headset);
                    }
                    mHeadset.setChecked(headset);
                    return false;
                }
            };

    private final Preference.OnPreferenceChangeListener mFilterListener =
            new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object value) {
                    // Example for value "3": the summary shows the matching entry, newEntry 3 is
                    // saved through setFilterDuration(3), then scaled to 30000. If 30000 >=
                    // oldEntry the playlist is pruned in place, otherwise UpdateAysncTask reloads
                    // it.
                    final CharSequence[] entries = mFilterDuration.getEntries();
                    // The value must be one of the list's entry values; findIndexOfValue gives -1
                    // otherwise, and entries[index] would throw.
                    int index = mFilterDuration.findIndexOfValue((String) value);
                    mFilterDuration.setSummary(entries[index]);
                    int newEntry = Integer.parseInt(String.valueOf(value));
//开始过滤时长修改了
                    int oldEntry = MusicPlayerApp.getInstance().filterDuration;
                    MusicPlayerApp.getInstance().setFilterDuration(newEntry);
                    newEntry = newEntry * 10000;
                    Logger.log("发送广播了...+" + oldEntry + " value=" + newEntry);
                    if (newEntry >= oldEntry) {
                        if (null != MusicPlayerApp.getInstance().playlist) {
                            List<Music> tempMusics = MusicPlayerApp.getInstance().playlist;
                            // Drops songs whose duration is at most newEntry; i-- steps back after
                            // each removal so the element shifted into slot i is not skipped.
                            for (int i = 0; i < tempMusics.size(); i++)
                                if (tempMusics.get(i).getDuration() <= newEntry) {
                                    tempMusics.remove(tempMusics.get(i));
                                    i--;
                                }
                        }
                    } else {
                        // Runs asynchronously, so the playlist is refilled after this handler has
                        // already returned and broadcast.
                        new UpdateAysncTask().execute();
                    }
                    // Set by hand because returning false keeps the framework from applying the
                    // value.
                    mFilterDuration.setValueIndex(index);
                    // Tells other components to refresh after the filter changes; skipped when
                    // detached.
                    if (getActivity() != null)
                        getActivity().sendBroadcast(
                                new Intent("music.player.material.design.visualizer.action.update"));
                    return false;
                }
            };

    private final Preference.OnPreferenceChangeListener mVibrationListener =
            new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object value) {
                    // This checkbox drives MusicPlayerApp's virtual-bass switch rather than a
                    // stored key.
                    MusicPlayerApp.getInstance().setVirtualBassEnabled((Boolean) value);
                    mVibrationPreference.setChecked((Boolean) value);
                    return false;
                }
            };

    private final Preference.OnPreferenceChangeListener mNotificationListener =
            new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object value) {
                    // Saves the flag, updates the checkbox, then broadcasts so the notification is
                    // rebuilt; getActivity is not null-checked here.
                    PreferenceStore.putPreference(getActivity(), "enable_notification", (Boolean) value);
                    mNotificationPreference.setChecked((Boolean) value);
                    getActivity().sendBroadcast(new Intent("com.example.music.library.action.UPDATE_NOTIFICATION"));
                    return false;
                }
            };

    private final Preference.OnPreferenceClickListener mRateOnClick =
            new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    goToRate();
                    return false;
                }
            };

    private final Preference.OnPreferenceClickListener mEdgeLightingOnClick =
            new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    //跳转到发光设置界面
                    FragmentNavigator.openMarqueeSettings(getActivity());
                    return false;
                }
            };

    private final Preference.OnPreferenceChangeListener mEdgeLightingOnChange =
            new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean b = (boolean) newValue;
                    try {
                        SharedPreferences.Editor editor = getActivity().getSharedPreferences(
                                "setting_preference", Context.MODE_PRIVATE).edit();
                        editor.putBoolean("marquee_enable", b);
                        editor.apply();
                        if (b) {
                            MarqueeManager.start(getActivity());
                        } else
                            MarqueeManager.stop(getActivity());
                    } catch (Throwable e) {
                        Logger.error("", "Error##" + e.getMessage());
                    }

                    return false;
                }
            };

    private final Preference.OnPreferenceClickListener mSleepPreferenceOnClick =
            new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Casts the host to SettingActivity, so this handler requires being hosted by
                    // it; the SLEEP_TIMER tag matches SettingFragment.
                    SleepTimerDialog.newInstance().show(
                            ((SettingActivity) getActivity()).getSupportFragmentManager(), "SLEEP_TIMER");
                    return false;
                }
            };

    private void initView() {
        mSleepPreference = findPreference(SLEEP);
        mEdgeLighting = findPreference(EDGE_LIGHTING);
        mNotificationPreference = (CheckBoxPreference) findPreference(NOTIFICATION);
        mVibrationPreference = (CheckBoxPreference) findPreference(VIBRATION);
        mAutoNowplaying = (CheckBoxPreference) findPreference(AUTONOWPLAYING);
        mDesktopLyric = (CheckBoxPreference) findPreference("key_desktop_lyric");
        mFloating = (CheckBoxPreference) findPreference("key_floating");
        mHeadset = (CheckBoxPreference) findPreference("key_headset");
        mRate = findPreference(RATE);
        checkUpdate = findPreference(CHECK_UPDATE);
        // From Android O on, the notification checkbox is taken out of general_setting. The field
        // keeps its reference, so setPreferenceClickListeners can still attach a listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PreferenceCategory share = (PreferenceCategory) findPreference("general_setting");

            share.removePreference(mNotificationPreference);
        }

        removeAds = findPreference("removeAds");
        removeAds.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showPromotionRemoveAdsDialog();
                return false;
            }
        });
        // Hides the remove-ads row at setup when ads are already removed.
        setRemoveAdsWidget();

        // The desktop-lyric checkbox starts from the key_show_desktop_lyrics flag, not its own
        // key_desktop_lyric value.
        boolean floating = (Boolean) PreferenceUtils.getPreference(getActivity(), "key_show_desktop_lyrics", false);
        mDesktopLyric.setChecked(floating);
        mFilterDuration = (ListPreference) findPreference("filter_duration");
        // The stored value is used as an index into the entries, so it must be below the entry
        // count; the default 3 selects the fourth entry.
        final int filterDuration = (int) PreferenceUtils.getPreference(getActivity(), "filter_duration", 3);
        final CharSequence[] entries = mFilterDuration.getEntries();
        mFilterDuration.setValueIndex(filterDuration);
        mFilterDuration.setSummary(entries[filterDuration]);

        privatePolicy = findPreference("privacy_policy");
        privatePolicy.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), PrivacyActivity.class);
                startActivity(intent);
                return false;
            }
        });

    }

    /**
     * Runs from the rewarded-ad callback. Hides ads on the main screen only if its static instance
     * exists, then drops the remove-ads row.
     */
    private void removeAdsSuccess() {
        if (MainActivity.instance != null) {
            MainActivity.instance.hideAds();
        }
        removeGeneralChatWallpaper();
    }

    /**
     * Requires initView to have run, because every field used here is assigned there.
     */
    private void setPreferenceClickListeners() {
        mSleepPreference.setOnPreferenceClickListener(mSleepPreferenceOnClick);
        mNotificationPreference.setOnPreferenceChangeListener(mNotificationListener);
        mVibrationPreference.setOnPreferenceChangeListener(mVibrationListener);
        mAutoNowplaying.setOnPreferenceChangeListener(mAutoNowplayingListener);
        mDesktopLyric.setOnPreferenceChangeListener(mDesktopLyricListener);
        mFloating.setOnPreferenceChangeListener(mFloatingListener);
        mHeadset.setOnPreferenceChangeListener(mHeadsetListener);
        mRate.setOnPreferenceClickListener(mRateOnClick);
        mFilterDuration.setOnPreferenceChangeListener(mFilterListener);
        mEdgeLighting.setOnPreferenceClickListener(mEdgeLightingOnClick);
        checkUpdate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                PromotionHelper.checkUpdate(getActivity());
                return false;
            }
        });
    }

    private void showPromotionRemoveAdsDialog() {
        // The cast requires a FragmentActivity host; removeAdsSuccess runs only when the listener
        // reports onSuccessRemoveVideo.
        AdsManager.getInstance().showRemoveAdsDialog((FragmentActivity) getActivity(),
                new RewardedAdListener() {
                    @Override
                    public void onSuccessRemoveVideo() {
                        removeAdsSuccess();
                    }
                });
    }

    public void goToRate() {
        // First tries the store package's launch intent, rewritten into a VIEW of the market URI.
        // If that package is absent, the launch intent is null and setAction throws. The catch
        // then falls back to a plain VIEW intent for any market-scheme handler; if that also
        // fails, the error is only logged.
        Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
        try {
            Intent mMarketIntent = getActivity().getPackageManager().getLaunchIntentForPackage("com.android.vending");
            mMarketIntent.setAction("android.intent.action.VIEW");
            mMarketIntent.setData(uri);
            getActivity().startActivity(mMarketIntent);
        } catch (Exception e1) {
            try {
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                getActivity().startActivity(intent);
            } catch (Throwable e) {
                Logger.error("", "Error##" + e.getMessage());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        mPreferences = SortPreferences.getInstance(getActivity());
        // Registers this fragment so onSharedPreferenceChanged runs for changes reported through
        // SortPreferences.
        SortPreferences.getInstance(getActivity()).registerPreferenceListener(this);

        // Lookups must finish before listeners are attached.
        initView();
        setPreferenceClickListeners();
    }

    @Override
    public void onDestroy() {
        if (mAd != null) {
            mAd.destroy(getActivity());
        }
        // Clears the static reference so the preference is not held after the fragment is gone.
        mSleepPreference = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (mAd != null) {
            mAd.pause(getActivity());
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (mAd != null) {
            mAd.resume(getActivity());
        }
        // Without overlay permission both checkboxes show unchecked whatever the stored flags say,
        // which covers returning from the permission screen still denied. With it, they mirror
        // open_floating and key_show_desktop_lyrics.
        final boolean is_floating = (Boolean) PreferenceUtils.getPreference(getActivity(), "open_floating", false);
        final boolean is_desktop_lyric = (Boolean) PreferenceUtils.getPreference(getActivity(), "key_show_desktop_lyrics", false);
        if (FloatingWindowManager.getInstance().hasOverlayPermission(getActivity())) {
            mDesktopLyric.setChecked(is_desktop_lyric);
            mFloating.setChecked(is_floating);
        } else {
            mDesktopLyric.setChecked(false);
            mFloating.setChecked(false);
        }
        super.onResume();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        // Only key_desktop_lyric is handled. The shown state is read from key_show_desktop_lyrics
        // and gated by overlay permission, as in onResume.
        if ("key_desktop_lyric".equals(s)) {
            if (getActivity() == null) return;
            boolean is_desktop_lyric = (Boolean) PreferenceUtils.getPreference(getActivity(), "key_show_desktop_lyrics", false);
            if (FloatingWindowManager.getInstance().hasOverlayPermission(getActivity())) {
                mDesktopLyric.setChecked(is_desktop_lyric);
            } else {
                mDesktopLyric.setChecked(false);
            }
        }
    }

    /**
     * Loads the full music list off the main thread, then replaces the app playlist's contents on
     * the main thread.
     */
    class UpdateAysncTask extends AsyncTask<String, String, List<Music>> {

        @Override
        protected List<Music> doInBackground(String... strings) {
            return SongLoader.getMusicList(MusicPlayerApp.getInstance());
        }

        @Override
        protected void onPostExecute(List<Music> musics) {
            super.onPostExecute(musics);
            // A null result leaves the playlist untouched. clear plus addAll keeps the same list
            // object, so holders of the playlist reference see the new contents.
            if (musics != null) {
                if (null == MusicPlayerApp.getInstance().playlist)
                    MusicPlayerApp.getInstance().playlist = new ArrayList<>();
                Logger.log("go to this111");
                MusicPlayerApp.getInstance().playlist.clear();
                MusicPlayerApp.getInstance().playlist.addAll(musics);
            }
        }
    }

    /**
     * 移除remove ads
     */
    public void removeGeneralChatWallpaper() {
        // Expects the remove-ads row to be in other_setting; findPreference returns null if that
        // category key is missing.
        PreferenceCategory share = (PreferenceCategory) findPreference("other_setting");
        share.removePreference(removeAds);
    }

    public void setRemoveAdsWidget() {
        // Same removal as removeGeneralChatWallpaper, done at setup only when ads are already
        // removed.
        if (PromotionHelper.isAdsRemoved(getActivity())) {
            PreferenceCategory share = (PreferenceCategory) findPreference("other_setting");
            share.removePreference(removeAds);
        }
    }
}
