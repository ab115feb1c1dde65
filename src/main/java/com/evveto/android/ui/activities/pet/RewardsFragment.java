/*
 * Loads the pet's rewards and shows them in a vertical list. Once the view exists, it requests
 * rewards with an image size tag for this screen. A validated response first posts a quest event
 * on the app bus for each reward whose status matches, then fills the list and hides the spinner.
 */
package com.evveto.android.ui.activities.pet;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evveto.android.EvvetoApp;
import com.evveto.android.R;
import com.evveto.android.api.model.pet.reward.Reward;
import com.evveto.android.api.model.pet.reward.RewardResponse;
import com.evveto.android.event.PetEvent;
import com.evveto.android.ui.adapters.PetRewardsRecyclerAdapter;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RewardsFragment extends Fragment {
	@BindView(R.id.recycler) protected RecyclerView mRecyclerView;
	@BindView(R.id.progress) protected ProgressBar mProgressBar;

	@Override
	public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.fragment_pet_reward, container, false);
		ButterKnife.bind(this, view);
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);

		mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		mRecyclerView.setHasFixedSize(true);
		EvvetoApp.getApiService().getRewards(SizeImage.getOptimizeSize(getContext()), new Callback<RewardResponse>(){
			@Override
			public void success(RewardResponse response, Response response2){
				// Only a response that passes validate() is shown, and only while the fragment is
				// added. Failures are ignored and the progress bar stays visible.
				if (RewardsFragment.this.isAdded() && null != response && response.validate())
					initRewards(response.data.list);
			}

			@Override
			public void failure(RetrofitError error){}
		});
	}

	private void initRewards(List<Reward> list){
		// One PetEvent.Quest(true) is posted for each matching reward, so two matches post two
		// events and no match posts none. All posting finishes before the adapter is set.
		for (Reward reward : list)
			if ("comleted".equals(reward.status))
				EvvetoApp.getBus().post(new PetEvent.Quest(true));
		// The spinner is hidden only here, so it stays up until a valid response arrives.
		mRecyclerView.setAdapter(new PetRewardsRecyclerAdapter(getContext(), list));
		mProgressBar.setVisibility(View.GONE);
	}
}
