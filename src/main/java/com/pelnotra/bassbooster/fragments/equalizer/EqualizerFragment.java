/*
 * Shows an equalizer screen with bass and virtualizer rotary knobs, a band panel bound through the
 * equalizer proxy, a saved-preset dropdown, a room-reverb dropdown and an on/off switch.
 * onCreateView first makes this fragment the manager's UI bridge, then inflates the full or
 * compact layout, loads presets from the database, sets the widgets from the live equalizer, wires
 * listeners and registers a broadcast receiver and an EventBus subscriber; onDestroyView undoes
 * those registrations, releases the equalizer and closes the database manager. The enabled state
 * is shared through MusicPlayerApp.eqEnabled and can change from the button, the receiver or a
 * FlagHolder event, each of which ends in setOtherEnable. The preset label's text also works as
 * state: while it reads the custom string, the preset list shows a save row at position 0 and
 * every other click position is shifted down by one. Knob moves send levels to
 * MusicService.instance when it exists, and to MusicPlayer otherwise.
 */
package com.pelnotra.bassbooster.fragments.equalizer;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelnotra.bassbooster.MusicPlayer;
import com.pelnotra.bassbooster.MusicPlayerApp;
import com.pelnotra.bassbooster.MusicService;
import com.pelnotra.bassbooster.activities.BaseActivity;
import com.pelnotra.bassbooster.activities.MainActivity;
import com.pelnotra.bassbooster.adapter.PresetAdapter;
import com.pelnotra.bassbooster.animation.AnimationFactory;
import com.pelnotra.bassbooster.g.ItemClickListener;
import com.pelnotra.bassbooster.g.ItemLongClickListener;
import com.pelnotra.bassbooster.bean.FlagHolder;
import com.pelnotra.bassbooster.listeners.PlaybackListener;
import com.pelnotra.bassbooster.utils.AppContext;
import com.pelnotra.bassbooster.utils.EqualizerBroadcasts;
import com.pelnotra.bassbooster.utils.IpodUtils;
import com.pelnotra.bassbooster.utils.LogUtils;
import com.pelnotra.bassbooster.utils.MiscUtils;
import com.pelnotra.bassbooster.utils.MusicPreferences;
import com.pelnotra.bassbooster.utils.PreferenceStore;
import com.pelnotra.bassbooster.utils.ScreenUtils2;
import com.pelnotra.bassbooster.utils.ToastUtils;
import com.pelnotra.bassbooster.view.ArcProgressView;
import com.pelnotra.bassbooster.view.DividerItemDecoration;
import com.pelnotra.bassbooster.view.RenameDialog;
import com.pelnotra.bassbooster.view.RotatView;
import com.pelnotra.bassbooster.view.RotatView.OnChangeListener;
import com.pelnotra.bassbooster.view.recyclerview_fastscroll.views.RecyclerViewBugLayoutManager;

import app.contract.EqualizerUiBridge;
import app.equalizer.api.PresetDao;
import app.equalizer.db.PresetDatabaseManager;
import app.equalizer.model.EqPreset;
import app.equalizer.EqualizerManager;
import app.util.DefaultPresetValues;
import app.util.EqualizerUtils;
import app.util.PresetNameChecker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.yokeyword.fragmentation_swipeback.SwipeBackFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import podmusic.player.equalizer.bassbooster.R;

@Deprecated
public class EqualizerFragment extends SwipeBackFragment implements PlaybackListener, EqualizerUiBridge {

    /**
     * Knob for the virtualizer; its onChange gives a fraction of the arc that is sent on as a
     * level of fraction times 1000.
     */
    private RotatView mVirtualizerRotatView;
    /**
     * Action that PlayReceiver listens for; the receiver reads the shared eqEnabled flag rather
     * than intent extras, so a sender must update MusicPlayerApp before it broadcasts.
     */
    public static final String EQFRAGMENT_SWTHICH = "eqfragment_swthich";
    private static boolean isStartTrackingTouch = false;
    private ImageView mEqOffOnBtn, mIvBack;
    private RelativeLayout mEqualizerLayout, mTitleBar;
    private ArcProgressView mVirtualizerLevelBg;
    /**
     * Arc drawn on top of the full background arc, up to the knob's current degree; setOtherEnable
     * swaps its image between on and off.
     */
    private ArcProgressView mVirtualizerLevel;
    /**
     * 父view
     */
    private View mView;
    private TextView mRoomTv;
    private PopupWindow presetPopupWindow;
    private PopupWindow roomPopupWindow;
    private ArcProgressView bassbootLevel;
    private RotatView mBassRotatView;
    private ArcProgressView mBassViewLevel;
    private ArcProgressView mBassViewBg;
    /**
     * Registered on the application context in initReceiver and unregistered, then nulled, in
     * onDestroyView.
     */
    private PlayReceiver playReceiver;
    private MusicPreferences musicPre;
    /**
     * Last room index handed to MusicPlayer.setEqualizerPreset; each of the seven room rows sets
     * it to its own position, 0 to 6.
     */
    private short setReverb;
    /**
     * Fetched in initData; gives short pulses on knob, band and list actions while
     * MusicPlayerApp.virtualBassEnabled is set.
     */
    private Vibrator vb;
    private TextView mPresetTv;
    /**
     * Created in initData, used to read, save, rename and delete presets, and closed in
     * onDestroyView.
     */
    private PresetDao eqInterForDBManager;
    /**
     * The same list instance is handed to the preset adapter, so after a save, rename or delete
     * its contents are cleared and refilled from the database instead of the field being replaced,
     * which keeps the adapter pointing at current data.
     */
    private List<EqPreset> presetEqualizerEntities;
    /**
     * Seven entries built by query(); a row's position equals its id and the reverb preset index.
     */
    List<EqPreset> presetRoomStyleEqualizers;
    PresetAdapter roomStyleAdapter = null;
    PresetAdapter adapter = null;
    /**
     * Copied from MusicPlayerApp.fullMode in initView; picks the drawables and the name truncation
     * limit for the rest of the fragment's life.
     */
    private boolean isfull;
    /**
     * Keeps the full preset name whenever the label has to show a cut version.
     */
    private String presetOriginStr;
    /**
     * 用于缓存当前选择的预置eq
     */
    private int selectPosition;
    private int selectRoomStylePosition;
    /**
     * In full mode a name longer than 11 characters is cut to its first 8 plus "...", so the label
     * stays at 11 characters; "Bass Booster Pro" (16) shows as "Bass Boo...".
     */
    private final static int MAX_PRESET_NAME_LENGTH = 11;
    /**
     * In compact mode a name longer than 7 characters is cut to its first 6 plus "..."; "Bass
     * Booster Pro" shows as "Bass B...".
     */
    private final static int MAX_PRESET_NAME_LENGTH_HALF = 7;
    private ImageView mBackBtn;
    /**
     * 当前是否存在了影响
     */
    private boolean isHasEffect;
    /**
     * 备份eq的值
     */
    private int[] seekBarVal = new int[5];
    /**
     * Last bass level the knob sent, arcVal times 1000 cast to short, so a knob at half travel
     * stores 500.
     */
    private int bassNomalValue = 500;
    /**
     * Last virtualizer level the knob sent, computed the same way as the bass value.
     */
    private int virtualizerNomalValue = 500;
    private ImageView background;

    /**
     * This and the next two PlaybackListener callbacks do nothing in this fragment.
     */
    @Override
    public void onMetaChanged() {
    }

