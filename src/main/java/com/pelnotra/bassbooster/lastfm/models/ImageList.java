/*
 * Gson model that maps the JSON image array to a list of ImageItem entries.
 */
package com.pelnotra.bassbooster.lastfm.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ImageList {

    @SerializedName("image")
    public List<ImageItem> images;
}
