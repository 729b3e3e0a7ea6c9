/*
 * Drives the equalizer screen: two rotary knobs for bass and virtualizer strength, an on/off
 * toggle, a popup list of saved EQ presets and a popup list of room reverb styles. onCreateView
 * inflates the full or compact layout, loads presets from the database, hands band levels to the
 * EqualizerManager proxy, restores the knob angles from saved preferences, and then wires the
 * listeners. Knob and toggle changes go both to MusicService.instance and to the manager's
 * equalizer, and each new value is written to PreferenceStore. Preset saves, renames and deletes
 * go to the PresetDao and then refill the in-memory preset list in place, so positions in that
 * list stay in step with the database. onDestroyView releases the equalizer and the DAO and
 * unregisters from EventBus.
 */
package com.pelnotra.bassbooster.fragments.equalizer;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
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
import com.pelnotra.bassbooster.utils.PreferenceStore;
import com.pelnotra.bassbooster.utils.ScreenUtils2;
import com.pelnotra.bassbooster.utils.ToastUtils;
import com.pelnotra.bassbooster.view.ArcProgressView;
import com.pelnotra.bassbooster.view.DividerItemDecoration;
import com.pelnotra.bassbooster.view.RenameDialog;
import com.pelnotra.bassbooster.view.RotatView;
import com.pelnotra.bassbooster.view.recyclerview_fastscroll.views.RecyclerViewBugLayoutManager;

import equalizer.module.core.db.PresetDatabaseManager;
import equalizer.module.core.entity.EqPreset;
import equalizer.module.core.interfaces.EqualizerUiBridge;
import equalizer.module.core.interfaces.PresetDao;
import app.equalizer.EqualizerManager;
import equalizer.module.core.util.DefaultPresetValues;
import equalizer.module.core.util.EqualizerUtils;
import equalizer.module.core.util.PresetNameChecker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.yokeyword.fragmentation_swipeback.SwipeBackFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import podmusic.player.equalizer.bassbooster.R;

public class Equalizer2Fragment extends SwipeBackFragment implements PlaybackListener, EqualizerUiBridge {

    /**
     * DAO for user and built-in EQ presets; created in initData and released in onDestroyView, so
     * database calls after the view is destroyed are not valid.
     */
    private PresetDao eqInterForDBManager;  // 数据库管理

    private View mView;
    private TextView mPresetTv, mRoomTv;//预设
    private ImageView mEqOffOnBtn, mIvBack,mBackBtn;//效果的开关,和左上角的返回键
    private PopupWindow presetPopupWindow, roomPopupWindow;//预设， 房间的弹框

    /**
     * Presets loaded from the DAO. Save, rename and delete refill this same list with clear/addAll
     * instead of assigning a new one, and list indexes are used directly as preset positions.
     */
    private List<EqPreset> presetEqualizerEntities;
    /**
     * Seven fixed room entries built by query(); a row's position here is the reverb index passed
     * to MusicService.getReverb.
     */
    private List<EqPreset> presetRoomStyleEqualizers;
    /**
     * isHasEffect holds the effect state read just before a toggle, so later steps in the click
     * handler can use its inverse as the new state; isfull is the layout mode captured once in
     * initView.
     */
    private boolean isHasEffect, isfull;

    /**
     * Replaced by the equalizer's current band levels each time checkSeekValSlide runs; the
     * initial five-slot array is only a placeholder until then.
     */
    private int[] seekBarVal = new int[5];

    /**
     * Used for short haptic ticks; every vibrate call also checks virtualBassEnabled and that this
     * is non-null.
     */
    private Vibrator vb;//震动器
    /**
     * Full-mode label limit: names longer than 11 characters keep 8 characters plus "...", so a
     * 15-character name is shown as 11 characters.
     */
    private static final int MAX_PRESET_NAME_LENGTH = 11;
    /**
     * Compact-mode label limit: names longer than 7 characters keep 6 characters plus "...", for a
     * 9-character label.
     */
    private static final int MAX_PRESET_NAME_LENGTH_HALF = 7;

    /**
     * Each knob has a background arc drawn at 360 degrees and a level arc that follows the knob's
     * current angle.
     */
    private ArcProgressView mBassViewLevel, mVirtualizerLevelBg, mBassViewBg, mVirtualizerLevel;
    private RotatView mBassRotatView, mVirtualizerRotatView;
    /**
     * Both adapters are created lazily, the first time their popup is opened; code that calls
     * adapter before the preset popup exists gets null.
     */
    private PresetAdapter roomStyleAdapter = null, adapter = null;

    /**
     * Factory that attaches an arguments bundle carrying a transition_name entry.
     */
    public static Equalizer2Fragment newInstance() {
        Equalizer2Fragment fragment = new Equalizer2Fragment();
        Bundle bundle = new Bundle();
        bundle.putString("transition_name", "");
        fragment.setArguments(bundle);
        return fragment;
    }

    private final RotatView.OnChangeListener bassRotatViewChange = new RotatView.OnChangeListener() {
        // Runs while the bass knob turns: it moves the level arc to the knob angle and sends
        // delta_degree scaled by 1000 to the service as the bass strength. The null checks skip
        // all work once the view or activity is gone.
        @Override
        public void onChange(float degree, float delta_degree) {
            if (mBassViewLevel != null && getActivity() != null) {
                mBassViewLevel.setDegree(degree);
                if (MusicService.instance != null) {
                    // The knob reports a swept fraction; multiplying by 1000 gives the service's
                    // strength scale, so half a sweep (0.5) becomes 500.
                    MusicService.instance.setBassValue(delta_degree * 1000);
                }
                if (MusicPlayerApp.getInstance().virtualBassEnabled && vb != null) {
                    try {
                        // Pattern {0, 5} with repeat -1 means no delay, a 5 ms pulse, and no
                        // repeat; any failure from the vibrator is logged and ignored so turning
                        // the knob never stops.
                        vb.vibrate(new long[]{0, 5}, -1);
                    } catch (Throwable throwable) {
                        LogUtils.d("", "异常##" + throwable.getMessage());
                    }
                }
            }
        }

        // Only the final value is saved, when the finger lifts, using the same ×1000 scale, so
        // setBarMax can turn it back into an angle on the next launch.
        @Override
        public void onStopTouch(RotatView rotatView) {
            PreferenceStore.putPreference(getActivity(), "BassEffect.BASS_VALUE", rotatView.getDeta_degree() * 1000);
        }
    };

