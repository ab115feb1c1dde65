/*
 * Base adapter for a grid of selectable photos, holding an append-only list of items of any type,
 * a cell size and an optional check listener. Subclasses must supply view creation and binding.
 * Its view holder wires a checkbox over an image so a tap on either reaches one click callback,
 * and a tap on the image also flips the checkbox.
 */
package com.evveto.android.ui.adapters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.evveto.android.R;

import java.util.ArrayList;
import java.util.List;

public abstract class PhotoPickerAdapter<E> extends RecyclerView.Adapter<PhotoPickerAdapter.PhotoPickerViewHolder> {
    @NonNull
    private List<E> items = new ArrayList<>();
    /**
     * Side length handed in by the subclass constructor; this class only stores it and returns it
     * from getCellSize.
     */
    private int cellSize;
    @Nullable
    private OnCheckedItemListener<E> onCheckedItemListener;

    public class PhotoPickerViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        CheckBox checkBox;

        public PhotoPickerViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkBox);

        }

        /**
         * Taps on the checkbox pass straight through, because a CheckBox has already toggled
         * itself by then. Taps on the image flip it by hand first, so in both cases the callback
         * sees the new checked state. With a null listener the image toggle still works.
         */
        public void setOnCheckedListener(final View.OnClickListener listener) {

            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
            });

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkBox.setChecked(!checkBox.isChecked());
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
            });
        }

        public ImageView getImageView() {
            return imageView;
        }

        public CheckBox getCheckBox() {
            return checkBox;
        }
    }

    protected PhotoPickerAdapter(int cellSize) {
        this.cellSize = cellSize;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Appends to whatever is already held rather than clearing it first, then redraws every row.
     */
    public void setItems(@NonNull List<E> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Appends and reports only the new range: with 10 items held and 4 added, the size becomes 14
     * and the range starts at 14 - 4 = 10 with a count of 4.
     */
    public void insertItems(@NonNull List<E> items) {
        this.items.addAll(items);
        notifyItemRangeInserted(this.items.size() - items.size(), items.size());
    }

    public E getItem(int position) {
        return items.get(position);
    }

    public void setOnCheckedItemListener(@Nullable OnCheckedItemListener<E> onCheckedItemListener) {
        this.onCheckedItemListener = onCheckedItemListener;
    }

    @Nullable
    public OnCheckedItemListener<E> getOnCheckedItemListener() {
        return onCheckedItemListener;
    }

    public int getCellSize() {
        return cellSize;
    }

    /**
     * This class stores and returns the listener but never calls it itself.
     */
    public interface OnCheckedItemListener<T> {
        void onItemChecked(T checkedItem);

        void onItemUnchecked(T uncheckedItem);
    }
}
