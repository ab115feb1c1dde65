// Stand-in for SectionedRecyclerViewAdapter 1.x (not served by any registry): lays out the added
// sections one after another, each as its header row and then its item rows.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<StatelessSection> sections = new ArrayList<>();

    public void addSection(StatelessSection section) {
        sections.add(section);
    }

    /**
     * Returns {section index, row within the section}; row 0 is the section's header. For example,
     * with sections of 2 and 0 items, position 3 is {1, 0}, the second header.
     */
    private int[] locate(int position) {
        int row = position;
        for (int i = 0; i < sections.size(); i++) {
            int rows = 1 + sections.get(i).getContentItemsTotal();
            if (row < rows) {
                return new int[]{i, row};
            }
            row -= rows;
        }
        throw new IndexOutOfBoundsException("No row at position " + position);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (StatelessSection section : sections) {
            count += 1 + section.getContentItemsTotal();
        }
        return count;
    }

    /** Two view types per section: 2 * index for its header, 2 * index + 1 for its items. */
    @Override
    public int getItemViewType(int position) {
        int[] row = locate(position);
        return 2 * row[0] + (row[1] == 0 ? 0 : 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        StatelessSection section = sections.get(viewType / 2);
        boolean header = viewType % 2 == 0;
        View view = LayoutInflater.from(parent.getContext()).inflate(
                header ? section.getHeaderResourceId() : section.getItemResourceId(), parent, false);
        return header ? section.getHeaderViewHolder(view) : section.getItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] row = locate(position);
        StatelessSection section = sections.get(row[0]);
        if (row[1] == 0) {
            section.onBindHeaderViewHolder(holder);
        } else {
            section.onBindItemViewHolder(holder, row[1] - 1);
        }
    }
}
