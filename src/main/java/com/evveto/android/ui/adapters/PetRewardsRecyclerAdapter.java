/*
 * Binds Reward rows that all show the current pet's image, either greyed out, with a claim button,
 * or with a check mark, depending on the reward's status. Claiming chains two requests:
 * grabReward, then on success a reload of the user, which is saved as JSON in preferences before
 * EvvetoApp.rebuildAll runs and the reward is marked completed and rebound. A failure of either
 * request is ignored, so the row keeps its claim button.
 */
package com.evveto.android.ui.adapters;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.evveto.android.EvvetoApp;
import com.evveto.android.R;
import com.evveto.android.api.model.pet.reward.Reward;
import com.evveto.android.api.model.user.UserResponse;
import com.evveto.android.listeners.IOnItemClickListener;
import com.evveto.android.ui.view.CircleImageView;
import com.evveto.android.util.PreferenceManagerUtils;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Adapter for pet rewards recycler view.
 */
public class PetRewardsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
	
	/**
	 * Caller's Reward list, kept by reference; the claim callback changes the status of its items
	 * in place.
	 */
	private List<Reward> quests;
	private IOnItemClickListener listener;
	private Context context;
	
	public PetRewardsRecyclerAdapter(Context context, List<Reward> quests) {
		this.quests = quests;
		this.context = context;
	}

	public void setListener(IOnItemClickListener listener) {
		this.listener = listener;
	}
	
	class ViewHolder extends RecyclerView.ViewHolder {
		public Button action;
		public CircleImageView icon;
		public ImageView check, divider;
		public TextView title, text;
		
		public ViewHolder(View view) {
			super(view);
			action = (Button)view.findViewById(R.id.button);
			icon = (CircleImageView)view.findViewById(R.id.imagePet);
			check = (ImageView)view.findViewById(R.id.imageCheck);
			divider = (ImageView)view.findViewById(R.id.imageView5);
			title = (TextView) view.findViewById(R.id.title);
			text = (TextView) view.findViewById(R.id.desc);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pet_reward, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int pos) {
		final ViewHolder vh = (ViewHolder)holder;
		final Reward item = quests.get(pos);
		
		vh.title.setText(item.title);
		vh.text.setText(item.description);
		// Every row loads the same image, the app-wide pet's image, not one taken from the Reward.
		Glide.with(context).load(EvvetoApp.getPet().image).apply(RequestOptions.fitCenterTransform()).into(vh.icon);
		// A recycled holder may still carry the greyscale of an in-progress row.
		vh.icon.setColorFilter(null);
		
		if("in_progress".equals(item.status)) {
			// Saturation 0 turns the pet icon greyscale to mark a reward not yet earned; neither
			// the check nor the button is shown.
			ColorMatrix matrix = new ColorMatrix();
			matrix.setSaturation(0);

			ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
			vh.icon.setColorFilter(filter);
			vh.check.setVisibility(View.GONE);
			vh.action.setVisibility(View.GONE);

		} else if("allow_complete".equals(item.status)) {
			// Claimable: the check is hidden and the button sends the claim.
			vh.check.setVisibility(View.GONE);
			vh.action.setVisibility(View.VISIBLE);
			
			vh.action.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					EvvetoApp.getApiService().grabReward(item.id, new Callback<Response>() {
						@Override
						public void success(Response response, Response response2) {
							// Reloading the user after a successful claim refreshes the stored
							// profile before rebuildAll runs.
							EvvetoApp.getApiService().getUser(PreferenceManagerUtils.getUserId(context), new Callback<UserResponse>() {
								@Override
								public void success(UserResponse userResponse, Response response) {
									PreferenceManagerUtils.saveUserProfile(context, new Gson().toJson(userResponse));
									EvvetoApp.rebuildAll();
									// The reward is marked claimed and its row bound again, since
									// this holder may show another row by now.
									item.status = "completed";
									notifyItemChanged(pos);
								}

								@Override
								public void failure(RetrofitError error) {

								}
							});
						}

						@Override
						public void failure(RetrofitError error) {

						}
					});
				}
			});
		} else if("completed".equals(item.status)) {
			// Claimed rewards show the check mark and no button.
			vh.check.setVisibility(View.VISIBLE);
			vh.action.setVisibility(View.GONE);
		}
		
		// Hides the divider only under the last row; with 4 rewards, the row at position 3 has
		// none.
		if(vh.getAdapterPosition() == getItemCount()-1) {
			vh.divider.setVisibility(View.GONE);
		} else {
			vh.divider.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public int getItemCount() {
		return quests.size();
	}
}
