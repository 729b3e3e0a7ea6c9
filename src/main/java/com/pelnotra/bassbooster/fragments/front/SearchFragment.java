/*
 * Provides a song search screen: each text change in the SearchView cancels the previous search
 * and starts a SearchTask on a single-thread executor, and the task's result list goes into the
 * SongSectionAdapter. Views are built in onCreateView in a fixed order: initView, then initData,
 * then setWidget, because setWidget styles the SearchView that initView inflates. The EventBus
 * subscription re-runs the current query when an Options event arrives. The search task and the
 * executor are released in onDestroy.
 */
package com.pelnotra.bassbooster.fragments.front;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnotra.bassbooster.MusicPlayerApp;
import com.pelnotra.bassbooster.activities.MainActivity;
import com.pelnotra.bassbooster.adapter.SongSectionAdapter;
import com.pelnotra.bassbooster.dataloaders.SongLoader;
import com.pelnotra.bassbooster.bean.Options;
import com.pelnotra.bassbooster.fragments.BackHandledFragment;
import com.pelnotra.bassbooster.models.Song;
import com.pelnotra.bassbooster.provider.SearchHistory;
import com.pelnotra.bassbooster.utils.AppContext;
import com.pelnotra.bassbooster.view.recyclerview_fastscroll.views.RecyclerViewBugLayoutManager;

import lib.core.common.utils.DensityUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import podmusic.player.equalizer.bassbooster.R;

/**
 * Acts as its own query listener and touch listener, so both typing and touches end up in the
 * search and keyboard handling below.
 */
public class SearchFragment extends BackHandledFragment implements SearchView.OnQueryTextListener, View.OnTouchListener {
    /**
     * Cached from MusicPlayerApp.fullMode in initView; it picks the layout, the SearchView height,
     * the text size and the back icon size.
     */
    private boolean isfull;

    private View mView;
    /**
     * Last query handed to a search; onQueryTextChange compares against it to skip repeats, and
     * hideInputManager stores it in search history.
     */
    private String queryString;
    /**
     * Search still in flight, or null; cleared in onPostExecute so a finished task is not
     * cancelled again.
     */
    private AsyncTask mSearchTask = null;
    private SearchView mSearchView;
    private List<Object> searchResults = Collections.emptyList();

    private InputMethodManager mImm;
    private RecyclerView recyclerView;
    private SongSectionAdapter adapter;
    private Executor mSearchExecutor;
    private RelativeLayout mRlSearch;


