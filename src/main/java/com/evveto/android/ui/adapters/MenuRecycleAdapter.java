/*
 * Drives a menu list where each row shows a title, an icon, an optional count badge and a
 * highlight on the selected row. The row position, not the Menu item, decides which icon is drawn
 * and which row is highlighted. Tapping a row moves the highlight, except on row 5, and always
 * reports the position to the click listener if one is set. Callers can also move the highlight
 * with setSelectedIndex, which does not call the listener.
 */
package com.evveto.android.ui.adapters;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evveto.android.R;
import com.evveto.android.listeners.IOnItemClickListener;
import com.evveto.android.model.Menu;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MenuRecycleAdapter extends RecyclerView.Adapter<MenuRecycleAdapter.ViewHolder> {

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout view;
        public ImageView image;
        public TextView text;
        public TextView badge;

        public ViewHolder(View v) {
            super(v);
            view = (LinearLayout) v.findViewById(R.id.view);
            image = (ImageView) v.findViewById(R.id.image);
            text = (TextView) v.findViewById(R.id.text);
            badge = (TextView) v.findViewById(R.id.badge);
        }
    }

    private List<Menu> menus;

    private IOnItemClickListener listener;

    /**
     * Starts at 0, so the first row is highlighted until a click or setSelectedIndex changes it.
     */
    private int selectedIndex;

    public MenuRecycleAdapter(List<Menu> menus) {
        this.menus = menus;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.item_menu, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        final Menu item = menus.get(position);

        holder.text.setText(item.title);
        // The icon depends on the position and on whether that row is selected. For example, with
        // row 2 selected it loads ic_contact_menu_act. High priority and no fade make the icon
        // swap at once on each rebind.
        Picasso.with(holder.image.getContext()).load(getSelectImage(position, position == selectedIndex)).priority(Picasso.Priority.HIGH).noFade().into(holder.image);

        boolean showCount = item.count != null;

        if (showCount) {
            holder.badge.setText(item.count);
            holder.badge.setTextColor(item.colorCount);
            holder.badge.setBackgroundResource(item.backgroundCount);
            holder.badge.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the badge's space in the layout, so rows with and
            // without a count line up.
            holder.badge.setVisibility(View.INVISIBLE);
        }

        // The selected flag drives the row background's state, and the title gets the highlight
        // colour. Both branches are set because holders are recycled.
        if (position == selectedIndex) {
            holder.view.setSelected(true);
            holder.text.setTextColor(Color.parseColor("#1265fb"));
        } else {
            holder.view.setSelected(false);
            holder.text.setTextColor(Color.parseColor("#000000"));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Row 5 never takes the highlight but still reaches the listener.
                // notifyDataSetChanged rebinds every row, which clears the old highlight.
                if (position != 5) {
                    selectedIndex = position;
                    notifyDataSetChanged();
                }
                if (listener != null)
                    listener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return menus.size();
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    public void setOnItemMenuClickListener(IOnItemClickListener l) {
        listener = l;
    }

    /**
     * Maps the fixed menu order to an icon pair. Any position outside 0 to 7 returns 0.
     */
    private static int getSelectImage(int position, boolean isActive) {
        switch (position) {
            case 0:
                return isActive ? R.drawable.ic_sympathy_act : R.drawable.ic_sympathy;
            case 1:
                return isActive ? R.drawable.ic_message_act : R.drawable.ic_message;
            case 2:
                return isActive ? R.drawable.ic_contact_menu_act : R.drawable.ic_contact_menu;
            case 3:
                return isActive ? R.drawable.ic_notification_act : R.drawable.ic_notification;
            case 4:
                return isActive ? R.drawable.ic_online_act : R.drawable.ic_online;
            case 5:
                return isActive ? R.drawable.ic_people_nearby_act : R.drawable.ic_people_nearby;
            case 6:
                return isActive ? R.drawable.ic_top_users_act : R.drawable.ic_top_users;
            case 7:
                return isActive ? R.drawable.ic_setting_act : R.drawable.ic_setting;
            default:
                return 0;
        }
    }

}
