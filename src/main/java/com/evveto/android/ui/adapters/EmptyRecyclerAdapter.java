/*
 * Fills a list with static placeholder rows that bind no data. The constructor fixes one kind:
 * message, visitors or favorite. getItemViewType returns that kind for every position, and
 * onCreateViewHolder maps it to the matching empty layout. The row count comes from the screen
 * height, so the placeholders fill the screen.
 */
package com.evveto.android.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evveto.android.R;

public class EmptyRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids, also passed to the constructor as the kind of placeholder to show.
     */
    public static final int TYPE_MESSAGE = 0;
    public static final int TYPE_VISITORS = 1;
    public static final int TYPE_FAVORITE = 2;
    private int type = TYPE_MESSAGE;
    private Context context;


    public EmptyRecyclerAdapter(Context context, int type) {
        this.type = type;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        switch (viewType) {
            case TYPE_MESSAGE:
                View v1 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_empty_message, parent, false);
                holder = new ViewHolder(v1);
                break;
            case TYPE_VISITORS:
                v1 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_empty_visitors, parent, false);
                holder = new ViewHolder(v1);
                break;
            case TYPE_FAVORITE:
                v1 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_empty_favorit, parent, false);
                holder = new ViewHolder(v1);
                break;
            // Any type other than the three constants falls back to the message layout.
            default:
                v1 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_empty_message, parent, false);
                holder = new ViewHolder(v1);
                break;
        }

        return holder;
    }

    /**
     * The layouts are static, so there is nothing to bind.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

    }


    @Override
    public int getItemCount() {
        int px = 94;
        // The screen height in dp is divided by 94, truncated, and then 6 is added. For example,
        // 1920px at density 3 gives 1920 / 282 = 6.8, which truncates to 6, so 12 rows.
        return (int) (context.getResources().getDisplayMetrics().heightPixels / (context.getResources().getDisplayMetrics().density * px)) + 6;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position has the same type, so only one layout is ever inflated.
        return type;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View view) {
            super(view);
        }
    }

}
