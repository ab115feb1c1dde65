/*
 * Shows accessories in square cells sized from cellSize, each with one button whose label and
 * action follow the item's State: SELECT equips, REMOVE unequips, and any other state opens a buy
 * preview dialog. Every successful request updates the item's state locally, posts a PetEvent (Buy
 * or Cap) and rebinds the affected rows. The Pet passed in supplies the points checked before
 * buying and the image shown in the preview. On a failed request, the button label is restored.
 */
package com.evveto.android.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evveto.android.EvvetoApp;
import com.evveto.android.R;
import com.evveto.android.api.model.pet.info.Pet;
import com.evveto.android.api.model.pet.shop.Accessories;
import com.evveto.android.event.PetEvent;
import com.evveto.android.listeners.IOnItemClickListener;
import com.evveto.android.util.AnalyticUtils;
import com.evveto.android.util.Utils;
import com.squareup.picasso.Picasso;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Adapter for accessories recycler view.
 */
public class PetShopRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
	
	private List<Accessories> accessories;
	private IOnItemClickListener listener;
	private Context context;
	/**
	 * Outer edge of one cell in pixels; onCreateViewHolder subtracts margins from it.
	 */
	private int cellSize;
	/**
	 * Read for its points and image only; this adapter never changes it.
	 */
	private Pet pet;
	
	public PetShopRecyclerAdapter(Context context, Pet pet, int cellSize, List<Accessories> accessories) {
		this.accessories = accessories;
		this.context = context;
		this.pet = pet;
		this.cellSize = cellSize;
	}

	public void setListener(IOnItemClickListener listener) {
		this.listener = listener;
	}
	
	class ViewHolder extends RecyclerView.ViewHolder {
		public Button buy;
		public TextView price;
		public ImageView image;
		
		public ViewHolder(View view) {
			super(view);
			buy = (Button)view.findViewById(R.id.buy);
			price = (TextView)view.findViewById(R.id.price);
			image = (ImageView)view.findViewById(R.id.image);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pet_shop, parent, false);
		
		// If pxFromDp gives 12, a cellSize of 300 yields a 276 by 276 view with 12 px margins on
		// each side, so each cell still takes 300 px.
		int rad = Utils.pxFromDp(context, 4f);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(cellSize - rad*2, cellSize - rad*2);
		params.setMargins(rad, rad, rad, rad);
		view.setLayoutParams(params);
		
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int pos) {
		final ViewHolder vh = (ViewHolder)holder;
		final Accessories item = accessories.get(pos);
		
		Picasso.with(vh.image.getContext()).load(item.icon).tag("image").into(vh.image);
		vh.price.setText(String.valueOf(item.costPoints));
		
		// The state is read at click time, not bind time, so the handler follows changes made by
		// the callbacks below.
		vh.buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(item.state == Accessories.State.SELECT) {
					selectItem(vh, item);
				} else if(item.state == Accessories.State.REMOVE) {
					removeItem(vh, item);
				} else {
					buyItem(vh, item);
				}
			}
		});
		
		// The label mirrors the same three-way choice the click handler makes.
		if(item.state == Accessories.State.SELECT) {
			vh.buy.setText(context.getString(R.string.pet_select_text));
		} else if(item.state == Accessories.State.REMOVE) {
			vh.buy.setText(context.getString(R.string.pet_remove_text));
		} else {
			vh.buy.setText(context.getString(R.string.pet_buy_text));
		}
	}
	
	/**
	 * Opens a preview of the pet and accessory with buy and cancel buttons; autoDismiss is off, so
	 * each callback decides when the dialog closes.
	 */
	private void buyItem(final ViewHolder vh, final Accessories item) {
		View dialogView = View.inflate(context, R.layout.dialog_pet_shop_preview, null);
		TextView textView = (TextView) dialogView.findViewById(R.id.text);
		textView.setText("");
		
		new MaterialDialog.Builder(context)
			.customView(dialogView, false)
			.positiveText(context.getString(R.string.pet_buy_text))
			.negativeColor(Color.parseColor("#9CA1A1"))
			.negativeText(context.getString(R.string.cancel))
			.autoDismiss(false)
			.onPositive(new MaterialDialog.SingleButtonCallback() {
				@Override
				public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
					// With 40 points and a cost of 50, a toast is shown and the dialog stays open,
					// since only dismiss() closes it.
					if (pet.points < item.costPoints) {
						Toast.makeText(context, context.getString(R.string.pet_no_hearts_text), Toast.LENGTH_SHORT).show();
						return;
					}
					// The loading label stays until the request returns; the dialog is dismissed
					// right after sending, not after the reply.
					vh.buy.setText(context.getString(R.string.com_facebook_loading));

					EvvetoApp.getApiService().buyAccessorize(item.id, new Callback<Response>() {
						@Override
						public void success(Response response, Response response2) {
							AnalyticUtils.sendEvent("PetShop", "bought: " + item.id);
							vh.buy.setText(context.getString(R.string.pet_select_text));
							// A bought item becomes selectable and its row is rebound.
							item.state = Accessories.State.SELECT;
							EvvetoApp.getBus().post(new PetEvent.Buy());
							PetShopRecyclerAdapter.this.notifyItemChanged(vh.getAdapterPosition());
						}

						@Override
						public void failure(RetrofitError error) {
							vh.buy.setText(context.getString(R.string.pet_buy_text));
						}
					});
					
					dialog.dismiss();
				}
			})
			.onNegative(new MaterialDialog.SingleButtonCallback() {
				@Override
				public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
					dialog.dismiss();
				}
			})
			.show();
		
		((TextView)dialogView.findViewById(R.id.price)).setText(String.valueOf(item.costPoints));
		// The images load after show(), into views inside the dialog's custom view.
		Picasso.with(context).load(pet.image).into((ImageView)dialogView.findViewById(R.id.petImage));
		Picasso.with(context).load(item.image).into((ImageView)dialogView.findViewById(R.id.accImage));
	}
	
	/**
	 * Only one accessory is worn at a time. Other worn items are switched back to SELECT locally
	 * once the equip request succeeds.
	 */
	private void selectItem(final ViewHolder vh, final Accessories item) {
		// On failure the label is set back to the select text.
		EvvetoApp.getApiService().setAccessorize("equip", item.id, new Callback<Response>() {
			@Override
			public void success(Response response, Response response2) {
				AnalyticUtils.sendEvent("PetShop", "equipped: "+item.id);
				
				EvvetoApp.getBus().post(new PetEvent.Cap(true, item.image));
				// Any worn item goes back to SELECT before this item becomes REMOVE; several rows
				// may change, so the whole list is rebound.
				for(Accessories a : accessories) {
					if(a.state == Accessories.State.REMOVE) {
						a.state = Accessories.State.SELECT;
					}
				}
				item.state = Accessories.State.REMOVE;
				PetShopRecyclerAdapter.this.notifyDataSetChanged();
			}

			@Override
			public void failure(RetrofitError error) {
				vh.buy.setText(context.getString(R.string.pet_select_text));
			}
		});
	}
	
	private void removeItem(final ViewHolder vh, final Accessories item) {
		// Unequipping changes only this item, so only its row is rebound.
		EvvetoApp.getApiService().setAccessorize("unequip", item.id, new Callback<Response>() {
			@Override
			public void success(Response response, Response response2) {
				AnalyticUtils.sendEvent("PetShop", "unequipped: "+item.id);
				
				EvvetoApp.getBus().post(new PetEvent.Cap(false, item.image));
				item.state = Accessories.State.SELECT;
				PetShopRecyclerAdapter.this.notifyItemChanged(vh.getAdapterPosition());
			}

			@Override
			public void failure(RetrofitError error) {
				vh.buy.setText(context.getString(R.string.pet_remove_text));
			}
		});
	}

	@Override
	public int getItemCount() {
		return accessories.size();
	}
}
