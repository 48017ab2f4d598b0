/*
 * Adapts a raw list to a RecyclerView and leaves holder creation and binding to subclasses. Every
 * holder comes from setViewHolder, whatever the view type, and onBindData receives the element at
 * the bound position. The count is read live from the list, so changes to it show only once the
 * adapter is notified.
 */
package com.quarario.util;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class GenericAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List list;

    public GenericAdapter(Context context, List list) {
        this.list = list;
    }

    public abstract RecyclerView.ViewHolder setViewHolder(ViewGroup parent);

    public abstract void onBindData(RecyclerView.ViewHolder holder, Object object);

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return setViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        onBindData(holder, list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
