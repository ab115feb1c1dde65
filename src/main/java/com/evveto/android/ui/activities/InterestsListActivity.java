/*
 * Shows the stored interest categories as collapsible sections of checkable interests and saves
 * the user's choice when the screen is destroyed. onCreate copies the current user's interest ids
 * into one list and adds a section per stored category. Each section's rows read their checked
 * state from that shared list and toggle ids in and out of it. onDestroy writes the list back to
 * the user as an int array, posts a cache update event and sends the ids to the API as one
 * comma-separated string.
 */
package com.evveto.android.ui.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evveto.android.EvvetoApp;
import com.evveto.android.R;
import com.evveto.android.api.model.interests.Interest;
import com.evveto.android.api.model.interests.InterestsCategory;
import com.evveto.android.api.model.interests.InterestsResponse;
import com.evveto.android.event.UpdateProfileEvent;
import com.evveto.android.util.PreferenceManagerUtils;
import com.evveto.android.util.Utils;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.util.ArrayList;
import java.util.List;

public class InterestsListActivity extends AppCompatActivity {

    /**
     * Views
     */
    @BindView(R.id.backToolbar)    protected ImageButton backToolbar;

    /**
     * User interests.
     */
    private List<Integer> interests = new ArrayList<>();

    /**
     * Section's holder.
     */
    private SectionedRecyclerViewAdapter sectionAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interests_list);
        ButterKnife.bind(this);

        sectionAdapter = new SectionedRecyclerViewAdapter();

        backToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The user's interest array may be null, in which case the selection starts empty.
        // Otherwise each id is boxed into the list, which every section reads and edits.
        if (EvvetoApp.getUser_2().interests != null) {
            for (int interestId : EvvetoApp.getUser_2().interests) {
                interests.add(interestId);
            }
        }

        // With no stored interests response, no section is added and the list stays empty on
        // screen.
        InterestsResponse interestsResponse = PreferenceManagerUtils.getInterests(this);
        if (interestsResponse != null) {
            for (InterestsCategory category : interestsResponse.data.interestsCategories) {
                sectionAdapter.addSection(new ExpandableContactsSection(category, category.interests));
            }
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(sectionAdapter);
    }

    @Override
    protected void onDestroy() {
        // Writes the selection back to the user even when nothing was toggled, with an empty list
        // becoming an empty array. The API gets the same ids joined by commas: for example [3, 7]
        // becomes 3,7 and an empty list becomes an empty string. The order is the seeded order
        // with newly checked ids appended.
        EvvetoApp.getUser_2().interests = interests.isEmpty() ? new int[0] : toIntArray(interests);
        EvvetoApp.getBus().post(new UpdateProfileEvent.Cache());
        EvvetoApp.getApiService().setInterests(TextUtils.join(",", interests), EvvetoApp.defaultResponse);
        super.onDestroy();
    }

    /**
     * Unboxes the list in iteration order into an array of the same size, so [3, 7] gives {3, 7}.
     */
    int[] toIntArray(List<Integer> list){
        int[] ret = new int[list.size()];
        int i = 0;
        for (Integer e : list) {
            ret[i++] = e;
        }
        return ret;
    }

    /**
     * One collapsible section per category: the header shows the category name, icon and arrow,
     * and the rows are that category's interests as checkboxes bound to the shared interests list.
     */
    class ExpandableContactsSection extends StatelessSection {

        /**
         * Sections start collapsed, and only header clicks flip this flag, which alone decides
         * whether rows are shown.
         */
        boolean expanded = false;
        InterestsCategory title;
        List<Interest> list;

        public ExpandableContactsSection(InterestsCategory title, List<Interest> list) {
            super(R.layout.section_ex4_header, R.layout.section_ex4_item);

            this.title = title;
            this.list = list;
        }

        @Override
        public int getContentItemsTotal() {
            // Reporting zero rows while collapsed makes the adapter draw only the header. A
            // category of 5 interests switches between 0 and 5 rows.
            return expanded ? list.size() : 0;
        }

        @Override
        public RecyclerView.ViewHolder getItemViewHolder(View view) {
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final ItemViewHolder itemHolder = (ItemViewHolder) holder;

            final Interest name = list.get(position);

            itemHolder.tvItem.setText(name.interestName);
            // Checked state is recomputed from the shared list on every bind, because a recycled
            // holder may still carry the flag of a different interest.
            itemHolder.isChecked = interests.contains(name.interestId);
            itemHolder.tvItem.setChecked(itemHolder.isChecked);

            // Row and checkbox get the same toggle, so a tap on either flips the state once.
            // Unchecking removes the first index of the id, and checking appends it. A row counts
            // as unchecked only when its id is absent, so these clicks never add a duplicate.
            itemHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemHolder.isChecked) {
                        interests.remove(interests.indexOf(name.interestId));
                    } else {
                        interests.add(name.interestId);
                    }
                    itemHolder.isChecked = !itemHolder.isChecked;
                    itemHolder.tvItem.setChecked(itemHolder.isChecked);
                }
            });
            itemHolder.tvItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemHolder.isChecked) {
                        interests.remove(interests.indexOf(name.interestId));
                    } else {
                        interests.add(name.interestId);
                    }
                    itemHolder.isChecked = !itemHolder.isChecked;
                    itemHolder.tvItem.setChecked(itemHolder.isChecked);
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
            return new HeaderViewHolder(view);
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
            final HeaderViewHolder headerHolder = (HeaderViewHolder) holder;

            headerHolder.tvTitle.setText(title.categoryName);
            // The icon resource is chosen from the category id.
            headerHolder.imgItem.setImageResource(Utils.getIconWithCategory(title.categoryId));
            headerHolder.imgArrow.setImageResource(
                    expanded
                            ? R.drawable.ic_keyboard_arrow_up_black_18dp
                            : R.drawable.ic_keyboard_arrow_down_black_18dp
            );

            // A header click flips the flag and refreshes the whole adapter, so
            // getContentItemsTotal is read again and the rows appear or disappear. The arrow is
            // also set here so the tapped header changes at once.
            headerHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    expanded = !expanded;
                    headerHolder.imgArrow.setImageResource(
                            expanded
                                    ? R.drawable.ic_keyboard_arrow_up_black_18dp
                                    : R.drawable.ic_keyboard_arrow_down_black_18dp
                    );
                    sectionAdapter.notifyDataSetChanged();
                }
            });
        }

    }

    /**
     * In the header layout, the title text view is found under the tvItem id.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {

        private final View rootView;
        private final ImageView imgArrow;
        private final ImageView imgItem;
        private final TextView tvTitle;

        public HeaderViewHolder(View view) {
            super(view);
            this.rootView = view;
            this.tvTitle = (TextView) view.findViewById(R.id.tvItem);
            this.imgArrow = (ImageView) view.findViewById(R.id.imgArrow);
            this.imgItem = (ImageView) view.findViewById(R.id.imgItem);
        }

    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        private final View rootView;
        private final CheckBox tvItem;
        /**
         * Mirrors the checkbox for whichever interest is currently bound and is reset on every
         * bind.
         */
        boolean isChecked = false;

        public ItemViewHolder(View view) {
            super(view);
            this.rootView = view;
            this.tvItem = (CheckBox) view.findViewById(R.id.tvItem);
        }

    }

}
