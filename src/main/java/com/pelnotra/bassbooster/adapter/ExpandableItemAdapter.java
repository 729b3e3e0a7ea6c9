/*
 * Shows artists as expandable header rows (view type 0, AlbumItem) with their albums as child rows
 * (view type 1, Album) on top of BaseMultiItemQuickAdapter. convert fills each row by type. An
 * artist row gets an album count, an image looked up asynchronously through LastfmClient and
 * displayed with Universal Image Loader, and a tap that expands or collapses it. An album row gets
 * a Glide cover and a tap that adds an AlbumDetailFragment. getName gives the fast-scroll letter
 * from the nearest artist row at or above a position, and the separate items list is read only by
 * its empty check.
 */
package com.pelnotra.bassbooster.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.pelnotra.bassbooster.MusicPlayerApp;
import com.pelnotra.bassbooster.fragments.front.AlbumDetailFragment;
import com.pelnotra.bassbooster.helpers.FragmentFactory;
import com.pelnotra.bassbooster.g.NameProvider;
import com.pelnotra.bassbooster.lastfm.LastfmClient;
import com.pelnotra.bassbooster.lastfm.callbacks.ArtistCallback;
import com.pelnotra.bassbooster.lastfm.models.ArtistRequest;
import com.pelnotra.bassbooster.lastfm.models.ImageList;
import com.pelnotra.bassbooster.models.Album;
import com.pelnotra.bassbooster.models.AlbumItem;
import com.pelnotra.bassbooster.popup.AlbumPopupMenu;
import com.pelnotra.bassbooster.popup.ArtistPopupMenu;
import com.pelnotra.bassbooster.utils.ActivityHelper;
import com.pelnotra.bassbooster.utils.AppContext;
import com.pelnotra.bassbooster.utils.IpodUtils;
import com.pelnotra.bassbooster.utils.LogUtils;
import com.pelnotra.bassbooster.utils.MiscUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import podmusic.player.equalizer.bassbooster.R;

public class ExpandableItemAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> implements NameProvider {

  /**
   * Resolves to "ExpandableItemAdapter" and is used as the back-stack name when album rows open
   * the detail fragment.
   */
  private static final String TAG = ExpandableItemAdapter.class.getSimpleName();
  private OnItemLongClickListener longClickListener;
  private List<AlbumItem> items;
  private boolean useFullLayout;


  public ExpandableItemAdapter(FragmentActivity activity, List<MultiItemEntity> data, List<AlbumItem> items) {
    super(data);
    // Layouts are registered once, here in the constructor, from the app's full mode, so a later
    // mode change does not affect this instance.
    if (useFullLayout = MusicPlayerApp.getInstance().fullMode) {
      addItemType(0, R.layout.item_full_expandable_lv0);
      addItemType(1, R.layout.item_full_expandable_lv1);
    } else {
      addItemType(0, R.layout.item_expandable_lv0);
      addItemType(1, R.layout.item_expandable_lv1);
    }
    this.items = items;
  }

  public void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {
    this.longClickListener = longClickListener;
  }


