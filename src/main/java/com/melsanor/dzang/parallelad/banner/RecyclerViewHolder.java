/*
 * Caches a row's child views by id, so that binding a recycled holder again skips findViewById
 * after the first lookup of each id.
 */
package com.melsanor.dzang.parallelad.banner;

import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Row holder of CommonAdapter; finds a row's views once by id. */
public class RecyclerViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();

    public RecyclerViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        View view = views.get(id);
        // A null stored for an id that is absent from the row still reads as null, so that id is
        // looked up again on every call.
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }
}
