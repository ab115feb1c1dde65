/*
 * Shows the pet's quest list. The layout is inflated and bound, then onViewCreated sets up a
 * vertical list and requests quests with an image size tag for this screen. A validated response
 * fills the list and hides the spinner.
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
import com.evveto.android.api.model.pet.quest.QuestResponse;
import com.evveto.android.ui.adapters.PetQuestRecyclerAdapter;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class QuestFragment extends Fragment {
	@BindView(R.id.recyclerView)
	protected RecyclerView recyclerView;
	@BindView(R.id.progressBar)
	protected ProgressBar progressBar;

	@Override
	public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.fragment_pet_quest, container, false);
		ButterKnife.bind(this, view);
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);

		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		// Tells the RecyclerView that its own size does not depend on the adapter's contents, so
		// item changes need not trigger a full relayout.
		recyclerView.setHasFixedSize(true);

		EvvetoApp.getApiService().getQuest(SizeImage.getOptimizeSize(getContext()), new Callback<QuestResponse>(){
			@Override
			public void success(QuestResponse response, Response body){
				// The callback can arrive after the fragment is detached. isAdded, the null check
				// and validate() all have to pass before init runs, and a failure leaves the
				// spinner showing.
				if (QuestFragment.this.isAdded() && null != response && response.validate())
					init(response);
			}

			@Override
			public void failure(RetrofitError error){}
		});
	}

	private void init(QuestResponse response){
		// The adapter takes the response's list as it came, with no copy or filtering here.
		recyclerView.setAdapter(new PetQuestRecyclerAdapter(getContext(), response.data.list));
		progressBar.setVisibility(View.GONE);
	}
}
