/*
 * Shows a list of folder paths as rows, each with the folder's last path segment as its title, the
 * full path, a fixed folder icon and a song count. Each bind starts a background task that loads
 * the count. The task writes to the row's count view only if the view's tag still holds the same
 * folder, so recycled rows keep the right text. Tapping a row pushes a folder detail fragment onto
 * the current activity's back stack. The menu button loads the folder's songs and opens a song
 * menu for their ids, and a long press goes to an optional listener with the holder's current
 * adapter position.
 */
package com.pelnotra.bassbooster.adapter;

import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnotra.bassbooster.MusicPlayerApp;
import com.pelnotra.bassbooster.dataloaders.FolderSongLoader;
import com.pelnotra.bassbooster.fragments.front.FolderDetailFragment;
import com.pelnotra.bassbooster.helpers.FragmentFactory;
import com.pelnotra.bassbooster.models.Song;
import com.pelnotra.bassbooster.popup.SongMenuDialog;
import com.pelnotra.bassbooster.utils.ActivityHelper;
import com.pelnotra.bassbooster.utils.IpodUtils;
import com.pelnotra.bassbooster.utils.LogUtils;
import com.pelnotra.bassbooster.utils.MiscUtils;
import com.pelnotra.bassbooster.view.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.List;

import podmusic.player.equalizer.bassbooster.R;

/**
 * This class is used to create view holders for the different folders.
 *
 */