  @Override
  public String getName(int position) {
    if (items == null || items.size() == 0) {
      return "";
    }
    // The blank default covers an out-of-range position or an empty or null artist name, because
    // any exception from the lookup is caught. The position indexes the adapter data, and an
    // expanded album row takes the letter of the artist row above it.
    char indexChar = ' ';
    try {
      // For example, with data [artist "Beatles", album, album], position 2 steps back to index 0
      // and returns "B". Stepping below index 0 throws, and the catch leaves the blank.
      int i = position;
      while (!(getData().get(i) instanceof AlbumItem)) {
        i--;
      }
      indexChar = ((AlbumItem) getData().get(i)).artistName.charAt(0);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return Character.toString(indexChar);
  }

  @Override
  protected void convert(final BaseViewHolder holder, MultiItemEntity item) {
    // The view type is the one registered with addItemType in the constructor: 0 for artist rows
    // and 1 for album rows.
    switch (holder.getItemViewType()) {
      case 0:
        final AlbumItem artistItem = (AlbumItem) item;
        // The plural albums string is used only for counts above 1.
        holder.setText(R.id.artist_name, artistItem.artistName)
                .setText(R.id.artist_info, artistItem.albumCount + "  " + (artistItem.albumCount > 1 ?
                        AppContext.getContext().getResources().getString(R.string.albums_counts) : AppContext.getContext().getResources().getString(R.string.albums_count)));

        // 获取歌手图片
        String artist = artistItem.artistName;
        final ImageView artView = (ImageView) holder.getView(R.id.albumArt);
        // Cancelling the pending display and retagging the view with the new artist lets a late
        // Last.fm callback detect that the view now shows someone else.
        ImageLoader.getInstance().cancelDisplayTask(artView);
        artView.setTag(artist);
        // Artists named <unknown> keep the default icon with no lookup. The else branch sets the
        // same icon first, so it shows until the image arrives.
        if (artistItem == null || artist == null || artist.equals("<unknown>")) {
          holder.setImageResource(R.id.albumArt, R.drawable.home_icon03);
        } else {
          holder.setImageResource(R.id.albumArt, R.drawable.home_icon03);
          LastfmClient.getInstance(mContext)
                  .requestArtist(new ArtistRequest(artistItem.artistName), new ArtistCallback() {
                            private void loadImage(String url) {
                              // Drops results that arrive after this view has been rebound to a
                              // different artist.
                              if (!artistItem.artistName.equals(artView.getTag())) {
                                return;
                              }
                              // The options cache the image in memory and on disk and use the
                              // default icon while loading, on failure and for an empty URI. They
                              // also clear the view before loading and fade the bitmap in over 400
                              // ms.
                              ImageLoader.getInstance().displayImage(url, artView,
                                      new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk
                                              (true).showImageOnFail(R.drawable.home_icon03).showImageOnLoading
                                              (R.drawable.home_icon03).showImageForEmptyUri
                                              (R.drawable.home_icon03).resetViewBeforeLoading
                                              (true).displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(400)).build()
                                      ,
                                      new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener());
                            }

                            @Override
                            public void onSuccess(ImageList data) {
                              if (data != null && data.images != null) {
                                loadImage(data.images.get(1).text);
                              } else {
                                loadImage("drawable://" + R.drawable.default_artist_art);
                              }
                            }

                            // A failed lookup keeps the default icon set above.
                            @Override
                            public void onError() {

                            }
                          }

                  );
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick(View v) {
                                               // The position is read at click time, so the toggle
                                               // acts on where the row is now, which shifts as
                                               // other headers expand or collapse. Errors from the
                                               // toggle are logged, not thrown.
                                               int pos = holder.getAdapterPosition();
                                               try {
                                                 if (artistItem.isExpanded()) {
                                                   collapse(pos);
                                                 } else {
                                                   expand(pos);
                                                 }
                                               } catch (Throwable e) {
                                                 LogUtils.d("", "异常##" + e.getMessage());
                                               }
                                             }
                                           }

        );

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                                                 @Override
                                                 public boolean onLongClick(View v) {
                                                   // Returning true consumes the press so the header
                                                   // does not also toggle; errors from the listener are
                                                   // logged.
                                                   try {
                                                     if (longClickListener != null)
                                                       longClickListener.onLongClick(v, holder.getAdapterPosition());
                                                   } catch (Throwable e) {
                                                     LogUtils.d("", "异常##" + e.getMessage());
                                                   }
                                                   return true;
                                                 }
                                               }

        );

        holder.itemView.findViewById(R.id.popup_menu).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            try {
              // The popup receives the artist row, its current position and this adapter. If
              // mContext is not an AppCompatActivity, the cast throws and the error is logged.
              ArtistPopupMenu popupMenu = new ArtistPopupMenu((AppCompatActivity) mContext, artistItem, holder.getAdapterPosition(), ExpandableItemAdapter.this);
              // check if the activity is alive or not just to be safe
              if (MiscUtils.isActivityAlive((AppCompatActivity) mContext))
                popupMenu.showAtAnchor(holder.itemView.findViewById(R.id.popup_menu));
            } catch (Throwable e) {
              LogUtils.d("", "Error##" + e.getMessage());
            }
          }
        });
        break;

      case 1:
        Album albumEntity = null;
        // An item that is not an Album makes the cast throw, which leaves albumEntity null, so the
        // method returns with the row unbound.
        try {
          albumEntity = (Album) item;
        } catch (Throwable e) {
          LogUtils.d("", "Error##" + e.getMessage());
        }
        if (albumEntity == null) {
          return;
        }
        final Album album = albumEntity;
        // Here the album_artist view shows the song count, with the plural string only for counts
        // above 1.
        holder.setText(R.id.album_title, album.title)
                .setText(R.id.album_artist, album.songCount + "  " + (album.songCount > 1 ? AppContext.getContext().getResources().getString(R.string.counttracks) : AppContext.getContext().getResources().getString(R.string.counttrack)));


        // The Glide request is tied to the application context, with the default icon while
        // loading and on error. The casts match the raw RequestBuilder type.
        RequestBuilder requestBuilder = Glide
                .with(AppContext.getContext())
                .asBitmap();
        String cacheUrl = IpodUtils.getAlbumArtUri(album.id).toString();
        requestBuilder.load(cacheUrl);

        ((RequestBuilder) ((RequestBuilder) requestBuilder.error(R.drawable.home_icon04))
                .placeholder(R.drawable.home_icon04))
                .into((ImageView) holder.getView(R.id.albumArt));


        try {
          holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Follows the same steps as AlbumAdapter.openAlbumDetail: the foreground activity
              // adds the detail fragment over main_fragment with the id, the title and null. The
              // entry goes on the back stack under this class's tag, so back returns to the list.
              Activity activity = ActivityHelper.getCurrentActivity();
              if (activity != null) {
                FragmentManager fm = ((AppCompatActivity) activity).getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.add(R.id.main_fragment,
                        FragmentFactory.createFragment(fm, AlbumDetailFragment.class.getSimpleName(),
                                new Object[]{album.id, album.title, null}, 3),
                        AlbumDetailFragment.class.getSimpleName());
                transaction.addToBackStack(getTag());
                // commitAllowingStateLoss lets the transaction run after state has been saved, at
                // the cost of losing it if the activity is restored.
                transaction.commitAllowingStateLoss();
              }
            }
          });
        } catch (Throwable e) {
          LogUtils.d("", "Error##" + e.getMessage());
        }

        holder.itemView.findViewById(R.id.popup_menu).setOnClickListener(new View.OnClickListener() {
                                                                                          @Override
                                                                                          public void onClick(View v) {
                                                                                            try {
                                                                                              // Unlike the artist row, this popup is shown without
                                                                                              // an activity-alive check. Any failure while
                                                                                              // building or showing it is printed and the tap has
                                                                                              // no effect.
                                                                                              AlbumPopupMenu popupMenu = new AlbumPopupMenu((AppCompatActivity) mContext, album, holder.getAdapterPosition(), ExpandableItemAdapter.this);
                                                                                              popupMenu.showAtAnchor(holder.itemView.findViewById(R.id.popup_menu));
                                                                                            } catch (Exception e) {
                                                                                              e.printStackTrace();
                                                                                            }
                                                                                          }
                                                                                        }
        );
        break;
    }
  }

  static String getTag() {
    return TAG;
  }

  /**
   * Gets the long-pressed artist row and its adapter position at the time of the press, which can
   * be -1.
   */
  public interface OnItemLongClickListener {
    void onLongClick(View view, int pos);
  }
}
