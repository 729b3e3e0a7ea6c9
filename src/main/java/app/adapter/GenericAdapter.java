/*
 * Declares an empty abstract RecyclerView adapter base, generic over its holder type.
 */
package app.adapter;

import androidx.recyclerview.widget.RecyclerView;

public abstract class GenericAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T>{
}
