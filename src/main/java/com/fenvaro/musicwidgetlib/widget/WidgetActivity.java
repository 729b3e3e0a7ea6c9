/*
 * Shows a two-column grid of widget styles and, when one is tapped, asks the launcher to pin the
 * matching widget, falling back to a paged help dialog. onCreate must run readIntentData before
 * initViews and initWidgetList, because the colours and the WidgetConfig arrays feed the toolbar,
 * the grid sizing and the list contents. initViews computes itemWidth, which initWidgetList passes
 * to the adapter, and the adapter reports taps back through onItemClick. On Android O and later,
 * positions 0, 1 and 2 go to the EQ, standard and list providers through requestPinWidget. Older
 * versions, launchers without pin support and any failure open showWidgetAddDialog, whose pager,
 * arrows, radio dots and text stay in step through the shared currentPage field.
 */
package com.fenvaro.musicwidgetlib.widget;

import android.app.Dialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.fenvaro.musicwidgetlib.utils.ThemeUtils;
import com.fenvaro.musicwidgetlib.utils.WidgetConfig;
import com.fenvaro.musicwidgetlib.utils.WidgetLogger;
import com.fenvaro.musicwidgetlib.utils.WidgetTracker;
import com.fenvaro.musicwidgetlib.utils.WidgetUtils;

import app.widget.resource.ColorIds;
import app.resource.DrawableIds;
import app.resource.LayoutIds;
import app.resource.ResourceIds;
import app.resource.ResourceStrings;
import app.widget.resource.StyleIds;

import java.util.ArrayList;
import java.util.List;

/**
 * Widget 样式选择页
 */
public class WidgetActivity extends AppCompatActivity implements WidgetItemAdapter.OnItemClickListener, View.OnClickListener {
    // Toolbar
    private Toolbar toolbar;

    private GridView gridView;
    private LinearLayout widgetContainer;

    /**
     * Icon resource ids, one per grid item, indexed in parallel with widgetNames; both are copied
     * from WidgetConfig in readIntentData.
     */
    private int[] widgetIcons;

    private String[] widgetNames;

    private List<WidgetData> widgetItems = new ArrayList<>();
    private WidgetItemAdapter widgetAdapter;

    /**
     * Dialog page n reads detailResIds[n], previewResIds[n] and the nth radio id, so a page index
     * is only valid where all three have an entry.
     */
    private int[] detailResIds;
    private int[] previewResIds;
    /**
     * 当前页
     */
    private int currentPage = 0;

    // flag
    public static boolean addWidgetRequested = false;

    // 颜色

    private int primaryColor;
    /**
     * Background colour of the widget container; like primaryColor, it falls back to a colour
     * resource when the intent has no extra.
     */
    private int pageColor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView and initViews, because it fills primaryColor, pageColor
        // and the config arrays that those steps read.
        readIntentData();

        // Bind view
        setContentView(LayoutIds.widget_activity);
        initViews();
        // Runs after initViews because it needs gridView and the computed itemWidth.
        initWidgetList();

