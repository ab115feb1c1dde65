/*
 * Shows nearby users as rows with name, a distance text, avatar and online marker. Tapping a row
 * hands a profile fragment for that user to IFragmentManagerListener.
 */
package com.evveto.android.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evveto.android.R;
import com.evveto.android.api.model.near.UserNear;
import com.evveto.android.listeners.IFragmentManagerListener;
import com.evveto.android.ui.fragments.UserProfileFragment;
import com.evveto.android.ui.view.CircleImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PeopleNearRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private List<UserNear> users;
	/**
	 * May stay null, in which case row taps do nothing.
	 */
	private IFragmentManagerListener fragmentManagerListener;

	public PeopleNearRecyclerAdapter(List<UserNear> users) {
		this.users = users;
	}

	public void setFragmentManagerListener(IFragmentManagerListener fragmentManagerListener) {
		this.fragmentManagerListener = fragmentManagerListener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_visitors, parent, false);
		return new ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		final ViewHolder item = (ViewHolder) holder;
		final UserNear userNear = users.get(position);
		item.title.setText(userNear.name);
		// The distance is truncated to int only for the test. 0.7 becomes 0 and shows the "very
		// near" text, while 2.5 passes and is formatted with its full value.
		item.text.setText((int) userNear.distance > 0 ?
				String.format(item.text.getContext().getString(R.string.people_a_km), userNear.distance) : item.text.getContext().getString(R.string.people_a_very));
		// Avatars load with a white circle placeholder, resized to the 96dp dimension and
		// center-cropped. The "image" tag lets callers pause or cancel these loads as a group.
		Picasso.with(item.avatar.getContext())
				.load(userNear.getPhotoThumb())
				.placeholder(R.drawable.holder_circle_white)
				.resizeDimen(R.dimen.sizePhoto96dp, R.dimen.sizePhoto96dp).centerCrop()
				.tag("image")
				.into(item.avatar);
		// GONE rather than INVISIBLE lets the row reclaim the marker's space for offline users.
		item.onlineView.setVisibility(userNear.isOnline ? View.VISIBLE : View.GONE);
		item.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (fragmentManagerListener != null) {
					// Builds the profile from the bound UserNear object itself, not by position,
					// so later list changes do not alter which user opens.
					fragmentManagerListener.onChangeFragmentStack(UserProfileFragment.newInstance(userNear));
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return users.size();
	}

	/**
	 * Looks up the four views once per inflated item_visitors row, so binding only sets their
	 * content.
	 */
	class ViewHolder extends RecyclerView.ViewHolder {

		public CircleImageView avatar;
		public TextView title;
		public TextView text;
		public ImageView onlineView;

		public ViewHolder(View v) {
			super(v);
			avatar = (CircleImageView) v.findViewById(R.id.avatar);
			title = (TextView) v.findViewById(R.id.title);
			text = (TextView) v.findViewById(R.id.text);
			onlineView = (ImageView) v.findViewById(R.id.onlineView);
		}
	}
}