public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> implements FastScrollRecyclerView.SectionTitleProvider  {

    /**
     * Back stack entry name that openFolder uses for each detail fragment it adds.
     */
    private static final String FRAGMENT_TAG = "c";

    /**
     * Optional; when it is null, long presses are still consumed but nothing is called back.
     */
    private FolderLongClickListener longClickListener;
    /**
     * Held as given, not copied, so the caller's later changes show up on the next bind or count
     * query.
     */
    private List<String> folderPaths;
    private AppCompatActivity activity;
    /**
     * Overwritten with the application's mode each time a holder is created; it only chooses the
     * row layout.
     */
    private boolean isFullStyle=false;
    /**
     * Constructor
     *
     * @param act the activity hosting the list
     * @param arrayList the folder paths to show
     */
    public FolderAdapter(AppCompatActivity act,List<String> arrayList) {
        this.folderPaths = arrayList;
        this.activity=act;
    }

    /**
     * Returns the text after the last slash, e.g. "/sdcard/Music" gives "Music"; a path with no
     * slash comes back whole and null stays null. String.split drops trailing empty pieces, so
     * "/sdcard/Music/" also gives "Music".
     */
    private String lastSegment(String path) {
        if (path == null) {
            return null;
        }
        String[] segments = path.split("/");
        return segments[segments.length - 1];
    }

    @Override
    public String getSectionName(int position) {
        if(folderPaths==null || folderPaths.size()==0)
            return "";
        // The fast scroll label is the first character of the folder name, e.g. "/storage/Rock"
        // shows "R".
        return Character.toString(lastSegment(folderPaths.get(position)).charAt(0));
    }

    /**
     * Create a FolderViewHolder and remember which layout style is in use
     */
    @Override
    public FolderAdapter.FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MusicPlayerApp myApplication = MusicPlayerApp.getInstance();
        View itemView;
        // Read for each created holder, so a mode change only affects rows inflated after it.
        isFullStyle=myApplication.fullMode;
        try {
            if(isFullStyle){
                itemView=View.inflate(activity,R.layout.item_full_folder,null);
            } else {
                itemView=View.inflate(activity,R.layout.item_folder,null);
            }
            return new FolderViewHolder(itemView);
        } catch (Throwable e) {
            LogUtils.d("", "Error##" + e.getMessage());
        }
        return new FolderViewHolder(parent);
    }


    public void openFolder(int p) {
        // The fragment goes to the activity that ActivityHelper reports as current, cast to
        // AppCompatActivity, not to the adapter's own activity. Out-of-range positions or a
        // missing activity do nothing.
        if (folderPaths != null && p >= 0 && p < folderPaths.size() && ActivityHelper.getCurrentActivity() != null) {
            try {
                FragmentManager fm = ((AppCompatActivity) ActivityHelper.getCurrentActivity()).getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // The detail fragment is built from the full path and its last segment, then added
                // over main_fragment so the list stays underneath it.
                ft.add(R.id.main_fragment, FragmentFactory.createFragment(fm, FolderDetailFragment.class.getSimpleName(), new Object[]{folderPaths.get(p), lastSegment(folderPaths.get(p))}, 2), FolderDetailFragment.class.getSimpleName());
                ft.addToBackStack(FRAGMENT_TAG);
                // Committing while allowing state loss lets the push happen even after state was
                // saved; executePendingTransactions then runs it at once rather than on a later
                // pass.
                ft.commitAllowingStateLoss();
                fm.executePendingTransactions();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onBindViewHolder(final FolderViewHolder holder, final int position) {
        final String folder = this.folderPaths.get(position);
        // The tap handler uses this bound position, not the holder's current adapter position, so
        // it opens the folder at the index the row had when it was last bound.
        final int i = position;

        // One background query per bind. The count text is filled in only when the query finishes;
        // until then the count is blank.
        holder.songCount.setTag(folder);
        // The tag is set before the task starts, so onPostExecute compares against this folder.
        // Clearing the text hides a count left over from an earlier folder on a recycled row.
        holder.songCount.setText("");
        new FolderSongCountTask(holder.songCount).execute(folder);
        String title = lastSegment(folder);
        holder.title.setText(title);
        holder.path.setText(folder);

        holder.art.setImageResource(R.drawable.home_icon05);

        // bind context menu click listener here
        holder.popupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Songs are loaded on the main thread when the button is pressed, and the menu
                // receives only their ids.
                List<Song> songList = FolderSongLoader.getSongsInFolder(activity, folder);
                long[] ids = IpodUtils.toIdArray(songList);
                SongMenuDialog dialog = new SongMenuDialog((AppCompatActivity) activity, ids);
                // The dialog is shown only while the activity is still alive.
                if(MiscUtils.isActivityAlive(activity)) {
                    dialog.showAtAnchor(holder.popupMenu);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(longClickListener!=null){
                    longClickListener.onLongClick(v,holder.getAdapterPosition());
                }
                // Returning true marks the long press as handled even when no listener is set, so
                // no tap follows it.
                return true;
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtils.log("position="+i+" arralyList="+getItemCount());
                openFolder(i);
            }
        });
    }

    /**
     * @return the size of the arrayList
     */
    @Override
    public int getItemCount() {
        return folderPaths != null ? folderPaths.size() : 0;
    }

    /**
     * This class represents view holders.
     */
    public class FolderViewHolder extends RecyclerView.ViewHolder {

        protected TextView title, path;
        protected ImageView art;
        protected ImageView popupMenu;
        protected TextView songCount;

        public FolderViewHolder(View view) {
            super(view);
            art = (ImageView) view.findViewById(R.id.folder_art);
            title = (TextView) view.findViewById(R.id.folder_title);
            path = (TextView) view.findViewById(R.id.folder_path);
            songCount = (TextView) view.findViewById(R.id.folder_songcount);
            popupMenu = (ImageView) view.findViewById(R.id.popup_menu);
        }
    }

    /**
     * Update the number of songs in the TextView
     */
    private class FolderSongCountTask extends AsyncTask<String, Void, List<Song>> {

        //TextView to update of songs
        private TextView count;

        //Folder whose songs this task counts
        private String folderPath;

        /**
         * Keeps the view the count will go to; the folder arrives later as the argument to
         * execute.
         */
        public FolderSongCountTask(TextView countView) {
            count = countView;
        }

        /**
         * Query the songs from a folder
         */
        @Override
        protected List<Song> doInBackground(String... params) {
            // Recorded on the background thread and read in onPostExecute on the main thread;
            // AsyncTask orders the two calls.
            folderPath = params[0];
            return FolderSongLoader.getSongsInFolder(activity, params[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Update the song count TextView
         */
        @Override
        protected void onPostExecute(List<Song> songList) {
            //no result, nothing to update
            if(songList == null){
                return;
            }

            //the view now shows another folder, nothing to update
            if (folderPath == null || !folderPath.equals(count.getTag())) {
                return;
            }

            //Update the TextView
            if (songList.size() > 1) {
                count.setText(songList.size() + " " + activity.getResources().getString(R.string.counttracks));
            } else {
                count.setText(songList.size() + " " + activity.getResources().getString(R.string.counttrack));

            }
        }
    }

    public void setLongClickListener(FolderLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    /**
     * Receives the long-pressed row view and its current adapter position, which can be
     * RecyclerView.NO_POSITION if the row has left the adapter.
     */
    public interface FolderLongClickListener{
        void onLongClick(View view, int position);
    }
}