        WidgetTracker.trackPageOpen(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onPause() {
        super.onPause();


    }

    private void initViews() {
        gridView = findViewById(ResourceIds.gridView);
        widgetContainer = findViewById(ResourceIds.ll_widget);

        toolbar = findViewById(ResourceIds.tool_bar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(ResourceStrings.slide_widget);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        toolbar.setBackgroundColor(primaryColor);
        widgetContainer.setBackgroundColor(pageColor);

        // Two columns leave three gaps (left edge, middle, right edge): on a 1080 px screen where
        // 10 dp is 30 px, itemWidth = (1080 - 90) / 2 = 495 px, with integer division.
        screenWidth = WidgetUtils.getScreenWidth(this);

        horizontalSpacing = WidgetUtils.dpToPx(this, 10.0F);

        itemWidth = (screenWidth - horizontalSpacing * 3) / 2;

        gridView.setVerticalSpacing(horizontalSpacing);
        gridView.setHorizontalSpacing(horizontalSpacing);
    }

    private int screenWidth;
    private int itemWidth;

    private int horizontalSpacing;


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // The toolbar's up arrow closes the page, and the event is still passed to the superclass
        // afterwards.
        if (itemId == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    private void showWidgetAddDialog() {
        WidgetLogger.log("WidgetActivity", "#showWidgetAddDialog# 展示添加Widget对话框!");
        Dialog dialog = null;


        // show() runs before the content view and window attributes are set, and a failure there
        // is only logged, so setup continues on the same dialog.
        dialog = new Dialog(this, StyleIds.widget_theme);


        try {
            dialog.show();
        } catch (Throwable e) {
            WidgetLogger.log("", "异常##" + e.getMessage());
        }
        Window window = dialog.getWindow();

        dialog.setCanceledOnTouchOutside(true);
        window.setContentView(LayoutIds.widget_dialog_add);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The assignment replaces all window flags with FLAG_DIM_BEHIND alone, and the dim amount
        // darkens the activity behind to half strength.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.5f;
        window.setGravity(Gravity.CENTER);
        window.setAttributes(layoutParams);

        TextView detailTextView;
        RadioGroup rg;
        ImageView left;
        ImageView right;
        ZoomImageView imageShow;
        ViewPager viewPager;
        // 指示点
        int[] checkIds = new int[]{
                ResourceIds.rb_widget1, ResourceIds.rb_widget2, ResourceIds.rb_widget3, ResourceIds.rb_widget4
        };
        // Final copy so that the anonymous listeners below can index the radio ids.
        final int[] rbIds = checkIds;

        detailTextView = dialog.findViewById(ResourceIds.tv_detail);
        rg = dialog.findViewById(ResourceIds.rg_widget);
        left = dialog.findViewById(ResourceIds.iv_left);
        right = dialog.findViewById(ResourceIds.iv_right);
        viewPager = dialog.findViewById(ResourceIds.view_pager);
        imageShow = dialog.findViewById(ResourceIds.image_show);


        // The dialog always opens on page 0: the pager, currentPage, the text, the checked dot and
        // a dimmed left arrow are all reset to the first index.
        viewPager.setAdapter(new ImagePagerAdapter(this, previewResIds));
        viewPager.setCurrentItem(0);
        currentPage = 0;

        detailTextView.setText(getString(detailResIds[0]));
        rg.check(checkIds[0]);
        left.setImageResource(DrawableIds.widget_dialog_previous_off);

        // Swipes update currentPage, the text, the dot and both arrows; the right arrow dims at
        // the last index of detailResIds, for example index 3 when there are 4 entries.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {


            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // ITEM改变，设置相应导航点和文字描述，右箭头切换
                currentPage = arg0;
                detailTextView.setText(getString(detailResIds[arg0]));
                rg.check(rbIds[arg0]);
                if(arg0 == 0){
                    left.setImageResource(DrawableIds.widget_dialog_previous_off);
                }else{
                    left.setImageResource(DrawableIds.widget_dialog_previous);
                }

                if(arg0 >= detailResIds.length-1){
                    right.setImageResource(DrawableIds.widget_dialog_next_off);
                }else{
                    right.setImageResource(DrawableIds.widget_dialog_next);
                }


            }
        });

        // 上一个
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back and clamps at 0; a step back always leaves a next page, so the right
                // arrow is re-enabled unconditionally.
                --currentPage;
                if (currentPage <= 0) {
                    currentPage = 0;
                    left.setImageResource(DrawableIds.widget_dialog_previous_off);
                } else {
                    left.setImageResource(DrawableIds.widget_dialog_previous);
                }
                // When the page actually changes, setCurrentItem also fires onPageSelected, which
                // sets the same views again from the new index.
                viewPager.setCurrentItem(currentPage);
                right.setImageResource(DrawableIds.widget_dialog_next);
                rg.check(rbIds[currentPage]);
                detailTextView.setText(getString(detailResIds[currentPage]));
            }
        });
        // 下一个
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps forward and clamps at previewResIds.length - 1: with 4 previews, moving
                // from 2 to 3 dims the right arrow, and the left arrow is always re-enabled.
                ++currentPage;
                if (currentPage >= previewResIds.length-1) {
                    currentPage = previewResIds.length-1;
                    right.setImageResource(DrawableIds.widget_dialog_next_off);
                } else {
                    right.setImageResource(DrawableIds.widget_dialog_next);
                }
                viewPager.setCurrentItem(currentPage);
                left.setImageResource(DrawableIds.widget_dialog_previous);
                rg.check(rbIds[currentPage]);
                detailTextView.setText(getString(detailResIds[currentPage]));

            }
        });
    }

    @Override
    public void onItemClick(int position, int animationCount) {
        // Pinning is only tried on API 26 and later; there, positions other than 0 to 2 do
        // nothing, while older versions always get the help dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (position == 0) {
                // createRemoteViews also sets the provider's addSuccessPending flag, so that
                // provider shows a toast and tracks success on its next onUpdate.
                requestPinWidget(WidgetEQ.class, WidgetEQ.getInstance().createRemoteViews(this, ""));
            } else if (position == 1) {
                requestPinWidget(WidgetStandard.class, WidgetStandard.getInstance().createRemoteViews(this, ""));
            } else if (position == 2) {
                requestPinWidget(WidgetList.class, WidgetList.getInstance().createRemoteViews(this, ""));

            }

        } else {
            showWidgetAddDialog();
        }

    }

    /**
     * Asks the launcher to pin clz with remoteViews as the preview. If pinning isn't supported,
     * WidgetUtils.isRestricted() is true, the API is below 26, or the lookup or request throws,
     * the manual add dialog opens instead.
     */
    private void requestPinWidget(Class clz, RemoteViews remoteViews) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        ComponentName myProvider = new ComponentName(this, clz);

        // Android 8.0 以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            if (appWidgetManager.isRequestPinAppWidgetSupported() && !WidgetUtils.isRestricted()) {
                // This intent will be send when widget created successfully.
                Class appWidgetClickReceiver =null;
                Intent pinnedWidgetCallbackIntent = null;
                try {
                    // The callback target class is looked up by name at runtime; if it can't be
                    // loaded, the catch falls back to the dialog.
                    appWidgetClickReceiver = Class.forName("com.pelnotra.bassbooster.activities.MainActivity");
                    pinnedWidgetCallbackIntent = new Intent(this,appWidgetClickReceiver);
                    PendingIntent successCallback = null;
                    successCallback = PendingIntent.getBroadcast(this,
                            0, pinnedWidgetCallbackIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                    Bundle bundle=new Bundle();
                    // Preview that the launcher shows in its pin prompt.
                    bundle.putParcelable(AppWidgetManager.EXTRA_APPWIDGET_PREVIEW,remoteViews);
                    appWidgetManager.requestPinAppWidget(myProvider, bundle, successCallback);

                } catch (Throwable e) {
                    WidgetLogger.log("WidgetActivity","异常createWidget###"+e.getMessage());
                    showWidgetAddDialog();
                }

            } else {
                showWidgetAddDialog();
            }

        } else {
            showWidgetAddDialog();
        }
    }

    private void readIntentData() {
        if (getIntent() != null) {
            String action = getIntent().getAction();
            // This action sets the static addWidgetRequested flag, which this class never clears.
            if (action != null && action.equals("com.pelnotra.bassbooster.MusicService.add_widget")) {
                addWidgetRequested = true;
            }

            // Colours come from int extras and default to colour resources; the config arrays
            // below are read even when there is no intent.
            primaryColor = getIntent().getIntExtra("primaryColor", getResources().getColor(ColorIds.music8colorPrimary));
            pageColor = getIntent().getIntExtra("pageColor", getResources().getColor(ColorIds.music8pagercolor));
            WidgetLogger.log("测试--", "WidgetActivity#getData#primaryColor=" + primaryColor);
            // 设置颜色
            ThemeUtils.applyPrimaryColor(this, primaryColor, true);
        }


        widgetIcons = WidgetConfig.widgetIcons;
        widgetNames = WidgetConfig.widgetNames;
        detailResIds = WidgetConfig.detailResIds;
        previewResIds = WidgetConfig.previewResIds;
    }

    private void initWidgetList() {

        // Builds one WidgetData per icon, so widgetNames must be at least as long as widgetIcons
        // or the loop throws.
        for (int i = 0; i < widgetIcons.length; i++) {


            WidgetData data = new WidgetData();
            data.setIconId(widgetIcons[i]);
            data.setName(widgetNames[i]);

            widgetItems.add(data);
        }
        widgetAdapter = new WidgetItemAdapter(this, widgetItems, itemWidth);
        gridView.setAdapter(widgetAdapter);

        // Taps come back to onItemClick with their grid position.
        widgetAdapter.setOnItemClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The switch has no cases, so every click that reaches this listener is ignored.
        switch (v.getId()) {

        }
    }
}