    @Override
    public void restartLoader() {
    }

    @Override
    public void onPlaylistChanged() {
    }

    /**
     * Builds the fragment with an arguments bundle whose "transition_name" is empty, so
     * getArguments is set from the start.
     */
    public static EqualizerFragment newInstance() {
        EqualizerFragment eqFragment = new EqualizerFragment();
        Bundle args = new Bundle();
        args.putString("transition_name", "");
        eqFragment.setArguments(args);
        return eqFragment;
    }

    /**
     * Resyncs the on/off icon and the dependent controls whenever EQFRAGMENT_SWTHICH arrives,
     * reading the current global flag.
     */
    private class PlayReceiver extends BroadcastReceiver {

        @SuppressWarnings("deprecation")
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (EQFRAGMENT_SWTHICH.equals(action)) {
                boolean eqEnabled = MusicPlayerApp.getInstance().eqEnabled;
                if (eqEnabled) {
                    mEqOffOnBtn.setImageDrawable(getResources().getDrawable(R.drawable.eq_button06_on));
                } else {
                    mEqOffOnBtn.setImageDrawable(getResources().getDrawable(R.drawable.widget_eq_button_off));
                }
                // Keeps the proxy, labels and knobs in step with the icon that was just set.
                setOtherEnable(eqEnabled);
            }
        }

    }

    /**
     * The order matters: the bridge is set before the proxy is bound in initView so its callbacks
     * reach this fragment; initView must come before initData, which writes mRoomTv and pushes
     * band values into the views the proxy bound; initWidget runs after initData because matching
     * the preset label reads the loaded presets.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EqualizerManager.getInstance().setUiBridge(this);
        initView(inflater);// 初始化view
        initData();
        initWidget();// 设置各种组件
        setWidgetListener();
        initReceiver();
        EventBus.getDefault().register(this);
        return mView;
    }

    /**
     * The receiver is registered on the application context, not the activity, so it keeps
     * receiving until onDestroyView unregisters it.
     */
    private void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(EQFRAGMENT_SWTHICH);
        playReceiver = new PlayReceiver();
        AppContext.getContext().registerReceiver(playReceiver, filter);

    }

    /**
     * 生成七种房间音效的条目。
     */
    private List<EqPreset> query() {
        List<EqPreset> list = new ArrayList<>();
        String[] roomName = getResources().getStringArray(R.array.room_name);
        for (int i = 0; i < 7; i++) {
            EqPreset equalizer = new EqPreset();
            equalizer.setId(i);
            equalizer.setName(roomName[i]);
            list.add(equalizer);
        }
        return list;
    }

    /**
     * Releases the manager's equalizer if one exists; called from onDestroyView, so the equalizer
     * is released when this view goes away.
     */
    private void back() {
        LogUtils.d(EqualizerFragment.class.getSimpleName() + "#back", "title=" + mPresetTv.getText().toString().trim());
        if (EqualizerManager.getInstance().getEqualizer() != null) {
            EqualizerManager.getInstance().getEqualizer().release();
        }
    }

    /**
     * Pushes the title bar below the status bar by setting its top margin to the status bar
     * height; a height of 0 leaves the bar flush with the top.
     */
    private void setSatusBar() {
        if (mTitleBar != null) {
            int statueBarHeight = getStatueBarHeight();
            RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) mTitleBar.getLayoutParams();
            rlParams.topMargin = statueBarHeight;
            mTitleBar.setLayoutParams(rlParams);
        }
    }

    /**
     * Looks up the platform dimension "status_bar_height"; returns 0 below API 19 or when the
     * lookup gives id 0, meaning the resource was not found.
     */
    private int getStatueBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (Build.VERSION.SDK_INT >= 19 && resourceId > 0) {
            result = (int) getResources().getDimension(resourceId);
        }
        return result;
    }

    /**
     * 通过反射读取ImageView的int字段，取不到或无效时返回0。
     */
    private static int getImageViewFieldValue(Object object, String fieldName) {
        int value = 0;
        try {
            Field field = ImageView.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            int fieldValue = field.getInt(object);
            if (fieldValue > 0 && fieldValue < Integer.MAX_VALUE) {
                value = fieldValue;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 初始化组件，设置文字等的显示和值。
     */
    private void initWidget() {
        setEnableImageView();
        setEQView();
        setBarMax();// 显示值
    }


    /**
     * 根据当前低音和环绕强度设置旋钮的角度。
     */
    private void setBarMax() {
        try {
            // Sets the preset label from the live band levels before the knobs are placed.
            checkSeekValSlide();
            float bass = EqualizerManager.getInstance().getEqualizer().getBassLevel();
            // Knob listeners send arcVal times 1000, so dividing by 1000 maps the stored level
            // back to the knob's fraction of travel.
            float progress3 = (bass / 1000f) * mBassRotatView.arc;
            float progress4 = (progress3 + 30f);
            LogUtils.d(EqualizerFragment.class.getSimpleName(), "#bass=#" + bass + " mBassRotaArc=" + mBassRotatView.arc + " bassDegree" + progress4);
            mBassRotatView.setDegree(progress4);
            mBassViewLevel.setDegree(progress4);

            float vir = EqualizerManager.getInstance().getEqualizer().getVirtualizerLevel();
            float progress = vir / 1000f;
            float virDegree = progress * mVirtualizerRotatView.arc;
            float virDegree2 = virDegree + 30f;
            mVirtualizerRotatView.setDegree(virDegree2);
            mVirtualizerLevel.setDegree(virDegree2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 设置eq界面的view
     */
    private void setEQView() {
        if (isfull) {
            mBassViewBg.setImageResource(R.drawable.eq_full_button02);
            mVirtualizerLevelBg.setImageResource(R.drawable.eq_full_button02);
        } else {
            mBassViewBg.setImageResource(R.drawable.eq_button02);
            mVirtualizerLevelBg.setImageResource(R.drawable.eq_button02);
        }
        //初始的时候都是先显示圆满，不然刚开始打开的时候就一个圈空着
        mBassViewBg.setDegree(360);
        mVirtualizerLevelBg.setDegree(360);
        // Both knobs get an arc of 30 here; setBarMax reads this arc field when it turns levels
        // into angles.
        mBassRotatView.setArc(30);
        mVirtualizerRotatView.setArc(30);
    }

    /**
     * ImageView的是否能使用。
     */
    @SuppressWarnings("deprecation")
    private void setEnableImageView() {
        boolean eqEnabled = MusicPlayerApp.getInstance().eqEnabled;
        if (eqEnabled) {
            getActivity().sendBroadcast(new Intent("ask.com.kuxun.equalizer.eq.status"));
            mEqOffOnBtn.setImageDrawable(getResources().getDrawable(R.drawable.eq_button06_on));
        } else {
            mEqOffOnBtn.setImageDrawable(getResources().getDrawable(R.drawable.widget_eq_button_off));
        }
        setOtherEnable(eqEnabled);
    }

    /**
     * 设置eq其他组件的可用性。
     */
    private void setOtherEnable(boolean enabled) {
        if (EqualizerManager.getInstance().getUiBridge() == null) {
            EqualizerManager.getInstance().setUiBridge(EqualizerFragment.this);
        }
        EqualizerManager.getInstance().getEqualizerProxy().setEnabledState(enabled);
        mPresetTv.setEnabled(enabled);
        mRoomTv.setEnabled(enabled);
        mBassRotatView.setEnabled(enabled);
        mVirtualizerRotatView.setEnabled(enabled);
        try {
            if (enabled) {
                if (isfull) {
                    mVirtualizerLevel.setImageResource(R.drawable.eq_full_button02_on);
                    mBassViewLevel.setImageResource(R.drawable.eq_full_button02_on);
                } else {
                    mVirtualizerLevel.setImageResource(R.drawable.eq_button02_on);
                    mBassViewLevel.setImageResource(R.drawable.eq_button02_on);
                }
            } else {
                if (isfull) {
                    mVirtualizerLevel.setImageResource(R.drawable.eq_full_button02_off);
                    mBassViewLevel.setImageResource(R.drawable.eq_full_button02_off);
                } else {
                    mVirtualizerLevel.setImageResource(R.drawable.eq_button02_off);
                    mBassViewLevel.setImageResource(R.drawable.eq_button02_off);
                }
            }

        } catch (OutOfMemoryError e) {
            LogUtils.d("", "Error##" + e.getMessage());
        } catch (Throwable e1) {
            LogUtils.d("", "error##" + e1.getMessage());
        }
    }

    /**
     * Copies the live band levels into seekBarVal and scans the presets in order; the first preset
     * whose every band matches sets the label to its name, otherwise the label reads the custom
     * string. A null or empty preset list leaves the label untouched. Presets stored as {1500, 0,
     * 0, 0, 300} match live levels {1490, 20, -30, 10, 310} on a five-band device.
     */
    public void checkSeekValSlide() {
        boolean isEqual = false;
        int length = 0;
        seekBarVal = EqualizerManager.getInstance().getEqualizer().getBandLevels();
        LogUtils.d("eq", "seekBarVal=" + Arrays.toString(seekBarVal));
        if (presetEqualizerEntities != null&& presetEqualizerEntities.size()>0) {
            for (int i = 0; i < presetEqualizerEntities.size(); i++) {
                EqPreset equalizer = presetEqualizerEntities.get(i);
                int[] bands = equalizer.getValues();
                for (int j = 0; j < bands.length; j++) {
                    // Five-band levels (millibels) are compared after rounding each to the nearest
                    // hundred, so 1490 and 1510 both round to 15 and match; ten-band levels (dB)
                    // are compared as they are. Index j also reads seekBarVal, so the live band
                    // array must be at least as long as every preset's bands.
                    if (EqualizerUtils.isTenBand() ? bands[j] == seekBarVal[j] : Math.round(bands[j] / 100f) == Math.round(seekBarVal[j] / 100f)) {
                        // A match is recorded only when the last band also matched; length keeps
                        // that preset's index for the label.
                        if (j == (bands.length - 1)) {
                            isEqual = true;
                            length = i;
                            break;
                        }
                        continue;
                    } else {
                        isEqual = false;
                        break;
                    }
                }
                // Stops at the first full match, so when two presets share the same levels the one
                // earlier in the list names the label.
                if (isEqual) {
                    break;
                }
            }
            LogUtils.d(getClass().getSimpleName(), "##isEqual=" + isEqual);
            if (mPresetTv != null) {
                if (!isEqual) {
                    mPresetTv.setText(R.string.custom);
                } else {
                    mPresetTv.setText(presetEqualizerEntities.get(length).getName());
                }
            }
        } else {
            LogUtils.d(getClass().getSimpleName(), "##返回了");
        }
    }

    /**
     * mBackBtn is looked up from a view id that a layout may lack, which is why it is
     * null-checked; the seek bar hook called last has no body.
     */
    private void setWidgetListener() {
        mIvBack.setOnClickListener(mIvBackListener);
        mBassRotatView.setOnChangeListener(bassRotatViewChange);
        mVirtualizerRotatView.setOnChangeListener(virtualizerRotatViewChange);
        mPresetTv.setOnClickListener(mPresetTvListener);
        mRoomTv.setOnClickListener(mRoomTvListener);
        mEqOffOnBtn.setOnClickListener(mEqOffOnBtnOnClick);
        if (mBackBtn != null)
            mBackBtn.setOnClickListener(mBackBtnOnClick);
        setOnSeekBarChangeListener();

    }

    /**
     * arcVal is the knob's fraction of travel; the level sent is arcVal times 1000 cast to short,
     * so 0.75 sends 750. The running service gets it when present, otherwise the static
     * MusicPlayer call does; the same value is stored in virtualizerNomalValue.
     */
    private final OnChangeListener virtualizerRotatViewChange = new RotatView.OnChangeListener() {

        @Override
        public void onChange(float degree, float arcVal) {
            mVirtualizerLevel.setDegree(degree);
            if (MusicService.instance != null) {
                MusicService.instance.setVirtualizerLevel((short) (arcVal * 1000));
            } else {
                MusicPlayer.setVirtualizerLevel((short) (arcVal * 1000));
            }
            virtualizerNomalValue = (short) (arcVal * 1000);
            if (MusicPlayerApp.getInstance().virtualBassEnabled) {
                if (vb != null) {
                    try {
                        // Android vibration pattern: no delay, 5 ms on, and -1 means no repeat;
                        // errors from the vibrator are caught so the level change is not undone.
                        vb.vibrate(new long[]{0, 5}, -1);
                    } catch (Throwable e) {
                        LogUtils.d("", "异常##" + e.getMessage());
                    }
                }

            }
        }

        @Override
        public void onStopTouch(RotatView rotatView) {

        }
    };
    /**
     * Same flow as the virtualizer knob, except the level is sent as int and stored as short.
     */
    private final OnChangeListener bassRotatViewChange = new OnChangeListener() {

        @Override
        public void onChange(float degreeRotal, float arcVal) {
            // Drag events can arrive after the activity is gone; returning here keeps the view and
            // the player from being touched then.
            if (mBassViewLevel == null || getActivity() == null) { // Activity已经被销毁
                return;
            }
            mBassViewLevel.setDegree(degreeRotal);
            if (MusicService.instance != null) {
                MusicService.instance.setBassLevel((int) (arcVal * 1000));
            } else {
                MusicPlayer.setBassLevel((int) (arcVal * 1000));
            }
            bassNomalValue = (short) (arcVal * 1000);
            if (MusicPlayerApp.getInstance().virtualBassEnabled) {
                if (vb != null) {
                    try {
                        vb.vibrate(new long[]{0, 5}, -1);
                    } catch (Throwable e) {
                        LogUtils.d("", "异常##" + e.getMessage());
                    }
                }
            }
        }

        @Override
        public void onStopTouch(RotatView rotatView) {
        }
    };
    /**
     * The small back icon flips the host's view flipper instead of leaving the screen.
     */
    private final OnClickListener mIvBackListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switchLayout();
        }
    };


    //翻转切换布局
    private void switchLayout() {
        if (getActivity() instanceof MainActivity) {
            AnimationFactory.flip(((MainActivity) getActivity()).viewFlipper, AnimationFactory.FlipDirection.RIGHT_LEFT);
        }
    }

    /**
     * The full-mode back button passes the press on to the activity's back handling.
     */
    private final OnClickListener mBackBtnOnClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            getActivity().onBackPressed();
        }
    };

    /**
     * Toggles the effect using the global flag as the previous state. Turning off disables the
     * sound effect, clears the flag and shows the off icon. Turning on first broadcasts an intent
     * asking another equalizer service to close, and stops here without any change when
     * EqualizerBroadcasts reports both eq and virtualizer enabled; otherwise it enables the
     * effect, sets the flag and shows the on icon.
     */
    private final OnClickListener mEqOffOnBtnOnClick = new OnClickListener() {
        @SuppressWarnings("deprecation")
        @Override
        public void onClick(View v) {
            // Without an equalizer, the manager is given MusicService.instance as its playback
            // bridge so the calls below have something to act on.
            if (EqualizerManager.getInstance().getEqualizer() == null) {
                EqualizerManager.getInstance().setPlaybackBridge(MusicService.instance);
            }
            isHasEffect = MusicPlayerApp.getInstance().eqEnabled;
            if (isHasEffect) {
                EqualizerManager.getInstance().getEqualizer().setSoundEffectEnabled(false);
                MusicPlayerApp.getInstance().setEqEnabled(false);
                mEqOffOnBtn.setImageDrawable(getResources().getDrawable(R.drawable.widget_eq_button_off));
            } else {
                if (getActivity() != null) {
                    getActivity().sendBroadcast(new Intent("com.kuxun.equalizer.or.musicplayer.close.eq.service"));
                    if (EqualizerBroadcasts.eqEnabled && EqualizerBroadcasts.virtualizerEnabled) {
                        // Leaves the flag, icon and controls unchanged and sends none of the
                        // notification broadcasts below.
                        return;
                    }
                }
                EqualizerManager.getInstance().getEqualizer().setSoundEffectEnabled(true);
                MusicPlayerApp.getInstance().setEqEnabled(true);
                mEqOffOnBtn.setImageDrawable(getResources().getDrawable(R.drawable.eq_button06_on));
            }

            // !isHasEffect is the state just applied, so the dependent controls follow the toggle.
            setOtherEnable(!isHasEffect);
            if (getActivity() != null) {
                // These two broadcasts tell the notification and other effect listeners that the
                // state changed; the FlagHolder handler sends the same pair.
                getActivity().sendBroadcast(new Intent("notify_notification777"));
                getActivity().sendBroadcast(new Intent("com.pelnotra.bassbooster.action.effect.change"));
            }
        }
    };

    /**
     * Creates the preset popup on first use, then toggles it. In full mode it drops below the
     * label, offset 3dp to the right; in compact mode it is placed above the label by subtracting
     * its height from the label's screen y, so a label at y 1200 with a 560 px popup puts the
     * popup's top at 640. Any exception while showing falls back to a plain drop-down.
     */
    @SuppressWarnings("deprecation")
    private final OnClickListener mPresetTvListener = new OnClickListener() {

        @Override
        public void onClick(final View view) {
            if (presetPopupWindow == null) {
                initPresetPopupWindow();
            }
            if (presetPopupWindow.isShowing()) {
                if (MiscUtils.isActivityAlive(EqualizerFragment.this.getActivity())) {
                    presetPopupWindow.dismiss();
                }
            } else {
                try {
                    if (isfull) {
                        presetPopupWindow.showAsDropDown(view, IpodUtils.dpToPx(EqualizerFragment.this.getActivity(), 3), 0);

                    } else {
                        int[] location = new int[2];
                        view.getLocationOnScreen(location);
                        presetPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0] + IpodUtils.dpToPx(EqualizerFragment.this.getActivity(), 3), location[1] - presetPopupWindow.getHeight());
                    }
                } catch (Exception e) {
                    presetPopupWindow.showAsDropDown(view);
                }
                if (MusicPlayerApp.getInstance().fullMode) {
                    mPresetTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.eq_button04_2_on));
                } else {
                    mPresetTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.eq_button04_2_on_s));
                }
                // The save row is shown only while the label reads the custom string, the same
                // test isShowSave uses to shift click positions, so the two must stay in
                // agreement.
                if (mPresetTv.getText().toString().trim().equals(getActivity().getResources().getString(R.string.custom))) {
                    // 是否需要显示第一个头部。
                    adapter.setShowSaveHeader(true);
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.setShowSaveHeader(false);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };
    /**
     * Same show and hide logic as the preset label, without the save row.
     */
    private final OnClickListener mRoomTvListener = new OnClickListener() {

        @SuppressWarnings("deprecation")
        @Override
        public void onClick(final View view) {
            if (roomPopupWindow == null) {
                initRoomPopupWindow();
            }
            if (roomPopupWindow.isShowing()) {
                if (MiscUtils.isActivityAlive(EqualizerFragment.this.getActivity())) {
                    roomPopupWindow.dismiss();
                }

            } else {
                try {
                    if (isfull) {
                        roomPopupWindow.showAsDropDown(view, IpodUtils.dpToPx(EqualizerFragment.this.getActivity(), 3), 0);
                    } else {
                        int[] location = new int[2];
                        view.getLocationOnScreen(location);
                        roomPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0] + IpodUtils.dpToPx(EqualizerFragment.this.getActivity(), 3), location[1] - roomPopupWindow.getHeight());
                    }
                } catch (Exception e) {
                    roomPopupWindow.showAsDropDown(view);
                }
                if (MusicPlayerApp.getInstance().fullMode) {
                    mRoomTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.eq_button04_2_on));
                } else {
                    mRoomTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.eq_button04_2_on_s));
                }
            }
        }
    };

    /**
     * EventBus handler that sets the global flag from the holder, updates the icon and controls
     * and sends the same two broadcasts as the button; unlike the button it does not call
     * setSoundEffectEnabled, and every error is caught and logged.
     */
    @Subscribe
    public void onEvent(FlagHolder holder) {
        try {
            boolean enabled = holder.getEnabled();
            if (enabled) {
                MusicPlayerApp.getInstance().setEqEnabled(true);
                mEqOffOnBtn.setImageDrawable(getResources().getDrawable(R.drawable.eq_button06_on));
            } else {
                MusicPlayerApp.getInstance().setEqEnabled(false);
                mEqOffOnBtn.setImageDrawable(getResources().getDrawable(R.drawable.widget_eq_button_off));
            }
            setOtherEnable(enabled);
            if (getActivity() != null) {
                getActivity().sendBroadcast(new Intent("notify_notification777"));
                getActivity().sendBroadcast(new Intent("com.pelnotra.bassbooster.action.effect.change"));
            }
        } catch (Throwable e) {
            LogUtils.d("", "异常##" + e.getMessage());
        }

    }

    /**
     * Reads fullMode once into isfull and inflates the matching layout. The band width in pixels
     * is handed to the proxy: full mode uses (screen width - 80dp) / 5, so a 1080 px screen at
     * density 3 gives (1080 - 240) / 5 = 168; compact uses MainActivity.backgroundWidth minus 60dp
     * over five, falling back to a fixed share of the screen width when that width is 0.
     */
    private void initView(LayoutInflater inflater) {
        boolean fullMode = isfull = MusicPlayerApp.getInstance().fullMode;
        int bandWidth;
        try {
            if (fullMode) {
                mView = inflater.inflate(R.layout.fragment_full_equalizer, null);
                bandWidth = (EqualizerUtils.getScreenWidth(AppContext.getContext()) - EqualizerUtils.dpToPx(AppContext.getContext(), 80)) / 5;
            } else {
                mView = inflater.inflate(R.layout.fragment_equalizer, null);
                int layoutWidth = MainActivity.backgroundWidth;
                // 没有布局宽度时按屏幕宽度的比例估算
                bandWidth = layoutWidth != 0 ? (layoutWidth - EqualizerUtils.dpToPx(AppContext.getContext(), 60)) / 5
                        : ((int) (EqualizerUtils.getScreenWidth(AppContext.getContext()) * 0.68194f) - EqualizerUtils.dpToPx(AppContext.getContext(), 60)) / 5;
            }
        } catch (Throwable e) {
            LogUtils.d("", "异常##" + e.getMessage());
            // If inflating fails, the activity is finished and the band width is set to 0.
            getActivity().finish();
            bandWidth = 0;
        }
        // With no view there is nothing to look up, so the activity is finished and the method
        // returns before any findViewById.
        if (mView == null) {
            LogUtils.d("", "异常#mView==null#");
            getActivity().finish();
            return;
        }
        mIvBack = (ImageView) mView.findViewById(R.id.back_btn);
        // The proxy is bound to the inflated view before the other lookups, using the band width
        // computed above.
        EqualizerManager.getInstance().getEqualizerProxy().bind(getActivity(), mView, bandWidth);
        mEqualizerLayout = (RelativeLayout) mView.findViewById(R.id.equalizer_layout);
        mVirtualizerLevelBg = (ArcProgressView) mView.findViewById(R.id.virtualizer_level_bg);
        mVirtualizerLevel = (ArcProgressView) mView.findViewById(R.id.virtualizer_level);
        mVirtualizerRotatView = (RotatView) mView.findViewById(R.id.virtualizerRotatView);
        mBassViewBg = (ArcProgressView) mView.findViewById(R.id.bassboot_level_bg);
        mBassViewLevel = (ArcProgressView) mView.findViewById(R.id.bassboot_level);
        mBassRotatView = (RotatView) mView.findViewById(R.id.bassRotatView);
        mPresetTv = (TextView) mView.findViewById(R.id.preset_tv);
        mRoomTv = (TextView) mView.findViewById(R.id.room_tv);
        mEqOffOnBtn = (ImageView) mView.findViewById(R.id.eq_off_on_btn);
        mTitleBar = (RelativeLayout) mView.findViewById(R.id.title_bar);
        // A layout without this id gives null here, which setWidgetListener allows for.
        mBackBtn = (ImageView) mView.findViewById(R.id.back_full_btn);
    }

    /**
     * Registers for metadata callbacks when hosted by BaseActivity, loads the saved presets and
     * the room list, and makes sure the manager has an equalizer. Then it pushes band values into
     * the proxy: on a legacy device the live levels go in as read; otherwise more than five live
     * bands are replaced by the default bands, and null or at most five bands go in as read.
     */
    private void initData() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).addMetaListener(this);
        }
        musicPre = new MusicPreferences(getActivity());

        eqInterForDBManager = new PresetDatabaseManager(getActivity());
        presetEqualizerEntities = eqInterForDBManager.getPresets(getActivity());
        presetRoomStyleEqualizers = query();
        if (EqualizerManager.getInstance().getEqualizer() == null) {
            EqualizerManager.getInstance().setPlaybackBridge(MusicService.instance);
        }
        // The reverb preset index is used directly as a position in the seven room entries, so it
        // has to fall between 0 and 6.
        int index = EqualizerManager.getInstance().getEqualizer().getReverbPreset();
        if (mRoomTv != null) {
            mRoomTv.setText(presetRoomStyleEqualizers.get(index).getName());
        }
        vb = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        if (presetEqualizerEntities == null) {
            // Only logged; a null preset list stays null until changeEqValue or saveUserPreset
            // reloads it.
            LogUtils.d(getClass().getSimpleName(), "#initData#哎呀，从数据库拿到的数据为空~");
        }
        int[] bands = EqualizerManager.getInstance().getEqualizer().getBandLevels();
        // 实际设置上去的值
        LogUtils.d(getClass().getSimpleName(), "##实际值：" + Arrays.toString(bands));

        if (EqualizerUtils.isLegacyDevice()) {
            EqualizerManager.getInstance().getEqualizerProxy().setBandValues(bands, true);
        } else {
            // A ten-band reading on a non-legacy device, for example, is swapped for
            // DefaultPresetValues.defaultBands.
            if (bands != null && bands.length > 5) {
                EqualizerManager.getInstance().getEqualizerProxy().setBandValues(DefaultPresetValues.defaultBands, true);
            } else {
                EqualizerManager.getInstance().getEqualizerProxy().setBandValues(bands, true);
            }
        }
    }

    /**
     * Builds the preset popup once; later calls return at once. Its width is the label's width
     * minus 6dp, read when first opened so the label has been laid out, and its height is 280dp
     * scaled by screen density, 560 px at density 2. Outside touch, focus and a background
     * drawable let a tap outside dismiss it, and dismissing restores the label's background.
     */
    private void initPresetPopupWindow() {
        if (presetPopupWindow != null) {
            return;
        }
        final View settingsView = getActivity().getLayoutInflater().inflate(R.layout.preset_list_layout, null);
        int width = mPresetTv.getWidth();

        presetPopupWindow = new PopupWindow(settingsView, width - IpodUtils.dpToPx(getActivity(), 6), (int) (280 * ScreenUtils2.screenDensity));
        presetPopupWindow.setOutsideTouchable(true);
        presetPopupWindow.setTouchable(true);
        presetPopupWindow.setBackgroundDrawable(new ColorDrawable());
        presetPopupWindow.setFocusable(true);
        // Captured when the popup is built; the click handler below truncates by this value rather
        // than by isfull.
        boolean fullMode = MusicPlayerApp.getInstance().fullMode;
        if (fullMode) {
            presetPopupWindow.setAnimationStyle(R.style.full_popwin_anim_style);
        } else {
            presetPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
        }

        presetPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (MusicPlayerApp.getInstance().fullMode) {
                    mPresetTv.setBackground(getResources().getDrawable(R.drawable.eq_button04));
                } else {
                    mPresetTv.setBackground(getResources().getDrawable(R.drawable.eq_button04_s));
                }
            }
        });

        RecyclerView recyclerView = (RecyclerView) settingsView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new RecyclerViewBugLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(AppContext.getContext(), 1));
        // The adapter shares presetEqualizerEntities, so the in-place refills elsewhere change
        // what it shows.
        adapter = new PresetAdapter(presetEqualizerEntities);
        adapter.setClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // With the save row shown, position 0 opens the save dialog with a 20 ms pulse,
                // and any other position is moved down by one to index the list: tapping row 3
                // selects preset 2.
                if (isShowSave()) {
                    if (position == 0) { //保存预置的地方。
                        saveUserPreset();
                        if (MusicPlayerApp.getInstance().virtualBassEnabled) {
                            if (vb != null) {
                                vb.vibrate(new long[]{0, 20}, -1);
                            }
                        }
                        return;
                    }
                    --position;
                }
                // selectPosition caches the chosen preset's index in the list.
                selectPosition = position;
                String presetOriginName = presetEqualizerEntities.get(position).getName();
                String presetName = presetOriginName;
                if (fullMode) {
                    if (presetOriginName != null && presetOriginName.length() > MAX_PRESET_NAME_LENGTH) {
                        presetOriginStr = presetOriginName;
                        presetName = presetOriginName.substring(0, MAX_PRESET_NAME_LENGTH - 3) + "...";
                    }
                } else {
                    if (presetOriginName != null && presetOriginName.length() > MAX_PRESET_NAME_LENGTH_HALF) {
                        presetOriginStr = presetOriginName;
                        presetName = presetOriginName.substring(0, MAX_PRESET_NAME_LENGTH_HALF - 1) + "...";
                    }
                }
                if (mPresetTv != null) {
                    mPresetTv.setText(presetName);
                }
                // Applies the chosen preset's bands through the proxy after the label has been
                // set.
                changeEqValue(position);

                //消失。
                if (MiscUtils.isActivityAlive(EqualizerFragment.this.getActivity())) {
                    presetPopupWindow.dismiss();
                }
                mPresetTv.setTextColor(Color.WHITE);
                if (MusicPlayerApp.getInstance().fullMode) {
                    mPresetTv.setBackground(getResources().getDrawable(R.drawable.eq_button04));
                } else {
                    mPresetTv.setBackground(getResources().getDrawable(R.drawable.eq_button04_s));
                }
                if (MusicPlayerApp.getInstance().virtualBassEnabled) {
                    if (vb != null) {
                        vb.vibrate(new long[]{0, 20}, -1);
                    }
                }
            }
        });

        // A long press on the save row does nothing; any other row opens the rename or delete
        // dialog, shifted the same way as clicks.
        adapter.setLongClickListener(new ItemLongClickListener() {
            @Override
            public void onItemLongClick(int position) {
                if (isShowSave()) {
                    if (position == 0) { //保存预置的地方。
                        return;
                    }
                    --position;
                }
                showEditDialog(position);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Builds the room popup once, 240dp tall and 6dp narrower than the room label. A click stores
     * the position, sets the label and, if the service is ready, applies that reverb index, pulses
     * and saves the index under the "reverb" preference before dismissing the popup. An exception
     * in a branch is printed and skips the rest of that branch, including the preference write.
     */
    private void initRoomPopupWindow() {
        if (roomPopupWindow != null) {
            return;
        }
        final View settingsView = getActivity().getLayoutInflater().inflate(R.layout.preset_list_layout, null);
        roomPopupWindow = new PopupWindow(settingsView, mRoomTv.getWidth() - IpodUtils.dpToPx(getActivity(), 6), (int) (240 * ScreenUtils2.screenDensity));
        roomPopupWindow.setOutsideTouchable(true);
        roomPopupWindow.setBackgroundDrawable(new ColorDrawable());
        roomPopupWindow.setFocusable(true);

        if (MusicPlayerApp.getInstance().fullMode) {
            roomPopupWindow.setAnimationStyle(R.style.full_popwin_anim_style);
        } else {
            roomPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
        }

        roomPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onDismiss() {
                mRoomTv.setTextColor(Color.WHITE);
                if (MusicPlayerApp.getInstance().fullMode) {
                    mRoomTv.setBackground(getResources().getDrawable(R.drawable.eq_button04));
                } else {
                    mRoomTv.setBackground(getResources().getDrawable(R.drawable.eq_button04_s));
                }
            }
        });

        RecyclerView recyclerView = (RecyclerView) settingsView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new RecyclerViewBugLayoutManager(AppContext.getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(AppContext.getContext(), 1));
        recyclerView.setHasFixedSize(true);
        roomStyleAdapter = new PresetAdapter(presetRoomStyleEqualizers);
        roomStyleAdapter.setClickListener(new ItemClickListener() {

            @Override
            public void onItemClick(int position) {
                selectRoomStylePosition = position;
                if (mRoomTv != null) {
                    mRoomTv.setText(presetRoomStyleEqualizers.get(position).getName());
                }
                // When the service is not ready the method returns here: the label already shows
                // the new name, but no reverb is applied and the popup is left open.
                if (!MusicPlayer.isServiceReady()) {
                    return;
                }
                // Each branch, 0 through 6, does the same three steps with its own index;
                // positions outside that range run none of them.
                if (selectRoomStylePosition == 0) {
                    setReverb = 0;
                    try {
                        MusicPlayer.setEqualizerPreset(setReverb);

                        if (MusicPlayerApp.getInstance().virtualBassEnabled) {
                            if (vb != null) {
                                vb.vibrate(new long[]{0, 20}, -1);
                            }

                        }
                        // The reverb index is saved under "reverb" only after setEqualizerPreset
                        // returned without throwing.
                        PreferenceStore.putPreference(AppContext.getContext(), "reverb", 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (selectRoomStylePosition == 1) {
                    setReverb = 1;
                    try {
                        MusicPlayer.setEqualizerPreset(setReverb);
                        if (MusicPlayerApp.getInstance().virtualBassEnabled) {
                            if (vb != null) {
                                vb.vibrate(new long[]{0, 20}, -1);
                            }

                        }
                        PreferenceStore.putPreference(AppContext.getContext(), "reverb", 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (selectRoomStylePosition == 2) {
                    setReverb = 2;
                    try {
                        MusicPlayer.setEqualizerPreset(setReverb);
                        if (MusicPlayerApp.getInstance().virtualBassEnabled) {
                            if (vb != null) {
                                vb.vibrate(new long[]{0, 20}, -1);
                            }

                        }
                        PreferenceStore.putPreference(AppContext.getContext(), "reverb", 2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (selectRoomStylePosition == 3) {
                    setReverb = 3;
                    try {
                        MusicPlayer.setEqualizerPreset(setReverb);
                        if (MusicPlayerApp.getInstance().virtualBassEnabled) {
                            if (vb != null) {
                                vb.vibrate(new long[]{0, 20}, -1);
                            }

                        }
                        PreferenceStore.putPreference(AppContext.getContext(), "reverb", 3);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (selectRoomStylePosition == 4) {
                    setReverb = 4;
                    try {
                        MusicPlayer.setEqualizerPreset(setReverb);
                        if (MusicPlayerApp.getInstance().virtualBassEnabled) {
                            if (vb != null) {
                                vb.vibrate(new long[]{0, 20}, -1);
                            }

                        }
                        PreferenceStore.putPreference(AppContext.getContext(), "reverb", 4);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (selectRoomStylePosition == 5) {
                    setReverb = 5;
                    try {
                        MusicPlayer.setEqualizerPreset(setReverb);
                        if (MusicPlayerApp.getInstance().virtualBassEnabled) {
                            if (vb != null) {
                                vb.vibrate(new long[]{0, 20}, -1);
                            }

                        }
                        PreferenceStore.putPreference(AppContext.getContext(), "reverb", 5);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (selectRoomStylePosition == 6) {
                    setReverb = 6;
                    try {
                        MusicPlayer.setEqualizerPreset(setReverb);
                        if (MusicPlayerApp.getInstance().virtualBassEnabled) {
                            if (vb != null) {
                                vb.vibrate(new long[]{0, 20}, -1);
                            }

                        }
                        PreferenceStore.putPreference(AppContext.getContext(), "reverb", 6);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (MiscUtils.isActivityAlive(EqualizerFragment.this.getActivity())) {
                    roomPopupWindow.dismiss();
                }
                mRoomTv.setTextColor(Color.WHITE);
                if (MusicPlayerApp.getInstance().fullMode) {
                    mRoomTv.setBackground(getResources().getDrawable(R.drawable.eq_button04));
                } else {
                    mRoomTv.setBackground(getResources().getDrawable(R.drawable.eq_button04_s));
                }
            }
        });
        recyclerView.setAdapter(roomStyleAdapter);
    }

    /**
     * Delegates to checkSeekVal.
     */
    private void checkPrevSeekVal() {
        checkSeekVal();
    }

    /**
     * Sets the label to the first preset whose stored levels exactly equal the equalizer's current
     * levels, and to the custom string when none does.
     */
    public void checkSeekVal() {
        boolean isEqual = false;
        for (int i = 0; i < presetEqualizerEntities.size(); i++) {
            try {
                // This check needs exact band equality, unlike checkSeekValSlide, which rounds
                // five-band levels to hundreds. A preset that throws while being compared is
                // logged and skipped, so the rest are still tried.
                if (Arrays.equals(presetEqualizerEntities.get(i).getValues(), EqualizerManager.getInstance().getEqualizer().getBandLevels())) {
                    isEqual = true;
                    if (mPresetTv != null) {
                        mPresetTv.setText(presetEqualizerEntities.get(i).getName());
                    }
                    break;
                }
            } catch (Throwable e) {
                LogUtils.d("", "异常##" + e.getMessage());
            }

        }
        if (!isEqual) {
            if (mPresetTv != null) {
                mPresetTv.setText(R.string.custom);
            }
        }

    }

    /**
     * Does nothing without a database manager or a proxy, and reloads the presets if the list is
     * null; position must be a valid index into presetEqualizerEntities, which the click handler
     * ensures by removing the save-row offset.
     */
    public void changeEqValue(int position) {
        if (eqInterForDBManager == null) {
            return;
        }
        if (presetEqualizerEntities == null) {
            presetEqualizerEntities = eqInterForDBManager.getPresets(getActivity());
        }
        EqPreset equalizer = presetEqualizerEntities.get(position);
        int[] bands = equalizer.getValues();
        if (EqualizerManager.getInstance().getEqualizerProxy() == null) {
            return;
        }
        EqualizerManager.getInstance().getEqualizerProxy().applyBandValues(bands, true);

    }

    /**
     * Clears the manager's UI bridge; setOtherEnable sets it again when it next runs.
     */
    public void releaseEq() {
        if (EqualizerManager.getInstance() != null) {
            EqualizerManager.getInstance().setUiBridge(null);
        }
    }

    /**
     * 提供给用户保存预置名字
     */
    @SuppressWarnings("deprecation")
    public void saveUserPreset() {
        if (eqInterForDBManager == null) {
            return;
        }
        if (presetEqualizerEntities == null) {
            presetEqualizerEntities = eqInterForDBManager.getPresets(getActivity());
        }
        final Dialog dlg = new Dialog(getActivity(), R.style.MyDialog);
        // The dialog is shown only while the activity is alive; its window is set up below in
        // either case.
        if (MiscUtils.isActivityAlive(EqualizerFragment.this.getActivity())) {
            dlg.show();
        }
        dlg.setCanceledOnTouchOutside(false);
        Window window = dlg.getWindow();
        window.setBackgroundDrawable(new ColorDrawable());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View layout = inflater.inflate(R.layout.save_preset, null);
        window.setContentView(layout);

        final EditText etv = (EditText) layout.findViewById(R.id.rename_etv);
        etv.requestFocus();

        TextView cancelButton = (TextView) layout.findViewById(R.id.cancel);
        final TextView saveButton = (TextView) layout.findViewById(R.id.save);
        cancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (MiscUtils.isActivityAlive(EqualizerFragment.this.getActivity())) {
                    dlg.dismiss();
                }
            }
        });
        // View.findViewById returns the view itself when its own id matches, so this puts the
        // listener on the save button.
        saveButton.findViewById(R.id.save).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String name = etv.getText().toString().trim();
                if (name.isEmpty()) {
                    ToastUtils.showShortText(AppContext.getContext(), "The equalizer preset name can not be null.");
                    return;
                }
                if (name.length() >= 80) {
                    ToastUtils.showShortText(AppContext.getContext(), "The equalizer preset name can not more then 80 words.");
                    return;
                }
                try {
                    if (PresetNameChecker.isNameTaken(etv.getText().toString().trim(), presetEqualizerEntities)) {
                        Toast.makeText(EqualizerFragment.this.getActivity(), getString(R.string.the_name_exist), Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        if (EqualizerManager.getInstance().getEqualizerProxy() != null) {
                            EqPreset cp = EqualizerManager.getInstance().getEqualizerProxy().buildPreset();
                            cp.setName(etv.getText().toString().trim());
                            eqInterForDBManager.savePreset(cp);
                        }
                        String name2 = etv.getText().toString().trim();
                        if (EqualizerFragment.this.isfull) {
                            if (name2.length() > MAX_PRESET_NAME_LENGTH) {
                                presetOriginStr = name2;
                                name2 = name2.substring(0, MAX_PRESET_NAME_LENGTH - 3) + "...";
                            }
                        } else {
                            if (name2.length() > MAX_PRESET_NAME_LENGTH_HALF) {
                                presetOriginStr = name2;
                                name2 = name2.substring(0, MAX_PRESET_NAME_LENGTH_HALF - 1) + "...";
                            }
                        }
                        if (mPresetTv != null) {
                            mPresetTv.setText(name2);
                        }

                    }
                    // The adapter is told of an insert at the last index, and the list contents
                    // are then refilled from the database below.
                    adapter.notifyItemInserted(presetEqualizerEntities.size() - 1);
                    ToastUtils.showShortToast(AppContext.getContext(), R.string.success);
                    // 数据库拿数据。
                    if (eqInterForDBManager != null && presetEqualizerEntities != null && getActivity() != null) {
                        presetEqualizerEntities.clear();
                        List<EqPreset> presetList2 = eqInterForDBManager.getPresets(getActivity());
                        presetEqualizerEntities.addAll(presetList2);
                    }
                    if (presetPopupWindow != null && MiscUtils.isActivityAlive(EqualizerFragment.this.getActivity())) {
                        presetPopupWindow.dismiss();
                    }

                } catch (Throwable e) {
                    LogUtils.d(MainActivity.class.getSimpleName(), "DbMgr.addEQ##" + e.getMessage());
                }
                // The dialog is dismissed whether or not saving succeeded, and also after a caught
                // error.
                if (MiscUtils.isActivityAlive(EqualizerFragment.this.getActivity())) {
                    dlg.dismiss();
                }
                // If the preset popup is still open it is closed here and the label's text color
                // and background are restored.
                if (presetPopupWindow.isShowing()) {
                    if (MiscUtils.isActivityAlive(EqualizerFragment.this.getActivity())) {
                        presetPopupWindow.dismiss();
                    }
                    mPresetTv.setTextColor(Color.WHITE);
                    if (MusicPlayerApp.getInstance().fullMode) {
                        mPresetTv.setBackground(getResources().getDrawable(R.drawable.eq_button04));
                    } else {
                        mPresetTv.setBackground(getResources().getDrawable(R.drawable.eq_button04_s));
                    }
                }
            }
        });
    }

    /**
     * True only when the label, trimmed, equals the custom string and the fragment is attached;
     * click handlers use this to decide whether position 0 is the save row.
     */
    private boolean isShowSave() {
        if (mPresetTv != null && getActivity() != null) {
            String string = mPresetTv.getText().toString().trim();
            if (string.equals(getActivity().getResources().getString(R.string.custom))) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * 修改或删除预置的弹出框。
     *
     * @param position
     */
    public void showEditDialog(final int position) {
        final RenameDialog oModifyInfoDialog = new RenameDialog(getActivity(), presetEqualizerEntities.get(position).getName());
        oModifyInfoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (MiscUtils.isActivityAlive(EqualizerFragment.this.getActivity())) {
            oModifyInfoDialog.show();
        }
        oModifyInfoDialog.setRenameDialogListener(new RenameDialog.RenameDialogListener() {
            @Override
            public void doConfirm(String cit, EditText etv) {
                if (etv == null) {
                    return;
                }
                String name = etv.getText().toString().trim();
                if (name.equals("")) {
                    Toast.makeText(EqualizerFragment.this.getActivity(), getString(R.string.name_is_null), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    try {
                        // The label is renamed only when the name is free and the label shows this
                        // preset's exact, uncut name.
                        if (!PresetNameChecker.isNameTaken(name, presetEqualizerEntities)
                                && mPresetTv.getText().toString().equals(presetEqualizerEntities.get(position).getName())) {
                            if (isfull) {
                                if (name.length() > MAX_PRESET_NAME_LENGTH) {
                                    presetOriginStr = name;
                                    mPresetTv.setText(name.substring(0, MAX_PRESET_NAME_LENGTH - 3) + "...");
                                } else {
                                    mPresetTv.setText(name);
                                }
                            } else {
                                if (name.length() > MAX_PRESET_NAME_LENGTH_HALF) {
                                    presetOriginStr = name;
                                    mPresetTv.setText(name.substring(0, MAX_PRESET_NAME_LENGTH_HALF - 1) + "...");
                                } else {
                                    mPresetTv.setText(name);
                                }
                            }

                        }
                        // A name that is taken shows a toast and cancels the dialog, returning
                        // before the list is refilled.
                        if (PresetNameChecker.isNameTaken(name, presetEqualizerEntities)) {
                            Toast.makeText(EqualizerFragment.this.getActivity(), getString(R.string.the_name_exist), Toast.LENGTH_SHORT).show();
                            oModifyInfoDialog.cancel();
                            return;
                        } else {
                            eqInterForDBManager.updatePreset(presetEqualizerEntities.get(position), name);
                            presetEqualizerEntities.get(position).setName(name);
                            adapter.notifyDataSetChanged();
                            InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (inputmanger.isActive()) // 隐藏软键盘
                            {
                                inputmanger.hideSoftInputFromWindow(etv.getWindowToken(), 0);
                            }
                            if (MiscUtils.isActivityAlive(EqualizerFragment.this.getActivity())) {
                                oModifyInfoDialog.dismiss();
                            }

                            Toast.makeText(EqualizerFragment.this.getActivity(), R.string.success, Toast.LENGTH_SHORT).show();

                        }
                        if (eqInterForDBManager != null && presetEqualizerEntities != null && getActivity() != null) {
                            presetEqualizerEntities.clear();
                            List<EqPreset> presetList2 = eqInterForDBManager.getPresets(getActivity());
                            presetEqualizerEntities.addAll(presetList2);
                            LogUtils.d(getClass().getSimpleName(), "#当前长度为：#" + presetEqualizerEntities.size());
                        }
                        if (MiscUtils.isActivityAlive(EqualizerFragment.this.getActivity()) && presetPopupWindow != null) {
                            presetPopupWindow.dismiss();
                        }

                    } catch (Exception e) {
                        LogUtils.d(EqualizerFragment.class.getSimpleName() + "#showEditDialog", "##" + e.getMessage());
                    }
                }
            }

            // Closes the rename dialog and asks for confirmation before deleting. On confirm, the
            // preset at this position is deleted from the database, the label falls back to the
            // custom string, the list is refilled in place and the preset popup is closed; the
            // negative button only dismisses the dialog.
            @Override
            public void doCancel() {
                if (MiscUtils.isActivityAlive(EqualizerFragment.this.getActivity())) {
                    oModifyInfoDialog.dismiss();
                }
                try {
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(EqualizerFragment.this.getActivity());
                    builder.title(R.string.main_delete_promp);
                    builder.content(getString(R.string.delete_preset_tips) + presetEqualizerEntities.get(position).getName() + " ?");
                    builder.positiveText(getResources().getString(R.string.delete));
                    builder.negativeText(getResources().getString(R.string.cancel_s));
                    builder.onPositive(new MaterialDialog.SingleButtonCallback() {

                        @Override
                        public void onClick(MaterialDialog dlg, DialogAction which) {
                            if (presetEqualizerEntities != null && eqInterForDBManager != null) {
                                eqInterForDBManager.deletePreset(presetEqualizerEntities.get(position));
                                if (mPresetTv != null) {
                                    mPresetTv.setText(R.string.custom);
                                }
                            }
                            if (eqInterForDBManager != null && presetEqualizerEntities != null && getActivity() != null) {
                                presetEqualizerEntities.clear();
                                List<EqPreset> presetList2 = eqInterForDBManager.getPresets(getActivity());
                                presetEqualizerEntities.addAll(presetList2);
                                LogUtils.d(getClass().getSimpleName(), "#当前长度为：#" + presetEqualizerEntities.size());
                            }
                            if (MiscUtils.isActivityAlive(EqualizerFragment.this.getActivity()) && presetPopupWindow != null) {
                                presetPopupWindow.dismiss();
                            }
                        }
                    });
                    builder.onNegative(new MaterialDialog.SingleButtonCallback() {

                        @Override
                        public void onClick(MaterialDialog dlg, DialogAction which) {
                            if (MiscUtils.isActivityAlive(EqualizerFragment.this.getActivity())) {
                                dlg.dismiss();
                            }

                        }
                    });
                    builder.show();
                } catch (Throwable e) {
                    LogUtils.d("", "异常##" + e.getMessage());
                }
            }
        });
    }

    /**
     * Bridge callback for band changes; both arguments are ignored and only a 5 ms pulse is given
     * when virtualBassEnabled is set.
     */
    @Override
    public void eq_setVibration(int bandType, int bandLevel) {
        if (MusicPlayerApp.getInstance().virtualBassEnabled) {
            //vibrate just for a small time, 5ms
            if (vb != null) {
                vb.vibrate(new long[]{0, 5}, -1);
            }
        }
    }

    /**
     * Bridge callback after band levels change; it re-runs the rounded preset match so the label
     * follows the bands.
     */
    @Override
    public void eq_changePresetName() {
        checkSeekValSlide();
    }

    /**
     * Undoes what onCreateView and initData set up: releases the equalizer, drops the meta
     * listener, unregisters from EventBus, which rejects a second register of the same subscriber,
     * and unregisters the receiver. If unregistering fails the field is left set. The database
     * manager is closed last.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        back();
        if (getActivity() != null) {
            if (getActivity() instanceof BaseActivity) {
                ((BaseActivity) getActivity()).removeMetaListener(this);
                LogUtils.log("移除了监听者..." + "");
            }
        }
        EventBus.getDefault().unregister(this);

        if (playReceiver != null) {
            try {
                AppContext.getContext().unregisterReceiver(playReceiver);
                playReceiver = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (eqInterForDBManager != null) {
            eqInterForDBManager.close();
        }
    }

    /**
     * Has no body; setWidgetListener calls it last.
     */
    private void setOnSeekBarChangeListener() {
    }

}
