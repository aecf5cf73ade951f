/*
 * Backs a RecyclerView with a list supplied by the caller. Every row is inflated from the one
 * layout id given at construction into a RecyclerViewHolder, and the item count is the list's
 * size. upDateData swaps the whole list and asks the view to rebind every row. Subclasses supply
 * the binding.
 */
package com.melsanor.dzang.parallelad.banner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/** RecyclerView adapter over a list, one item layout; subclasses bind the rows. */
public abstract class CommonAdapter<T> extends RecyclerView.Adapter<RecyclerViewHolder> {
    protected Context mContext;
    /**
     * The list is held by reference, and getItemCount calls size on it directly, so a null list
     * fails as soon as the view asks for the count.
     */
    protected List<T> mDatas;
    private final int layoutId;

    public CommonAdapter(Context context, int layoutId, List<T> datas) {
        this.mContext = context;
        this.layoutId = layoutId;
        this.mDatas = datas;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerViewHolder(LayoutInflater.from(mContext).inflate(layoutId, parent, false));
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public List<T> getDatas() {
        return mDatas;
    }

    public void upDateData(List<T> datas) {
        mDatas = datas;
        notifyDataSetChanged();
    }
}
