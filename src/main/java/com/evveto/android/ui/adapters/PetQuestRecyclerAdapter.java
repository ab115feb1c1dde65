/*
 * Binds a list of Quest objects into item_pet_quest rows, picking which button, progress bar and
 * labels each row shows from the quest's status, its step counts and its type. Click handlers
 * change the bound Quest's status string in place, call the API service or post to the event bus,
 * then ask RecyclerView to rebind the row so onBindViewHolder redraws it from the new status. The
 * list given to the constructor is kept by reference and read by position.
 */
package com.evveto.android.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evveto.android.EvvetoApp;
import com.evveto.android.R;
import com.evveto.android.api.model.pet.quest.Quest;
import com.evveto.android.event.PetEvent;
import com.evveto.android.listeners.IOnItemClickListener;
import com.evveto.android.util.AnalyticUtils;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Locale;

/**
 * Adapter for quests recycler view.
 */
public class PetQuestRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
	
	/**
	 * Caller's list, kept by reference; getItemCount and binding read it directly, and click
	 * handlers mutate its Quest objects.
	 */
	private List<Quest> quests;
	private IOnItemClickListener listener;
	private Context context;
	
	public PetQuestRecyclerAdapter(Context context, List<Quest> quests) {
		this.quests = quests;
		this.context = context;
	}

	public void setListener(IOnItemClickListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Looks up every child view once per inflated row; an id missing from item_pet_quest leaves a
	 * null field that fails when binding touches it.
	 */
	class ViewHolder extends RecyclerView.ViewHolder {
		public Button action, invite, redirect;
		public ImageView icon;
		public TextView coins, title, text, progressText;
		public View progressView;
		public ProgressBar progressBar;
		
		public ViewHolder(View view) {
			super(view);
			action = (Button)view.findViewById(R.id.action);
			invite = (Button)view.findViewById(R.id.action_invite);
			redirect = (Button)view.findViewById(R.id.action_redirect);
			icon = (ImageView)view.findViewById(R.id.icon);
			coins = (TextView)view.findViewById(R.id.coins);
			title = (TextView)view.findViewById(R.id.title);
			text = (TextView)view.findViewById(R.id.text);
			progressView = view.findViewById(R.id.progressView);
			progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
			progressText = (TextView)view.findViewById(R.id.progressText);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pet_quest, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int pos) {
		final ViewHolder vh = (ViewHolder)holder;
		// Final so the click listeners created below can capture this exact Quest and mutate it
		// later.
		final Quest item = quests.get(pos);
		
		// The request is grouped under the tag "image", so Picasso can pause, resume or cancel it
		// together with other requests carrying that tag.
		Picasso.with(vh.icon.getContext()).load(item.icon).tag("image").into(vh.icon);
		
		// Only frequency "one_time" gets the special title; every other value, including null, gets
		// the daily title.
		if ("one_time".equals(item.frequency)) {
			vh.title.setText(context.getString(R.string.pet_task_special_text));
		} else {
			vh.title.setText(context.getString(R.string.pet_task_daily_text));
		}
		vh.text.setText(item.description);
		// The reward line joins three resources. For hearts 3 and points 20 it is the
		// pet_reward_text string, a space, the R.plurals.hearts form for quantity 3 with 3 filled
		// in, a comma, then pet_xp_text formatted with 20.
		String coins = context.getString(R.string.pet_reward_text) + " " + 
				context.getResources().getQuantityString(R.plurals.hearts, item.hearts, item.hearts) + 
				", " + String.format(Locale.getDefault(), context.getString(R.string.pet_xp_text), item.points);
		vh.coins.setText(coins);
		
		Log.e("Quest", item.type + " status: "+ item.status);
		
		// Three layouts: "in_progress", "completed", and every other status, null included, which
		// is treated as not yet started.
		if("in_progress".equals(item.status)) {
			// Equal counts mean all steps are done but the reward is unclaimed, so a green claim
			// button replaces the progress view. A step above stepsCount falls into the progress
			// branch instead.
			if(item.stepsCount == item.step) {
				vh.action.setBackgroundResource(R.drawable.btn_oval_green);
				vh.action.setText(context.getString(R.string.pet_reward_get_text));
				vh.action.setTextColor(Color.parseColor("#FFFFFF"));
				vh.action.setVisibility(View.VISIBLE);
				vh.invite.setVisibility(View.GONE);
				vh.redirect.setVisibility(View.GONE);
				vh.progressView.setVisibility(View.GONE);
				
				// Claiming sends "complete" to the server and posts Coins and Experience events
				// with this quest's hearts and points. It then marks the quest completed locally
				// and rebinds the row at its current adapter position, not the bind-time pos.
				vh.action.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						EvvetoApp.getApiService().setQuest("complete", item.questId, EvvetoApp.defaultResponse);
						EvvetoApp.getBus().post(new PetEvent.Coins(item.hearts));
						EvvetoApp.getBus().post(new PetEvent.Experience(item.points));
						
						AnalyticUtils.sendEvent("PetQuest", "completed: "+item.type);
						
						item.status = "completed";
						PetQuestRecyclerAdapter.this.notifyItemChanged(vh.getAdapterPosition());
					}
				});
				
			} else {
				// This runs on every bind of an unfinished in-progress row, so scrolling the row
				// back into view sends the event again.
				AnalyticUtils.sendEvent("PetQuest", "progress: "+item.type + ", "+item.step + "/" + item.stepsCount);
				vh.action.setVisibility(View.GONE);
				vh.progressView.setVisibility(View.VISIBLE);
				// Max is stepsCount and progress is step, so step 2 of 5 fills two fifths of the
				// bar.
				vh.progressBar.setMax(item.stepsCount);
				vh.progressBar.setProgress(item.step);
				
				if("invite_friend".equals(item.type)) {
					vh.invite.setVisibility(View.VISIBLE);
					vh.invite.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							EvvetoApp.getBus().post(new PetEvent.Invite());
						}
					});
				} else {
					vh.invite.setVisibility(View.GONE);
				}
				
				// Five quest types show the redirect button; the three branches differ only in
				// which types they match.
				if("send_message".equals(item.type) || "response_thread".equals(item.type)) {
					vh.redirect.setVisibility(View.VISIBLE);
				} else if("visit_other_profile".equals(item.type)) {
					vh.redirect.setVisibility(View.VISIBLE);
				} else if("add_interest".equals(item.type) || "add_photo".equals(item.type)) {
					vh.redirect.setVisibility(View.VISIBLE);
				} else {
					vh.redirect.setVisibility(View.GONE);
				}
			}
			// Set in both in-progress sub-branches, even when the progress view is hidden; a
			// finished 5-step quest shows "5/5".
			vh.progressText.setText(String.format(Locale.getDefault(), "%d/%d", item.step, item.stepsCount));
		} else if("completed".equals(item.status)) {
			vh.action.setText(context.getString(R.string.pet_quest_completed_text));
			vh.action.setTextColor(Color.parseColor("#B6B6B6"));
			vh.action.setBackgroundResource(0);
			vh.action.setVisibility(View.VISIBLE);
			// Clearing the listener matters because a recycled holder may still carry a claim or
			// start handler from an earlier row.
			vh.action.setOnClickListener(null);
			vh.progressView.setVisibility(View.GONE);
			vh.invite.setVisibility(View.GONE);
			vh.redirect.setVisibility(View.GONE);
		} else {
			vh.redirect.setVisibility(View.GONE);
			vh.invite.setVisibility(View.GONE);
			vh.action.setTextColor(Color.parseColor("#FFFFFF"));
			vh.action.setText(context.getString(R.string.pet_start_text));
			vh.action.setBackgroundResource(R.drawable.btn_oval_blue);
			vh.action.setVisibility(View.VISIBLE);
			vh.progressView.setVisibility(View.GONE);
			// Starting sends "start" and, without waiting for a reply, sets status to in_progress
			// and rebinds, so the row switches to the progress layout at once.
			vh.action.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					AnalyticUtils.sendEvent("PetQuest", "start: "+item.type);
					
					EvvetoApp.getApiService().setQuest("start", item.questId, EvvetoApp.defaultResponse);
					item.status = "in_progress";
					PetQuestRecyclerAdapter.this.notifyItemChanged(vh.getAdapterPosition());
				}
			});
		}
		
		// Installed on every row, whatever its visibility; the click posts a QuestRedirect event
		// carrying the quest type.
		vh.redirect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AnalyticUtils.sendEvent("PetQuest", "redirect for: "+item.type);
				EvvetoApp.getBus().post(new PetEvent.QuestRedirect(item.type));
			}
		});
	}

	@Override
	public int getItemCount() {
		return quests.size();
	}
}
