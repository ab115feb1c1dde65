/*
 * Shows the pet shop as a grid of accessories grouped into categories. Once the view exists, it
 * requests the shop with an image size tag for this screen. init builds one tab button per
 * category when there are two or more, marks the items the pet already owns, and shows the first
 * category. Tapping a tab restyles every tab and swaps in an adapter for that category. The pet is
 * read from the host PetActivity, so the fragment must be attached to one.
 */
package com.evveto.android.ui.activities.pet;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evveto.android.EvvetoApp;
import com.evveto.android.R;
import com.evveto.android.api.model.pet.info.Pet;
import com.evveto.android.api.model.pet.shop.Accessories;
import com.evveto.android.api.model.pet.shop.Category;
import com.evveto.android.api.model.pet.shop.ShopResponse;
import com.evveto.android.ui.adapters.PetShopRecyclerAdapter;
import com.evveto.android.util.Utils;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ShopFragment extends Fragment {
	@BindView(R.id.recyclerView)
	protected RecyclerView recyclerView;
	@BindView(R.id.nestedScrollView)
	protected NestedScrollView nestedScrollView;
	@BindView(R.id.progressBar)
	protected ProgressBar progressBar;
	@BindView(R.id.tabs)
	protected LinearLayout tabs;

	@Override
	public
	@Nullable
	View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.fragment_pet_shop, container, false);
		ButterKnife.bind(this, view);
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);

		// The column count comes from Utils.getCellSize. Nested scrolling is off so the
		// NestedScrollView does the scrolling.
		recyclerView.setLayoutManager(new GridLayoutManager(getContext(), Utils.getCellSize(getContext())));
		recyclerView.setHasFixedSize(true);
		recyclerView.setNestedScrollingEnabled(false);

		EvvetoApp.getApiService().getPetShop(SizeImage.getOptimizeSize(getContext()), new Callback<ShopResponse>(){
			@Override
			public void success(ShopResponse response, Response body){
				// Results that arrive after the fragment is detached are dropped; a failure leaves
				// the spinner visible.
				if (ShopFragment.this.isAdded() && response.validate())
					init(response);
			}

			@Override
			public void failure(RetrofitError error){}
		});
	}

	private void init(ShopResponse response){
		final List<Category> categories = response.data.categories;
		// Removes any earlier tab buttons, so a repeated init does not add duplicates.
		tabs.removeAllViews();
		// The cell size in pixels is worked out once and reused by every adapter, including the
		// ones built on tab taps.
		final int cellSize = Utils.getCellPx(getContext(), recyclerView);
		// With a single category the tab row is hidden, and only the first category's items are
		// ever shown.
		if (categories.size() > 1)
			for (int i = 0; i < categories.size(); i++){
				final Category cat = categories.get(i);
				final Button button = new Button(getContext());
				button.setText(cat.name);
				button.setMinHeight(Utils.pxFromDp(getContext(), 30));
				button.setTextSize(13f);
				// The first tab starts highlighted because the initial adapter shows
				// categories.get(0).
				if (i == 0){
					button.setBackgroundResource(R.drawable.bg_oval_pet_shop);
					button.setTextColor(Color.WHITE);
				}else{
					button.setBackgroundResource(0);
					button.setTextColor(Color.BLACK);
				}
				button.setAllCaps(true);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) button.setStateListAnimator(null);
				// Every tab gets weight 1 and 8dp margins on both sides, so all tabs are laid out
				// alike.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
				int px = Utils.pxFromDp(getContext(), 8);
				params.setMargins(px, 0, px, 0);
				button.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v){
						// Resets every tab to the unselected look before highlighting the tapped
						// one. The cast expects tabs to hold only the buttons added here.
						for (int i = 0; i < tabs.getChildCount(); i++){
							tabs.getChildAt(i).setBackground(null);
							((Button) tabs.getChildAt(i)).setTextColor(Color.BLACK);
						}
						button.setBackgroundResource(R.drawable.bg_oval_pet_shop);
						button.setTextColor(Color.WHITE);
						// The adapter is built over the same Accessories objects that the marking
						// loop below updates, so a tap shows their owned and equipped states.
						recyclerView.setAdapter(new PetShopRecyclerAdapter(getContext(), EvvetoApp.getPet(), cellSize, cat.list));
					}
				});
				tabs.addView(button, params);
			}
		else
			tabs.setVisibility(View.GONE);

		// Marks each item of every category the pet owns by matching template_id. Owned items become
		// SELECT, equipped ones REMOVE. The break stops the scan at an equipped copy so a later
		// unequipped copy can't reset it to SELECT. Unowned items keep the state they arrived
		// with.
		Pet pet = ((PetActivity) getActivity()).getPet();
		// Keeps the first category's items for the initial adapter.
		List<Accessories> list = categories.get(0).list;
		for (Category category : categories)
		for (Accessories accessories : category.list)
			for (Accessories accessories1 : pet.accessories)
				if (accessories.id.equals(accessories1.template_id)){
					accessories.state = Accessories.State.SELECT;
					if (accessories1.equipped){
						accessories.state = Accessories.State.REMOVE;
						break;
					}
				}
		recyclerView.setAdapter(new PetShopRecyclerAdapter(getContext(), ((PetActivity) getActivity()).getPet(), cellSize, list));
		progressBar.setVisibility(View.GONE);
		// Scrolls back to the top once the first category is displayed.
		nestedScrollView.smoothScrollTo(0, 0);
	}
}