    private final RotatView.OnChangeListener virtualizerRotatViewChange = new RotatView.OnChangeListener() {
        // Same flow as the bass knob, applied to the virtualizer level arc and the service's
        // virtual strength.
        @Override
        public void onChange(float degree, float delta_degree) {
            mVirtualizerLevel.setDegree(degree);
            if (MusicService.instance != null) {
                MusicService.instance.setVirtualValue(delta_degree * 1000);
            }
            if (MusicPlayerApp.getInstance().virtualBassEnabled && vb != null) {
                try {
                    vb.vibrate(new long[]{0, 5}, -1);
                } catch (Throwable throwable) {
                    LogUtils.d("", "异常##" + throwable.getMessage());
                }
            }
        }

        @Override
        public void onStopTouch(RotatView rotatView) {
            // Saved under its own key with the ×1000 scale; setBarMax reads it back to place the
            // virtualizer knob.
            PreferenceStore.putPreference(getActivity(), "VirtualEffect.VIRTUAL_VALUE", rotatView.getDeta_degree() * 1000);
        }
    };
    /**
     * The top-left back icon flips the host's view flipper rather than leaving the fragment.
     */
    private final View.OnClickListener mIvBackListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switchLayout();
        }
    };

    /**
     * The full-mode back button forwards to the activity's back handling; it only exists in
     * layouts that contain back_full_btn.
     */
    private final View.OnClickListener mBackBtnOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getActivity().onBackPressed();
        }
    };

    /**
     * Toggles the audio effects. Turning off disables the equalizer at once; turning on first
     * broadcasts a close action to the other EQ service and stops early if EqualizerBroadcasts
     * reports both its EQ and virtualizer as enabled. In that early case the service, the other
     * controls and the broadcasts below stay unchanged.
     */
    private final View.OnClickListener mEqOffOnBtnOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Hands the playback service to the manager when it has no equalizer yet, so the
            // getEqualizer calls below have one to act on.
            if (null == EqualizerManager.getInstance().getEqualizer()) {
                EqualizerManager.getInstance().setPlaybackBridge(MusicService.instance);
            }
            // Captured before any change so the rest of the handler can use !isHasEffect as the
            // new state, whichever branch ran.
            isHasEffect = MusicPlayerApp.getInstance().effectEnabled;
            if (isHasEffect) {
                EqualizerManager.getInstance().getEqualizer().setEnabled(false);
                MusicPlayerApp.getInstance().setEqEnabled(false);
                mEqOffOnBtn.setImageDrawable(getResources().getDrawable(R.drawable.widget_eq_button_off));
            } else {
                if (null != getActivity()) {
                    getActivity().sendBroadcast(new Intent("com.kuxun.equalizer.or.musicplayer.close.eq.service"));
                    if (EqualizerBroadcasts.eqEnabled && EqualizerBroadcasts.virtualizerEnabled) {
                        return;
                    }
                }
                EqualizerManager.getInstance().getEqualizer().setEnabled(true);
                MusicPlayerApp.getInstance().setEqEnabled(true);
                mEqOffOnBtn.setImageDrawable(getResources().getDrawable(R.drawable.eq_button06_on));
            }

            // The service, the other controls and the two broadcasts all get the inverse of the
            // old state, e.g. old true means everything is set to false.
            if (MusicService.instance != null) {
                MusicService.instance.setEffectEnable(!isHasEffect);
            }
            setOtherEnable(!isHasEffect);

            // The two broadcasts let other components, such as a notification or widget, refresh
            // after the state changed.
            if (getActivity() != null) {
                getActivity().sendBroadcast(new Intent("notify_notification777"));
                getActivity().sendBroadcast(new Intent("com.pelnotra.bassbooster.action.effect.change"));
            }
        }
    };

    /**
     * Opens or closes the preset popup. On open, the anchor background switches to its pressed
     * image, and the list gets a leading "save" row only while the label reads the custom string.
     */
    private final View.OnClickListener mPresetTvListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Built lazily on the first click, after layout, because the popup width comes from
            // mPresetTv.getWidth().
            if (presetPopupWindow == null) {
                initPresetPopupWindow();
            }
            // A second tap on the label closes an open popup; dismiss is skipped when the activity
            // is no longer alive.
            if (presetPopupWindow.isShowing()) {//窗口显示的时候
                if (MiscUtils.isActivityAlive(getActivity())) {
                    presetPopupWindow.dismiss();
                }
            } else {
                try {
                    // Full mode drops the list below the anchor, shifted 3 dp right. Compact mode
                    // places it above by subtracting the popup height from the anchor's screen y;
                    // for example, an anchor at y=1500 and a 840 px popup puts the popup's top at
                    // y=660.
                    if (isfull) {
                        presetPopupWindow.showAsDropDown(v, IpodUtils.dpToPx(getActivity(), 3), 0);
                    } else {
                        int[] location = new int[2];
                        v.getLocationOnScreen(location);
                        presetPopupWindow.showAtLocation(v,//popupwindow坐标的参照物
                                Gravity.NO_GRAVITY,
                                location[0],
                                location[1] - presetPopupWindow.getHeight());
                    }
                } catch (Exception e) {
                    // When the placed show throws, the popup falls back to a plain drop-down under
                    // the anchor.
                    presetPopupWindow.showAsDropDown(v);
                }

                if (MusicPlayerApp.getInstance().fullMode) {
                    mPresetTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.eq_button04_2_on));
                } else {
                    mPresetTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.eq_button04_2_on_s));
                }

                // The header row changes every position in the list by one; the click listeners
                // undo this through isShowSave, which performs the same label test.
                if (mPresetTv.getText().toString().trim().equals(getActivity().getResources().getString(R.string.custom))) {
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
     * Opens or closes the room popup, using the same placement rules as the preset popup; there is
     * no save header here.
     */
    private final View.OnClickListener mRoomTvListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (roomPopupWindow == null) {
                initRoomPopupWindow();
            }
            if (roomPopupWindow.isShowing()) {
                if (MiscUtils.isActivityAlive(getActivity())) {
                    roomPopupWindow.dismiss();
                }
            } else {

                // Compact mode shows the popup above the anchor, at anchor y minus popup height;
                // any exception falls back to showAsDropDown.
                try {
                    if (isfull) {//全屏时显示的位置
                        roomPopupWindow.showAsDropDown(v, IpodUtils.dpToPx(getActivity(), 3), 0);
                    } else {//非全屏时显示的位置
                        int[] location = new int[2];
                        v.getLocationOnScreen(location);
                        roomPopupWindow.showAtLocation(v,
                                Gravity.NO_GRAVITY,
                                location[0],
                                location[1] - roomPopupWindow.getHeight());
                    }
                } catch (Exception e) {
                    roomPopupWindow.showAsDropDown(v);
                }
                // The pressed background is restored by the popup's dismiss listener.
                if (MusicPlayerApp.getInstance().fullMode) {
                    mRoomTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.eq_button04_2_on));
                } else {
                    mRoomTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.eq_button04_2_on_s));
                }
            }
        }
    };

    /**
     * Builds the screen in a fixed order: register as UI bridge, inflate and find views, load
     * data, apply saved state, attach listeners, then register on EventBus. initData uses mRoomTv
     * and initWidget uses every knob view, so initView must run first; listeners go on last so
     * restoring knob angles does not fire the change callbacks.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registers this fragment with the manager so proxy calls made during setup can reach
        // eq_changePresetName and eq_setVibration.
        EqualizerManager.getInstance().setUiBridge(this);
        initView(inflater);
        initData();
        initWidget();
        setWidgetListener();
        // Paired with the unregister in onDestroyView; while registered, FlagHolder events reach
        // onEvent.
        EventBus.getDefault().register(this);
        return mView;
    }

    /**
     * Inflates the full or compact layout and computes the column width that the equalizer proxy
     * uses to lay out its band views.
     */
    private void initView(LayoutInflater inflater) {
        isfull = MusicPlayerApp.getInstance().fullMode;

        // One fifth of the usable width after side margins. In full mode, a 1080 px screen at
        // density 3 gives (1080 − 240) / 5 = 168 px.
        int mMiddleWidth = 0;
        try {
            if (isfull) {
                mView = inflater.inflate(R.layout.fragment_full_equalizer, null);      //全屏的频谱界面
                mMiddleWidth = (EqualizerUtils.getScreenWidth(AppContext.getContext()) - EqualizerUtils.dpToPx(AppContext.getContext(), 80)) / 5;   //全屏频谱界面显示的位置
            } else {
                mView = inflater.inflate(R.layout.fragment_equalizer, null);           //非全屏的频谱界面
                // Compact mode takes the measured background width when MainActivity has recorded
                // one, and otherwise uses the screen width scaled by 0.68194; 60 dp of margin is
                // removed either way.
                if (MainActivity.backgroundWidth != 0) {
                    mMiddleWidth = (MainActivity.backgroundWidth - EqualizerUtils.dpToPx(AppContext.getContext(), 60)) / 5;
                } else {                                            //屏幕宽度
                    mMiddleWidth = ((int) (EqualizerUtils.getScreenWidth(AppContext.getContext()) * 0.68194F) - EqualizerUtils.dpToPx(AppContext.getContext(), 60)) / 5;
                }
            }
        } catch (Throwable throwable) {
            // An inflate or measuring failure is logged and the host activity is finished.
            LogUtils.d("", "异常##" + throwable.getMessage());

            getActivity().finish();
        }

        // Stops here when nothing was inflated, so the findViewById calls below never run on a
        // null view.
        if (mView == null) {
            LogUtils.d("", "异常#mView==null#");
            getActivity().finish();
            return;
        }
        mIvBack = (ImageView) mView.findViewById(R.id.back_btn);
        // The proxy takes over the band controls inside mView, spacing them by mMiddleWidth.
        EqualizerManager.getInstance().getEqualizerProxy().initView(getActivity(), mView, mMiddleWidth);

        mVirtualizerLevelBg = (ArcProgressView) mView.findViewById(R.id.virtualizer_level_bg);
        mVirtualizerLevel = (ArcProgressView) mView.findViewById(R.id.virtualizer_level);
        mVirtualizerRotatView = (RotatView) mView.findViewById(R.id.virtualizerRotatView);

        mBassViewBg = (ArcProgressView) mView.findViewById(R.id.bassboot_level_bg);
        mBassViewLevel = (ArcProgressView) mView.findViewById(R.id.bassboot_level);
        mBassRotatView = (RotatView) mView.findViewById(R.id.bassRotatView);
        mPresetTv = (TextView) mView.findViewById(R.id.preset_tv);
        mRoomTv = (TextView) mView.findViewById(R.id.room_tv);
        mEqOffOnBtn = (ImageView) mView.findViewById(R.id.eq_off_on_btn);
        mBackBtn = (ImageView) mView.findViewById(R.id.back_full_btn);

    }

    /**
     * Loads presets and room names, shows the current room, and pushes the equalizer's band levels
     * to the proxy's views.
     */
    private void initData() {

        // Subscribes to playback metadata callbacks; removeMetaListener in onDestroyView undoes
        // this.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).addMetaListener(this);
        }

        // The DAO is created per view, and loadPresets returns the list that every later preset
        // action indexes into.
        eqInterForDBManager = new PresetDatabaseManager(getActivity());
        presetEqualizerEntities = eqInterForDBManager.loadPresets(getActivity());
        // Room names are built from resources instead of the database.
        presetRoomStyleEqualizers = query();
        // The equalizer is created on demand through the service bridge, since getPresetIndex and
        // getBandLevels below need one.
        if (null == EqualizerManager.getInstance().getEqualizer()) {
            EqualizerManager.getInstance().setPlaybackBridge(MusicService.instance);
        }
        // The equalizer's preset index selects the room name, so it must fall within the seven
        // entries from query().
        final int preset = EqualizerManager.getInstance().getEqualizer().getPresetIndex();

        if (null != mRoomTv) {
            mRoomTv.setText(presetRoomStyleEqualizers.get(preset).getName());
        }
        vb = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        if (presetEqualizerEntities == null) {
            LogUtils.d(getClass().getSimpleName(), "#initData#哎呀，从数据库拿到的数据为空~");
        }

        // On narrow devices the current levels are shown unchanged. Elsewhere, more than five
        // levels are swapped for DEFAULT_BANDS, so only a five-band array or null reaches the
        // proxy as-is.
        int[] ints = EqualizerManager.getInstance().getEqualizer().getBandLevels();
        LogUtils.d(getClass().getSimpleName(), "##实际值：" + Arrays.toString(ints));
        if (EqualizerUtils.isNarrowDevice()) {
            EqualizerManager.getInstance().getEqualizerProxy().setBandLevels(ints, true);
        } else {
            if (null != ints && ints.length > 5) {
                EqualizerManager.getInstance().getEqualizerProxy().setBandLevels(DefaultPresetValues.DEFAULT_BANDS, true);
            } else {
                EqualizerManager.getInstance().getEqualizerProxy().setBandLevels(ints, true);
            }
        }
    }

    /**
     * Builds the seven room entries from the room_name string array, giving each its index as the
     * reverb index; the array must hold at least seven strings.
     */
    private List<EqPreset> query() {
        List<EqPreset> list = new ArrayList<>();
        String[] sounds = getResources().getStringArray(R.array.room_name);
        for (int i = 0; i < 7; i++) {
            EqPreset soundEffect = new EqPreset();
            soundEffect.setIndex(i);
            soundEffect.setName(sounds[i]);
            list.add(soundEffect);
        }
        return list;
    }

    /**
     * Order matters: the toggle state decides enabled/disabled images, the knob backgrounds and
     * arcs come next, and setBarMax then sets the angles on those prepared views.
     */
    private void initWidget() {
        setEnableImageView();   //判断效果均衡器是不是开着，做相应的设置
        setEQView();            //去的界面显示，然后设置里面的参数
        setBarMax();
    }

    /**
     * Chooses full or compact knob artwork and prepares the knob geometry before setBarMax
     * computes angles from the knob arcs.
     */
    private void setEQView() {
        if (isfull) {
            mBassViewBg.setImageResource(R.drawable.eq_full_button02);
            mVirtualizerLevelBg.setImageResource(R.drawable.eq_full_button02);
        } else {
            mBassViewBg.setImageResource(R.drawable.eq_button02);
            mVirtualizerLevelBg.setImageResource(R.drawable.eq_button02);
        }
        // The background arcs are always drawn as full circles; only the level arcs follow the
        // knob.
        mBassViewBg.setDegree(360);
        mVirtualizerLevelBg.setDegree(360);
        // Both knobs get an arc of 30 here, before setBarMax reads the arc field.
        mBassRotatView.setArc(30);
        mVirtualizerRotatView.setArc(30);
    }

    // 根据保存的低音和环绕值恢复旋钮角度
    private void setBarMax() {
        // The preset label is re-matched to the current bands first; any failure, such as a stored
        // value of another type breaking the Float cast, is printed and leaves the knobs at their
        // default angles.
        try {
            checkSeekValSlide();
            float bassValue = (Float) PreferenceStore.getPreference(getActivity(), "BassEffect.BASS_VALUE", 0.0F);
            // Saved values are knob deltas times 1000, so dividing by 1000 gives back the swept
            // fraction, and 30 is added as the start offset. For example, a stored 500 with a
            // arc of 300 gives 500 / 1000 * 300 + 30 = 180 degrees.
            float bassDegree = bassValue / 1000.0F * mBassRotatView.arc + 30.0F;
            LogUtils.d(getClass().getSimpleName(),
                    "#bass=#" + bassValue + " mBassRotaArc=" + mBassRotatView.arc + " bassDegree" + bassDegree);
            mBassRotatView.setDegree(bassDegree);
            mBassViewLevel.setDegree(bassDegree);
            // The virtualizer uses the same inverse of the ×1000 scale, with the same 30-degree
            // offset as the bass knob.
            float virtualValue = (Float) PreferenceStore.getPreference(getActivity(), "VirtualEffect.VIRTUAL_VALUE", 0.0F) / 1000.0F;
            float virtualDegree = virtualValue * mVirtualizerRotatView.arc + 30.0F;
            mVirtualizerRotatView.setDegree(virtualDegree);
            mVirtualizerLevel.setDegree(virtualDegree);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the toggle image from the app-wide effect flag and enables or disables the other
     * controls to match.
     */
    private void setEnableImageView() {
        boolean effectEnabled = MusicPlayerApp.getInstance().effectEnabled;//是否开启效果音(目前来说是eq)
        if (effectEnabled) {
            mEqOffOnBtn.setImageDrawable(getResources().getDrawable(R.drawable.eq_button06_on));//图片
        } else {
            mEqOffOnBtn.setImageDrawable(getResources().getDrawable(R.drawable.widget_eq_button_off));
        }
        setOtherEnable(effectEnabled);
    }

    /**
     * Turns the equalizer proxy and all the other controls on or off together, and swaps the level
     * arc images between on and off artwork for the current mode.
     */
    private void setOtherEnable(boolean enable) {
        // Re-registers this fragment when the manager's bridge was cleared, for example by
        // releaseEq, so the proxy can reach it again.
        if (null == EqualizerManager.getInstance().getUiBridge()) {
            EqualizerManager.getInstance().setUiBridge(this);
        }
        EqualizerManager.getInstance().getEqualizerProxy().setEnabled(enable);//开启或者是关闭均衡器
        mPresetTv.setEnabled(enable);
        mRoomTv.setEnabled(enable);
        mBassRotatView.setEnabled(enable);
        mVirtualizerRotatView.setEnabled(enable);
        // Image decoding can fail with OutOfMemoryError; it is caught and logged so the controls
        // are still enabled or disabled correctly.
        try {
            if (enable) {
                if (isfull) {
                    mVirtualizerLevel.setImageResource(R.drawable.eq_full_button02_on);
                    mBassViewLevel.setImageResource(R.drawable.eq_full_button02_on);
                } else {
                    mVirtualizerLevel.setImageResource(R.drawable.eq_button02_on);
                    mBassViewLevel.setImageResource(R.drawable.eq_button02_on);
                }
            } else if (isfull) {
                mVirtualizerLevel.setImageResource(R.drawable.eq_full_button02_off);
                mBassViewLevel.setImageResource(R.drawable.eq_full_button02_off);
            } else {
                mVirtualizerLevel.setImageResource(R.drawable.eq_button02_off);
                mBassViewLevel.setImageResource(R.drawable.eq_button02_off);
            }
        } catch (OutOfMemoryError error) {
            LogUtils.d("", "Error##" + error.getMessage());
        } catch (Throwable throwable) {
            LogUtils.d("", "error##" + throwable.getMessage());
        }
    }

    /**
     * Listeners are attached after initWidget, so the restored knob angles are not saved back or
     * sent to the service.
     */
    private void setWidgetListener() {
        mIvBack.setOnClickListener(mIvBackListener);
        mBassRotatView.setOnChangeListener(bassRotatViewChange);
        mVirtualizerRotatView.setOnChangeListener(virtualizerRotatViewChange);
        mPresetTv.setOnClickListener(mPresetTvListener);
        mRoomTv.setOnClickListener(mRoomTvListener);
        mEqOffOnBtn.setOnClickListener(mEqOffOnBtnOnClick);
        if (null != mBackBtn) {
            mBackBtn.setOnClickListener(mBackBtnOnClick);
        }
        // Band changes are handled by the equalizer proxy, not by listeners set here.
        setOnSeekBarChangeListener();
    }

    private void setOnSeekBarChangeListener() {

    }

    /****************popwindow**************/

    private void initPresetPopupWindow() {
        // Builds the preset popup once: sizing, dismiss behaviour, animation, and a list whose
        // click and long-click handlers apply, save, rename or delete presets.
        if (presetPopupWindow != null) {
            return; //防止重复初始化
        }
        View popView = getActivity().getLayoutInflater().inflate(R.layout.preset_list_layout, null);
        int mPresetTvWidth = mPresetTv.getWidth();//预设下拉框的宽度
        // Width matches the label minus 6 dp, and height is a fixed 280 dp converted with the
        // stored screen density, e.g. 840 px at density 3.
        presetPopupWindow = new PopupWindow(popView, mPresetTvWidth - IpodUtils.dpToPx(getActivity(), 6), (int) (280 * ScreenUtils2.screenDensity));
        presetPopupWindow.setOutsideTouchable(true);
        presetPopupWindow.setTouchable(true);
        // A background drawable lets PopupWindow deliver outside touches, so with
        // setOutsideTouchable a tap outside dismisses it.
        presetPopupWindow.setBackgroundDrawable(new ColorDrawable());  //占了剩下的空白位置
        // Focusable so the popup takes back-key presses and closes on them.
        presetPopupWindow.setFocusable(true);

        //动画
        boolean fullMode = MusicPlayerApp.getInstance().fullMode;
        // The animation style is picked once from fullMode when the popup is built.
        if (fullMode) {
            presetPopupWindow.setAnimationStyle(R.style.full_popwin_anim_style);
        } else {
            presetPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
        }

        // Restores the label's idle background however the popup closes: a tap outside, the back
        // key, or an explicit dismiss.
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


        //房间、预设的adapter
        RecyclerView recyclerView = (RecyclerView) popView.findViewById(R.id.recyclerView);
        // Vertical list with a one-pixel divider; setHasFixedSize tells RecyclerView that content
        // changes do not resize the list.
        RecyclerViewBugLayoutManager linearLayoutManager = new RecyclerViewBugLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        //分割线
        recyclerView.addItemDecoration(new DividerItemDecoration(AppContext.getContext(), 1));
        // The adapter is given presetEqualizerEntities; the click handlers read the same list by
        // position.
        adapter = new PresetAdapter(presetEqualizerEntities);//预设的adapter

        //点击事件
        adapter.setClickListener(new ItemClickListener() {
            // With the save header shown, row 0 opens the save dialog and every other row maps to
            // position − 1; for example, tapping row 3 applies preset index 2.
            @Override
            public void onItemClick(int position) {
                if (isShowSave()) {//是否在首位显示保存这个按钮
                    if (position == 0) {
                        saveUserPreset();
                        if (MusicPlayerApp.getInstance().virtualBassEnabled && vb != null) {
                            vb.vibrate(new long[]{0, 20}, -1);
                        }
                        return;
                    } else {
                        // Without the header, the row position is used directly as the preset
                        // index.
                        position = position - 1;
                    }
                }
                // The preset name is shortened for the label using the limits for the current
                // mode.
                String res_name = presetEqualizerEntities.get(position).getName();
                // fullMode was captured when the popup was built, so it decides truncation even if
                // the app mode changes later.
                if (fullMode) {
                    if (res_name != null && res_name.length() > MAX_PRESET_NAME_LENGTH) {
                        res_name = res_name.substring(0, MAX_PRESET_NAME_LENGTH - 3) + "...";
                    }
                } else {
                    if (null != res_name && res_name.length() > MAX_PRESET_NAME_LENGTH_HALF) {
                        res_name = res_name.substring(0, MAX_PRESET_NAME_LENGTH_HALF - 1) + "...";
                    }
                }
                if (null != mPresetTv) {
                    mPresetTv.setText(res_name);
                }
                // Pushes the chosen preset's bands to the equalizer proxy after the label is
                // updated.
                changeEqValue(position);

                if (MiscUtils.isActivityAlive(getActivity())) {
                    presetPopupWindow.dismiss();
                }
                mPresetTv.setTextColor(Color.WHITE);
                if (MusicPlayerApp.getInstance().fullMode) {
                    mPresetTv.setBackground(getResources().getDrawable(R.drawable.eq_button04));
                } else {
                    mPresetTv.setBackground(getResources().getDrawable(R.drawable.eq_button04_s));
                }

                if (MusicPlayerApp.getInstance().virtualBassEnabled && vb != null) {
                    vb.vibrate(new long[]{0, 20}, -1);
                }
            }
        });
        // Long-press opens the rename/delete dialog with the same header offset; the save row
        // itself ignores long-presses.
        adapter.setLongClickListener(new ItemLongClickListener() {
            @Override
            public void onItemLongClick(int position) {
                if (isShowSave()) { //是否在首位显示保存这个按钮
                    if (position == 0) {
                        return;
                    } else {
                        position = position - 1;
                    }
                }
                // position here is already a preset index, with no header row.
                showEditDialog(position);
            }
        });
        recyclerView.setAdapter(adapter);

    }

    /**
     * Builds the room popup once. Its rows map straight to room indexes, and a tap applies the
     * matching reverb through the service.
     */
    private void initRoomPopupWindow() {
        if (roomPopupWindow != null) {
            return; //防止重复初始化
        }
        View popView = getActivity().getLayoutInflater().inflate(R.layout.preset_list_layout, null);
        // Width follows the room label minus 6 dp; height is a fixed 240 dp.
        roomPopupWindow = new PopupWindow(popView, mRoomTv.getWidth() - IpodUtils.dpToPx(getActivity(), 6), (int) (240 * ScreenUtils2.screenDensity));
        roomPopupWindow.setOutsideTouchable(true);
        roomPopupWindow.setBackgroundDrawable(new ColorDrawable());  //占了剩下的空白位置
        roomPopupWindow.setFocusable(true);

        //设置动画
        if (MusicPlayerApp.getInstance().fullMode) {
            roomPopupWindow.setAnimationStyle(R.style.full_popwin_anim_style);
        } else {
            roomPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
        }
        // Resets the room label's text colour and background however the popup closes.
        roomPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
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
        //房间、预设的adapter
        RecyclerView recyclerView = (RecyclerView) popView.findViewById(R.id.recyclerView);
        RecyclerViewBugLayoutManager linearLayoutManager = new RecyclerViewBugLayoutManager(AppContext.getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(AppContext.getContext(), 1));
        recyclerView.setHasFixedSize(true);
        roomStyleAdapter = new PresetAdapter(presetRoomStyleEqualizers);
        //点击事件
        roomStyleAdapter.setClickListener(new ItemClickListener() {
            // The label is updated before the effect check, so the chosen room name shows even
            // while effects are off. In that case the method returns early, no reverb is applied,
            // and the popup stays open.
            @Override
            public void onItemClick(int position) {
                if (mRoomTv != null) {
                    mRoomTv.setText(presetRoomStyleEqualizers.get(position).getName()); //显示选择的room名称
                }
                if (!MusicPlayerApp.getInstance().effectEnabled) {
                    return;
                }
                try {
                    if (MusicPlayerApp.getInstance().virtualBassEnabled && vb != null) {
                        vb.vibrate(new long[]{0, 20}, -1);
                    }
                    // Clears the saved "reverb" preference before the service applies the room's
                    // reverb.
                    PreferenceStore.putPreference(AppContext.getContext(), "reverb", 0);
                    if (MusicService.instance != null) {
                        // getReverb maps the row position (0–6) to the value the service applies.
                        MusicService.instance.setReverbValue(MusicService.instance.getReverb(position));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (MiscUtils.isActivityAlive(getActivity())) {
                    roomPopupWindow.dismiss();
                }
                mRoomTv.setTextColor(Color.WHITE);
                if (MusicPlayerApp.getInstance().fullMode) {//判断全屏还是非全屏
                    mRoomTv.setBackground(getResources().getDrawable(R.drawable.eq_button04));
                } else {
                    mRoomTv.setBackground(getResources().getDrawable(R.drawable.eq_button04_s));
                }
            }
        });

        recyclerView.setAdapter(roomStyleAdapter);

    }

    /*******************************************/


    private boolean isShowSave() {
        // True only when the preset label reads exactly the custom string; both popup handlers use
        // this to know whether row 0 is the save header.
        if (null != mPresetTv && null != getActivity()) {
            return mPresetTv.getText().toString().trim().equals(getActivity().getResources().getString(R.string.custom));
        }
        return false;
    }


    /**
     * Applies a preset's bands by list position, reloading the list when needed; it returns
     * quietly without a DAO or a proxy.
     */
    public void changeEqValue(int position) {
        if (eqInterForDBManager == null) {
            return;
        }
        if (presetEqualizerEntities == null) {
            presetEqualizerEntities = eqInterForDBManager.loadPresets(getActivity());
        }
        // The position must be a valid index into presetEqualizerEntities; callers remove the
        // header offset first.
        int[] bands = presetEqualizerEntities.get(position).getBands();
        if (null == EqualizerManager.getInstance().getEqualizerProxy()) {
            return;
        }
        // The bands go through the proxy so its band views and the equalizer stay in agreement.
        EqualizerManager.getInstance().getEqualizerProxy().applyBandLevels(bands, true);

    }

    /**
     * Reads a declared int field of ImageView by name through reflection, and returns 0 when the
     * value is not positive, when the value is Integer.MAX_VALUE, or on any reflection error.
     */
    private static int getImageViewFieldValue(Object object, String fieldName) {
        int value = 0;
        try {
            // 根据该类，和对应的属性名，获取Field 对象
            Field field = ImageView.class.getDeclaredField(fieldName);
            // 设置可以访问私有变量
            field.setAccessible(true);
            // Field对象必须属于一个实例对象才可以访问，否则抛出异常
            int fieldVal = field.getInt(object);
            // 小于0 不予计算
            if (fieldVal > 0 && fieldVal < Integer.MAX_VALUE) {
                // Only values strictly between 0 and Integer.MAX_VALUE are kept; any other value
                // gives 0.
                value = fieldVal;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Opens a dialog that names the current band settings and stores them as a new preset.
     * Validation failures show a toast and keep the dialog open; success inserts into the database
     * and reloads the list.
     */
    public void saveUserPreset() {
        if (eqInterForDBManager == null) {
            return;
        }
        if (presetEqualizerEntities == null) {
            presetEqualizerEntities = eqInterForDBManager.loadPresets(getActivity());
        }
        // The dialog is shown before its content view is set, because the window content is
        // replaced right after show.
        final Dialog dlg = new Dialog(getActivity(), R.style.MyDialog);
        // Showing only while the activity is alive; the window is configured even when it was not
        // shown.
        if (MiscUtils.isActivityAlive(getActivity())) {
            dlg.show();
        }
        // A tap outside does not close the dialog, so the user must pick Save or Cancel.
        dlg.setCanceledOnTouchOutside(false);
        Window window = dlg.getWindow();
        window.setBackgroundDrawable(new ColorDrawable());  //占了剩下的空白位置
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.save_preset, null);
        window.setContentView(view);

        final EditText etv = (EditText) view.findViewById(R.id.rename_etv);

        // Focus starts in the name field so the user can type at once.
        etv.requestFocus();
        //取消按钮
        TextView cancelButton = (TextView) view.findViewById(R.id.cancel);
        //保存按钮
        TextView saveButton = (TextView) view.findViewById(R.id.save);

        cancelButton.setOnClickListener(new View.OnClickListener() {//取消
            @Override
            public void onClick(View v) {
                if (MiscUtils.isActivityAlive(getActivity())) {
                    dlg.dismiss();
                }
            }
        });

        // The save button is looked up again from itself, which returns the same view the listener
        // is attached to.
        saveButton.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {//保存
            @Override
            public void onClick(View v) {
                String name = etv.getText().toString().trim();
                // Names are trimmed first, so an entry of only spaces counts as empty.
                if (name.isEmpty()) {
                    ToastUtils.showShortText(AppContext.getContext(), "The equalizer preset name can not be null.");
                    return;
                }

                // Names of 80 characters or more are rejected; 79 is the longest name accepted.
                if (name.length() >= 80) {
                    ToastUtils.showShortText(AppContext.getContext(), "The equalizer preset name can not more then 80 words.");
                    return;
                }
                // The new preset is built by the proxy, and only its name is set here.
                EqPreset preset = EqualizerManager.getInstance().getEqualizerProxy().createPreset();
                preset.setName(name);
                try {
                    // Duplicate names are rejected against the in-memory list, and the dialog
                    // stays open so the user can change the name.
                    boolean exists = PresetNameChecker.isNameExists(etv.getText().toString().trim(),presetEqualizerEntities);
                    if (exists) {
                        Toast.makeText(getActivity(), getString(R.string.the_name_exist), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    eqInterForDBManager.insertPreset(preset);
                    // The label uses the mode's truncation, while the database keeps the full
                    // name.
                    if (isfull) {
                        if (name.length() > MAX_PRESET_NAME_LENGTH) {
                            name = name.substring(0, MAX_PRESET_NAME_LENGTH - 3) + "...";
                        }
                    } else {
                        if (name.length() > MAX_PRESET_NAME_LENGTH_HALF) {
                            name = name.substring(0, MAX_PRESET_NAME_LENGTH_HALF - 1) + "...";
                        }
                    }
                    if (null != mPresetTv) {
                        mPresetTv.setText(name);
                    }
                    // Signals the adapter that an item was added, then the list below is reloaded
                    // from the database.
                    adapter.notifyItemInserted(presetEqualizerEntities.size() - 1);
                    ToastUtils.showShortToast(AppContext.getContext(), R.string.success);
                    // Reloading from the database puts the list back in stored order, which
                    // positions on later clicks depend on.
                    if (null != eqInterForDBManager && null != presetEqualizerEntities && null != getActivity()) {
                        presetEqualizerEntities.clear();
                        presetEqualizerEntities.addAll(eqInterForDBManager.loadPresets(getActivity()));
                    }
                    if (null != presetPopupWindow && MiscUtils.isActivityAlive(getActivity())) {
                        presetPopupWindow.dismiss();
                    }
                } catch (Throwable throwable) {
                    // Any database or UI error is logged, and the dialog is still dismissed below.
                    LogUtils.d("MainActivity", "DbMgr.addEQ##" + throwable.getMessage());
                }
                // Reached after a successful save or a caught error; the validation returns above
                // skip it and leave the dialog open.
                if (MiscUtils.isActivityAlive(getActivity())) {
                    dlg.dismiss();
                }
                // If the preset popup is still open, it is closed and the label's colour and idle
                // background are restored, matching its dismiss listener.
                if (presetPopupWindow.isShowing()) {//窗口显示的时候
                    if (MiscUtils.isActivityAlive(getActivity())) {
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
     * Shows the rename dialog for a preset index. Confirm renames the preset, and the cancel
     * action is used as the path to a delete confirmation for the same preset.
     */
    public void showEditDialog(final int position) {
        final RenameDialog oModifyInfoDialog;
        // position must already be a preset index with the save-header offset removed.
        oModifyInfoDialog = new RenameDialog(getActivity(),
                presetEqualizerEntities.get(position).getName());//重命名对话框
        oModifyInfoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (MiscUtils.isActivityAlive(getActivity())) {
            oModifyInfoDialog.show();
        }
        oModifyInfoDialog.setRenameDialogListener(new RenameDialog.RenameDialogListener() {
            @Override
            public void doConfirm(String ret, EditText etv) {
                // A missing field ends the confirm with no change.
                if (etv == null) {
                    return;
                }
                final String fname = etv.getText().toString().trim();
                // Only non-empty trimmed names are applied; an empty entry shows a toast and
                // leaves the dialog open.
                if (!fname.equals("")) {
                    try {
                        // A duplicate name shows a toast and cancels the dialog without renaming.
                        boolean exists = PresetNameChecker.isNameExists(fname,presetEqualizerEntities);
                        if(exists){
                            Toast.makeText(getActivity(), getString(R.string.the_name_exist), Toast.LENGTH_SHORT).show();
                            oModifyInfoDialog.cancel();
                            return;
                        }
                        // The label is updated only when it shows the old name exactly, so a label
                        // showing another preset or the custom string stays unchanged.
                        if (mPresetTv.getText().toString()
                                .equals(presetEqualizerEntities.get(position).getName())) {
                            if (isfull) {
                                if (fname.length() > MAX_PRESET_NAME_LENGTH) {
                                    mPresetTv.setText(fname.substring(0, MAX_PRESET_NAME_LENGTH - 3) + "...");
                                } else {
                                    mPresetTv.setText(fname);
                                }
                            } else {
                                if (fname.length() > MAX_PRESET_NAME_LENGTH_HALF) {
                                    // This branch keeps the first 6 characters plus "..." for
                                    // names over 7, like the other non-full truncation paths.
                                    mPresetTv.setText(fname.substring(0, MAX_PRESET_NAME_LENGTH_HALF - 1) + "...");
                                } else {
                                    mPresetTv.setText(fname);
                                }
                            }

                        }
                        // The database row is renamed before the in-memory entry, so the DAO
                        // receives the entry still holding its old name.
                        eqInterForDBManager.renamePreset(presetEqualizerEntities.get(position), fname);
                        presetEqualizerEntities.get(position).setName(fname);
                        adapter.notifyDataSetChanged();
                        //隐藏软键盘
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        // The keyboard is hidden using the edit field's window token before the
                        // dialog closes.
                        if (imm.isActive()) {
                            imm.hideSoftInputFromWindow(etv.getWindowToken(), 0);
                        }
                        if (MiscUtils.isActivityAlive(getActivity())) {
                            oModifyInfoDialog.dismiss();
                        }
                        Toast.makeText(getActivity(), R.string.success, Toast.LENGTH_SHORT).show();
                        // The list is reloaded from the database after the rename so later
                        // positions follow stored order.
                        if (null != eqInterForDBManager && null != presetEqualizerEntities && null != getActivity()) {
                            presetEqualizerEntities.clear();
                            presetEqualizerEntities.addAll(eqInterForDBManager.loadPresets(getActivity()));
                            LogUtils.d(getClass().getSimpleName(), "#当前长度为：#" + presetEqualizerEntities.size());
                        }
                        if (MiscUtils.isActivityAlive(getActivity())) {
                            if (null != presetPopupWindow) {
                                presetPopupWindow.dismiss();
                            }
                        }

                    } catch (Exception e) {
                        LogUtils.d("EqualizerFragment#showEditDialog", "##" + e.getMessage());

                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.name_is_null), Toast.LENGTH_SHORT).show();//名称为空
                }
            }

            // Closes the rename dialog and asks for confirmation to delete the preset at this
            // position.
            @Override
            public void doCancel() {
                if (MiscUtils.isActivityAlive(getActivity())) {
                    oModifyInfoDialog.dismiss();
                }
                try {
                    // The builder and show are wrapped so a failure while building or showing the
                    // dialog is logged instead of thrown.
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                    builder.title(R.string.main_delete_promp);
                    builder.content(getString(R.string.delete_preset_tips) + presetEqualizerEntities.get(position).getName() + " ?");
                    builder.positiveText(getResources().getString(R.string.delete));
                    builder.negativeText(getResources().getString(R.string.cancel_s));
                    builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                        // On confirm, deletes the preset, resets the label to the custom string,
                        // reloads the list and closes the preset popup.
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            if (null != presetEqualizerEntities && null != eqInterForDBManager) {
                                eqInterForDBManager.deletePreset(presetEqualizerEntities.get(position));
                                if (mPresetTv != null) {
                                    mPresetTv.setText(R.string.custom);
                                }
                            }
                            //更新预设列表
                            if (null != eqInterForDBManager && null != presetEqualizerEntities && null != getActivity()) {
                                // Refills the same list from the database so positions match the
                                // stored presets after the removal.
                                presetEqualizerEntities.clear();
                                presetEqualizerEntities.addAll(eqInterForDBManager.loadPresets(getActivity()));
                                LogUtils.d(getClass().getSimpleName(), "#当前长度为：#" + presetEqualizerEntities.size());
                            }
                            if (MiscUtils.isActivityAlive(getActivity())) {
                                if (null != presetPopupWindow) {
                                    presetPopupWindow.dismiss();
                                }
                            }


                        }
                    });
                    // The negative button only closes the confirmation; the preset is kept.
                    builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            if (MiscUtils.isActivityAlive(getActivity())) {
                                dialog.dismiss();
                            }
                        }
                    });
                    // The rename dialog was already dismissed above, so this confirmation is the
                    // only dialog on screen.
                    builder.show();
                } catch (Throwable throwable) {
                    LogUtils.d("", "异常##" + throwable.getMessage());
                }
            }
        });
    }


    /**
     * Flips the host's view flipper from right to left; hosts other than MainActivity are left
     * unchanged.
     */
    private void switchLayout() {
        if (getActivity() instanceof MainActivity) {
            AnimationFactory.flip(((MainActivity) getActivity()).viewFlipper, AnimationFactory.FlipDirection.RIGHT_LEFT);
        }
    }


    @Override
    public void onMetaChanged() {

    }

    @Override
    public void onPlaylistChanged() {

    }

    @Override
    public void restartLoader() {

    }

    /**
     * Bridge callback from the equalizer manager: the preset label is re-matched to the current
     * band levels.
     */
    @Override
    public void eq_changePresetName() {
        checkSeekValSlide();
    }


    /**
     * Bridge callback that gives a 5 ms haptic tick; the two resource ids are not used.
     */
    @Override
    public void eq_setVibration(int res_id1, int res_id2) {
        if (MusicPlayerApp.getInstance().virtualBassEnabled && vb != null) {
            vb.vibrate(new long[]{0, 5}, -1);
        }
    }


    /**
     * Returns the system status bar height in pixels from the platform "status_bar_height"
     * dimension, or 0 below KITKAT or when that resource is not found.
     */
    private int getStatueBarHeight() {
        //获得状态栏高度
        int result = 0;
        //获取状态栏高度的资源id
        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (resourceId > 0) {
                result = (int) getResources().getDimension(resourceId);
            }
        }
        return result;
    }


    /**
     * Sets the label to the first preset whose bands exactly equal the equalizer's levels, or to
     * the custom string if none match.
     */
    public void checkSeekVal() {
        boolean isEqual = false;
        for (int i = 0; i < presetEqualizerEntities.size(); i++) {
            try {
                // Arrays.equals needs the same length and identical values, so a preset differing
                // by one unit in one band does not match.
                if (Arrays.equals(presetEqualizerEntities.get(i).getBands(), EqualizerManager.getInstance().getEqualizer().getBandLevels())) {
                    isEqual = true;
                    if (null != mPresetTv) {
                        mPresetTv.setText(presetEqualizerEntities.get(i).getName());
                    }
                    break;
                }
            } catch (Throwable throwable) {
                LogUtils.d("", "异常##" + throwable.getMessage());
            }
        }
        // Falls back to the custom string only when no preset matched and the label exists.
        if (!isEqual && null != mPresetTv) {
            mPresetTv.setText(R.string.custom);
        }

    }

    /**
     * Matches the current band levels to a preset after rounding both to hundreds, so small slider
     * offsets still count as that preset. The label then shows that preset's name, or the custom
     * string when none matches.
     */
    public void checkSeekValSlide() {
        // Levels are read fresh from the equalizer, which must exist when this runs.
        seekBarVal = EqualizerManager.getInstance().getEqualizer().getBandLevels();
        boolean isEqual = false;

        int index = 0;
        // With no presets loaded, the method returns and leaves the label as it is.
        if (null != presetEqualizerEntities && presetEqualizerEntities.size() > 0) {
            for (; index < presetEqualizerEntities.size(); index++) {
                int[] bands = presetEqualizerEntities.get(index).getBands();
                // A preset matches only when every band rounds equal; a preset with an empty band
                // array never matches.
                for (int i = 0; i < bands.length; i++) {
                    // Bands are compared at a granularity of 100: 349 rounds to 3 and matches 300,
                    // while 350 rounds to 4 and does not.
                    if (Math.round((bands[i] / 100f)) == Math.round(seekBarVal[i] / 100f)) {
                        // isEqual is set only after the last band passes, so reaching the end of
                        // the array is what marks a match.
                        if (i == bands.length - 1) {
                            isEqual = true;
                        }
                    } else {
                        break;
                    }
                }
                // The outer loop stops at the first match, so index then points at the matching
                // preset; if nothing matches it ends at the list size and is not used.
                if(isEqual){
                    break;
                }
            }
            LogUtils.d(getClass().getSimpleName(), "##isEqual=" + isEqual);
        } else {
            LogUtils.d(getClass().getSimpleName(), "##返回了");
            return;
        }
        // A match shows that preset's full stored name, without the truncation the click handlers
        // apply.
        if (null != mPresetTv) {
            if (!isEqual) {
                mPresetTv.setText(R.string.custom);
            }else {
                mPresetTv.setText(presetEqualizerEntities.get(index).getName());
            }
        }

    }

    /**
     * Tears down in this order: release the equalizer, remove the meta listener, unregister from
     * EventBus, then release the DAO.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The equalizer is released each time this view is destroyed, and initData creates one
        // again on the next view.
        back();

        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).removeMetaListener(this);
            LogUtils.log("移除了监听者...");
        }
        // Matches the register call in onCreateView.
        EventBus.getDefault().unregister(this);
        // The DAO is released last, after the steps that could still touch the label or the list.
        if (eqInterForDBManager != null) {
            eqInterForDBManager.release();
        }
    }


    /**
     * Logs the label and releases the manager's equalizer when one exists; mPresetTv must be set
     * because the log reads it first.
     */
    private void back() {
        LogUtils.d("EqualizerFragment#back", "title=" + mPresetTv.getText().toString().trim());

        // Without an equalizer there is nothing to release.
        if (null == EqualizerManager.getInstance().getEqualizer()) {
            return;
        }
        EqualizerManager.getInstance().getEqualizer().release();
    }


    /**
     * EventBus handler that applies an effect on/off state from elsewhere. Unlike the toggle
     * button, it sends no close broadcast and has no early exit, and it does not update the
     * service.
     */
    @Subscribe
    public void onEvent(FlagHolder flag_bean) {
        try {
            // The flag is the new state: it sets the app flag, the toggle image and the other
            // controls, then sends the same two broadcasts as the toggle.
            boolean isRes = flag_bean.getEnabled();
            if (isRes) {
                MusicPlayerApp.getInstance().setEqEnabled(true);
                mEqOffOnBtn.setImageDrawable(getResources().getDrawable(R.drawable.eq_button06_on));//图片
            } else {
                MusicPlayerApp.getInstance().setEqEnabled(false);
                mEqOffOnBtn.setImageDrawable(getResources().getDrawable(R.drawable.widget_eq_button_off));
            }
            // Enables or disables the proxy and every other control to match the incoming state.
            setOtherEnable(isRes);
            if (null != getActivity()) {
                getActivity().sendBroadcast(new Intent("notify_notification777"));
                getActivity().sendBroadcast(new Intent("com.pelnotra.bassbooster.action.effect.change"));

            }
        } catch (Throwable throwable) {
            LogUtils.d("", "异常##" + throwable.getMessage());
        }

    }

    /**
     * Clears the manager's UI bridge so it stops calling back into this fragment; setOtherEnable
     * sets it again when needed.
     */
    public void releaseEq() {
        if (null != EqualizerManager.getInstance()) {
            EqualizerManager.getInstance().setUiBridge(null);
        }
    }
}
