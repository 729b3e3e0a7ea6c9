/*
 * Wraps each fragment's content in a LoadingPage that calls back into the subclass's load() and
 * createSuccessView(), reusing the same page when the view is recreated. checkDate turns a null or
 * empty collection into an error result for load() to return. A shared static scroll listener
 * grows or shrinks the main activity's floating menu by scroll direction, guided by the static
 * isBig and isSmall flags.
 */
package com.pelnotra.bassbooster.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnotra.bassbooster.activities.MainActivity;
import com.pelnotra.bassbooster.loading.LoadingPage;
import com.pelnotra.bassbooster.utils.AppContext;
import com.pelnotra.bassbooster.utils.IpodUtils;
import com.pelnotra.bassbooster.utils.ViewUtils;

import java.util.Collection;

import me.yokeyword.fragmentation_swipeback.SwipeBackFragment;

/**
 * Base class for fragments whose content is shown through a loading page.
 */

public abstract class BaseFragment<T extends Collection> extends SwipeBackFragment {
    public LoadingPage loadingPage;
    /**
     * Null and empty collections both map to error; one or more elements gives success.
     */
    protected LoadingPage.LoadResult checkDate(T datas){
        if (datas==null||datas.size()==0){
            return LoadingPage.LoadResult.error;
        }else
            return LoadingPage.LoadResult.success;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The page is built once per fragment instance; on later onCreateView calls it is detached
        // from its old parent first, since a view can have only one parent.
        if(loadingPage==null) {
            loadingPage = new LoadingPage(AppContext.getContext()) {
                @Override
                public View createSuccessView() {
                    return BaseFragment.this.createSuccessView();
                }

                @Override
                public LoadResult load() {
                    return BaseFragment.this.load();
                }
            };
        }else{
            ViewUtils.removeFromParent(loadingPage);
        }
        // Full size and centred, so the page fills a RelativeLayout container.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingPage.setLayoutParams(params);
        return loadingPage;
    }
    public abstract LoadingPage.LoadResult load();
    public abstract View createSuccessView();

    public void show() {
        if(loadingPage!=null){
            loadingPage.show();
        }
    }
    public static boolean isSmall=false;
    public static boolean isBig=false;
    public static RecyclerView.OnScrollListener onScrolled = new RecyclerView.OnScrollListener() {
        // Stays 0 unless set, so any nonzero dy counts as significant.
        int mScrollThreshold;
        @Override
        public void onScrolled( RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            boolean isSignificantDelta = Math.abs(dy) > mScrollThreshold;
            if (isSignificantDelta) {
                // Negative dy requests the big animation unless the flags read big and not small;
                // events are skipped whenever IpodUtils.isRapidClick() returns true.
                if (dy < 0) {
                    if (IpodUtils.isRapidClick()) {
                        return;
                    }

                    if (isBig && !isSmall) {
                        return;
                    }
                        if (MainActivity.instance != null)
                            MainActivity.instance.startBigAnim(MainActivity.instance.floatingMenu);
                }

                else if (dy > 0 ) {
                    if (IpodUtils.isRapidClick()) {
                        return;
                    }
                    // Positive dy requests the small animation unless the flags read small and not
                    // big.
                    if (isBig || !isSmall) {
                        if (MainActivity.instance != null)
                            MainActivity.instance.starSmallAnim(MainActivity.instance.floatingMenu);
                    }
                }
            }
        }

        public void setScrollThreshold(int mScrollThreshold) {
            this.mScrollThreshold = mScrollThreshold;
        }
    };
}