    /**
     * Reads the platform status_bar_height dimension by name and returns 0 when the API level is
     * below 19 or the resource is not found.
     */
    private int getStatueBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (Build.VERSION.SDK_INT >= 19) {
            if (resourceId > 0) {
                result = (int) getResources().getDimension(resourceId);
            }
        }
        return result;
    }

    /**
     * Creates the executor only once; being single-threaded, it runs searches one after another in
     * the order they were submitted.
     */
    private void initData() {
        if (mSearchExecutor == null) {
            mSearchExecutor = Executors.newSingleThreadExecutor();
        }
    }

    /**
     * Inflates with a null parent, so the root's layout params come from whoever attaches the
     * returned view.
     */
    private void initView(LayoutInflater inflater) {
        isfull = MusicPlayerApp.getInstance().fullMode;
        if (isfull) {
            mView = inflater.inflate(R.layout.fragment_full_search, null);
        } else {
            mView = inflater.inflate(R.layout.fragment_search, null);
        }

        mSearchView = (SearchView) mView.findViewById(R.id.searchView);
        mRlSearch = (RelativeLayout) mView.findViewById(R.id.rl_search);

        recyclerView = (RecyclerView) mView.findViewById(R.id.recyclerview);
        // The adapter is created empty here; results arrive later through setItems.
        recyclerView.setLayoutManager(new RecyclerViewBugLayoutManager(getActivity()));
        adapter = new SongSectionAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        mImm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);


        // Full mode gives the search bar 56dp of height and compact mode 40dp; both branches
        // assume the SearchView sits in a RelativeLayout.
        if (isfull) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSearchView.getLayoutParams();
            layoutParams.height = AppContext.dp2px(56); //SearchView高度
            mSearchView.setLayoutParams(layoutParams);

        } else {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSearchView.getLayoutParams();
            layoutParams.height = AppContext.dp2px(40); //SearchView高度
            mSearchView.setLayoutParams(layoutParams);
        }
    }

    public static SearchFragment newInstance() {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Styles the SearchView's internal children by looking up the platform's own view ids by name,
     * then registers this fragment as the query listener.
     */
    private void setWidget() {
        int textViewID = mSearchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView textView = (TextView) mSearchView.findViewById(textViewID);
        textView.setTextColor(getResources().getColor(R.color.white));
        textView.setHintTextColor(getResources().getColor(R.color.gray_light));
        if (isfull) {
            textView.setTextSize(18);
        } else {
            textView.setTextSize(14);
        }

        int closeButtonid = mSearchView.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
        ImageView btnCancel = (ImageView) mSearchView.findViewById(closeButtonid);
        btnCancel.setImageDrawable(getResources().getDrawable(R.drawable.search_button02_selector));


        // The magnifier icon is replaced by a back arrow and made clickable, so it serves as the
        // screen's back button.
        int closeBackId = mSearchView.getContext().getResources().getIdentifier("android:id/search_mag_icon", null, null);
        ImageView ivClose = (ImageView) mSearchView.findViewById(closeBackId);
        ivClose.setImageDrawable(getResources().getDrawable(R.drawable.ic_back_arrow_selector));

        ViewGroup.LayoutParams layoutParams = ivClose.getLayoutParams();
        ViewGroup.MarginLayoutParams marginLayoutParams = null;
        // Reuses the existing margin params when the parent supplies them, otherwise wraps the
        // plain params so a start margin can be set.
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
        } else {
            marginLayoutParams = new ViewGroup.MarginLayoutParams(layoutParams);
        }
        if (isfull) {
            marginLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            marginLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            // In compact mode the icon is fixed at 25dp square and loses its start margin; full
            // mode lets it wrap its content.
            int height = 25;
            marginLayoutParams.width = DensityUtils.dpToPx(getActivity(), height);
            marginLayoutParams.height = DensityUtils.dpToPx(getActivity(), height);
            marginLayoutParams.setMarginStart(0);
        }
        ivClose.setLayoutParams(marginLayoutParams);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops only when there is a back stack entry; with an empty stack the click does
                // nothing, and the keyboard is not hidden either.
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getActivity().getSupportFragmentManager().popBackStack();
                    // Brings MainActivity's floating menu back with its animation if it was hidden
                    // while search was showing.
                    if (getActivity() instanceof MainActivity && ((MainActivity) getActivity()).floatingMenu.getVisibility() != View.VISIBLE) {
                        ((MainActivity) getActivity()).startBigAnim(((MainActivity) getActivity()).floatingMenu);
                    }

                    if (mImm != null) {
                        mImm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
                    }
                }

            }
        });

        mSearchView.setOnQueryTextListener(this);
    }

    /**
     * Hides the keyboard, drops focus and records the current query in SearchHistory; called on
     * submit and on every touch.
     */
    public void hideInputManager() {

        if (mSearchView != null) {
            if (mImm != null) {
                mImm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
            }
            mSearchView.clearFocus();
            SearchHistory.getInstance(getActivity()).addSearchString(queryString);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initView(inflater);
        initData();
        setWidget();
        // The guard prevents a second registration if the view is created again while this
        // instance is still registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        return mView;
    }

    @Override
    public void onDestroy() {
        // cancel(false) does not interrupt a running query; it only keeps onPostExecute from
        // delivering stale results.
        if (mSearchTask != null && mSearchTask.getStatus() != AsyncTask.Status.FINISHED) {
            mSearchTask.cancel(false);
        }
        EventBus.getDefault().unregister(this);
        // Shutting down lets a queued search finish, but later submissions are rejected, so no
        // search may start after this point.
        if (mSearchExecutor instanceof ExecutorService) {
            ((ExecutorService) mSearchExecutor).shutdown();
        }
        super.onDestroy();
    }

    /**
     * An Options event re-runs the current query so the visible results refresh; an empty query or
     * a missing executor skips it.
     */
    @Subscribe
    public void onEvent(Options eventWrapper) {
        if (mSearchExecutor != null && !TextUtils.isEmpty(queryString)) {
            mSearchTask = new SearchTask().executeOnExecutor(mSearchExecutor, queryString);
        }
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Identical text returns early, so repeated callbacks for the same query do not start
        // duplicate searches.
        if (newText.equals(queryString)) {
            return true;
        }
        if (mSearchTask != null) {
            mSearchTask.cancel(false);
            mSearchTask = null;
        }
        queryString = newText;
        // Whitespace-only input, for example "  ", trims to "" and clears the list instead of
        // searching.
        if (queryString.trim().equals("")) {
            searchResults.clear();
            adapter.setItems(searchResults);
            adapter.notifyDataSetChanged();
        } else {
            mSearchTask = new SearchTask().executeOnExecutor(mSearchExecutor, queryString);
        }
        return true;
    }

    /**
     * Runs the same path as typing, so an unchanged query is not searched again, and then hides
     * the keyboard and saves the query.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        onQueryTextChange(query);
        hideInputManager();
        return true;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Produces a mixed list for the section adapter: a String header followed by Song items, or
     * just a String message when there are no matches.
     */
    private class SearchTask extends AsyncTask<String, Void, ArrayList<Object>> {
        // Resolved while the fragment is attached, so the background thread does not need it.
        private final String mTrackLabel = getString(R.string.track);
        private final String mNotFoundLabel = getString(R.string.not_found);
        @Override
        protected ArrayList<Object> doInBackground(final String... params) {
            final ArrayList<Object> aSearchResults = new ArrayList<Object>(27);


            List<Song> songs = null;
            // If the fragment is detached, the song list stays null and the result becomes the
            // not-found message.
            if (getActivity() != null) {
                songs = SongLoader.searchSongs(getActivity(), params[0], 10);
            }

            // Example: a query matching 3 songs yields [track label, song1, song2, song3].
            if (songs != null && !songs.isEmpty()) {
                aSearchResults.add(mTrackLabel);
                aSearchResults.addAll(songs);
            }

            if (aSearchResults.size() == 0) {
                aSearchResults.add(mNotFoundLabel);
            }


            return aSearchResults;
        }

        protected void onPostExecute(final ArrayList<Object> results) {
            super.onPostExecute(results);
            // Clearing the reference means the next query change will not try to cancel a task
            // that has already finished.
            mSearchTask = null;
            if (results != null) {
                adapter.setItems(results);
                adapter.notifyDataSetChanged();
            }

        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        hideInputManager();
        return false;
    }

    /**
     * Returns true without doing anything else.
     */
    @Override
    public boolean onBackPressed() {

        return true;
    }
}
