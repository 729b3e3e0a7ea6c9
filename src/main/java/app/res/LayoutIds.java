/*
 * Keeps the R.layout ids for the image screens and their adapters, the internet artwork screen and
 * its adapter, and the lyrics view in one class. Each value is the generated id, fixed when
 * resources compile.
 */
package app.res;

import podmusic.player.equalizer.bassbooster.R;

/** The R.layout ids that this part of the code reads, under their resource names. */
public final class LayoutIds {
    public static final int activity_image_detail = R.layout.activity_image_detail;
    public static final int activity_image_file = R.layout.activity_image_file;
    public static final int activity_image_show = R.layout.activity_image_show;
    public static final int activity_internet_art_work = R.layout.activity_internet_art_work;
    public static final int adapter_image = R.layout.adapter_image;
    public static final int adapter_image_file = R.layout.adapter_image_file;
    public static final int adapter_internet_art_work = R.layout.adapter_internet_art_work;
    public static final int view_lyrics = R.layout.view_lyrics;
}
