/*
 * Binds a list of Album records to RecyclerView rows showing title, artist, track count and cover
 * art loaded through Glide. The row layout is chosen from the app's full mode each time a holder
 * is created. Row taps go through openAlbumDetail, which adds an album detail fragment to the
 * foreground activity. Long presses go to an optional listener with the holder's current position,
 * and the overflow icon opens an AlbumPopupMenu. getSectionName gives the fast-scroll bar the
 * first character of a title.
 */
package com.pelnotra.bassbooster.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.pelnotra.bassbooster.MusicPlayerApp;
import com.pelnotra.bassbooster.fragments.front.AlbumDetailFragment;
import com.pelnotra.bassbooster.helpers.FragmentFactory;
import com.pelnotra.bassbooster.models.Album;
import com.pelnotra.bassbooster.popup.AlbumPopupMenu;
import com.pelnotra.bassbooster.utils.ActivityHelper;
import com.pelnotra.bassbooster.utils.AppContext;
import com.pelnotra.bassbooster.utils.IpodUtils;
import com.pelnotra.bassbooster.utils.MiscUtils;
import com.pelnotra.bassbooster.view.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.List;

import podmusic.player.equalizer.bassbooster.R;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> implements FastScrollRecyclerView.SectionTitleProvider {

    private static final String TAG = "a";
    private List<Album> albums;
    private Activity activity;
    private OnAlbumLongClickListener longClickListener;
    private boolean isFullStyle;

    public AlbumAdapter(Activity activity, List<Album> albums) {
        this.albums = albums;
        this.activity = activity;
    }

    public void setOnAlbumLongClickListener(OnAlbumLongClickListener onAlbumLongClickListener) {
        this.longClickListener = onAlbumLongClickListener;
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        // The assignment stores the full-mode flag read when the holder is created. Holders made
        // after the flag changes use the other layout, while existing holders keep theirs.
        if (isFullStyle = MusicPlayerApp.getInstance().fullMode) {
            itemView = View.inflate(activity, R.layout.item_full_album, null);
        } else {
            itemView = View.inflate(activity, R.layout.item_album, null);
        }
        return new AlbumViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final AlbumViewHolder holder, final int position) {
        Album combinedPaths = albums.get(position);

        holder.albumTitle.setText(combinedPaths.title);
        holder.albumArtist.setText(combinedPaths.artistName);
        // Only counts above 1 get the plural string, so 0 and 1 both use counttrack. For example,
        // 5 gives "5 " followed by the counttracks text.
        if (combinedPaths.songCount > 1)
            holder.songsCount.setText(combinedPaths.songCount + " " + activity.getString(R.string.counttracks));
        else
            holder.songsCount.setText(combinedPaths.songCount + " " + activity.getString(R.string.counttrack));

        // String concatenation turns a missing tag into the text "null" instead of throwing.
        String cacheName = "" + holder.albumArt.getTag();
        if (!IpodUtils.getAlbumArtUri(combinedPaths.id).equals(cacheName)) {
            holder.albumArt.setImageResource(R.drawable.home_icon04);
        }

        // Glide is bound to the application context, so the request is not tied to this activity's
        // lifecycle. The default icon shows while the cover loads and when it fails. The casts are
        // needed because RequestBuilder is used as a raw type.
        RequestBuilder requestBuilder = Glide
                .with(AppContext.getContext())
                .asBitmap();
        requestBuilder.load(IpodUtils.getAlbumArtUri(combinedPaths.id).toString());

        ((RequestBuilder) ((RequestBuilder) requestBuilder.error(R.drawable.home_icon04))
                .placeholder(R.drawable.home_icon04))
                .into(holder.albumArt);


        if (IpodUtils.isLollipopOrLater()) {
            // The row position makes each transition name distinct; for example, row 3 gets
            // transition_album_art3.
            holder.albumArt.setTransitionName("transition_album_art" + position);
        }
        bindListeners(holder, position);
    }


    @Override
    public int getItemCount() {
        // A null list shows no rows instead of throwing.
        return albums != null ? albums.size() : 0;
    }

    @Override
    public String getSectionName(int position) {
        if (albums == null || albums.size() == 0) {
            return "";
        }
        String title = albums.get(position).title;
        if (title.isEmpty()) {
            return "";
        }
        // For a title such as "Abbey Road", the section is "A".
        return Character.toString(title.charAt(0));
    }

    public class AlbumViewHolder extends RecyclerView.ViewHolder {
        protected TextView albumTitle;
        protected TextView albumArtist;
        private TextView songsCount;
        protected ImageView albumArt;
        protected ImageView popupMenu;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            albumTitle = (TextView) itemView.findViewById(R.id.album_title);
            albumArtist = (TextView) itemView.findViewById(R.id.album_artist);
            albumArt = (ImageView) itemView.findViewById(R.id.albumArt);
            popupMenu = (ImageView) itemView.findViewById(R.id.popup_menu);
            songsCount = (TextView) itemView.findViewById(R.id.album_songs_count);
            TextView line = (TextView) itemView.findViewById(R.id.line);
        }
    }

    private void bindListeners(final AlbumViewHolder holder, final int position) {
        // The popup is built from the album and position bound at this call, with this adapter as
        // its last argument.
        holder.popupMenu.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    AlbumPopupMenu popupMenu = new AlbumPopupMenu(
                                                            (AppCompatActivity) activity, albums.get(position), position, AlbumAdapter.this);
                                                    // check if the activity is alive or not just to be safe
                                                    if (MiscUtils.isActivityAlive((AppCompatActivity) activity))
                                                        popupMenu.showAtAnchor(holder.popupMenu);
                                                }
                                            }
        );

        // Returning true consumes the long press, so the row's click handler does not also fire.
        // The press is consumed even when no listener is set. Unlike the two click handlers, this
        // one reads the holder's current adapter position.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                                                   @Override
                                                   public boolean onLongClick(View v) {
                                                       if (longClickListener != null)
                                                           longClickListener.onLongClick(v, holder.getAdapterPosition());
                                                       return true;
                                                   }
                                               }

        );

        holder.itemView.setOnClickListener(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View v) {
                                                   // This uses the position passed in at bind time, not
                                                   // the holder's current one.
                                                   openAlbumDetail(position);
                                               }
                                           }

        );
    }

    public void openAlbumDetail(int position) {
        // -1 matches RecyclerView.NO_POSITION.
        if (position == -1) {
            return;
        }
        if (this.albums == null || this.albums.size() <= position) {
            return;
        }
        // The foreground activity from ActivityHelper is used rather than the one given to the
        // constructor. It must be an AppCompatActivity or the cast throws.
        Activity activity = ActivityHelper.getCurrentActivity();
        if (activity != null) {
            FragmentManager fm = ((AppCompatActivity) activity).getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            // add leaves the list fragment in main_fragment beneath the detail. The argument array
            // carries the album id, the title and null, and 3 is passed alongside to
            // FragmentFactory.
            transaction.add(R.id.main_fragment,
                    FragmentFactory.createFragment(fm, AlbumDetailFragment.class.getSimpleName(), new Object[]{albums.get(position).id, albums.get(position).title, null}, 3),
                    AlbumDetailFragment.class.getSimpleName());
            // The back-stack entry named by TAG lets the back key pop the detail and show the list
            // again. commitAllowingStateLoss lets the commit run after the activity has saved its
            // state, at the cost of losing the transaction on restore.
            transaction.addToBackStack(TAG);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Receives the long-pressed row view and its adapter position at the time of the press, which
     * can be -1.
     */
    public interface OnAlbumLongClickListener {
        public void onLongClick(View view, int position);
    }
}
