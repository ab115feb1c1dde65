/*
 * Backs a chat list whose shared list mixes Message rows with marker objects for a promo header, a
 * native-ad header and an ad banner. getItemViewType picks a view type from each object's class,
 * and onCreateViewHolder and onBindViewHolder build and fill the matching holder. Message rows
 * show name, last text, date, avatars, read, online and typing state. Long press offers delete or
 * block, and both end in IMessageOnItemListener.inItemDelete. In delete mode rows show checkboxes
 * and gather selected user ids, whose count goes to IOnItemClickListener. The ad holder builds its
 * MoPubNative once, renders a loaded ad, grows its container with an animation and then tells
 * ILoadAdListener.
 */
package com.evveto.android.ui.adapters;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evveto.android.EvvetoApp;
import com.evveto.android.R;
import com.evveto.android.api.model.message.Message;
import com.evveto.android.api.model.user.AdType;
import com.evveto.android.api.model.user.User;
import com.evveto.android.api.model.warmup.AppOfTheDay;
import com.evveto.android.api.model.warmup.WarmupResponse;
import com.evveto.android.listeners.ILoadAdListener;
import com.evveto.android.listeners.IMessageOnItemListener;
import com.evveto.android.listeners.IOnItemClickListener;
import com.evveto.android.model.AdMessage;
import com.evveto.android.ui.activities.complaint.ComplaintActivity;
import com.evveto.android.ui.view.CircleImageView;
import com.evveto.android.ui.view.transformation.MaskedTransformation;
import com.evveto.android.util.AnalyticUtils;
import com.evveto.android.util.PreferenceManagerUtils;
import com.evveto.android.util.Utils;
import com.evveto.android.util.ads.MopubUtils;
import com.evveto.android.util.ads.ScreenNative;
import com.mopub.nativeads.AdapterHelper;
import com.mopub.nativeads.FacebookAdRenderer;
import com.mopub.nativeads.GooglePlayServicesAdRenderer;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.ViewBinder;
import com.squareup.picasso.Picasso;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MessageRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private static final int TYPE_MESSAGE = 0;
	private static final int TYPE_HEADER = 1;
	private static final int TYPE_AD = 2;
	private static final int TYPE_AD_RECTANGLE = 3;
	/**
	 * Holds user ids, not list positions, chosen in delete mode. It outlives rebinding, so a
	 * recycled row can restore its checkbox from it.
	 */
	private Set<Long> idSelected = new HashSet<>();
	private ILoadAdListener loadAdListener;
	private IOnItemClickListener itemClickListener;
	private boolean isDeleteMode;
	private IMessageOnItemListener listener;
	private List<Object> messages;
	/**
	 * Id of the current user, read once here. It is compared with a message's lastUserId to tell
	 * whether that user sent the last message.
	 */
	private long userId;
	private Context context;
	private User user;

	public MessageRecyclerAdapter(Context context, List<Object> messages) {
		this.context = context;
		this.messages = messages;
		// Both values are captured at construction, so a later change of the stored user is not
		// seen by this adapter.
		this.userId = PreferenceManagerUtils.getUserIdLong(context);
		this.user = EvvetoApp.getUser_2();
	}

	public Set<Long> getIdSelected() {
		return idSelected;
	}

	/**
	 * Both add methods insert at index 0 without any notify call, so the caller must refresh the
	 * view itself.
	 */
	public void addHeader() {
		messages.add(0, new AdMessage.Header());
	}

	public void addAdHeader() {
		messages.add(0, new AdMessage.AdHeader());
	}

	/**
	 * Assumes index 0 already holds a header. True swaps it in place as one changed item. False
	 * removes it, so every later item shifts up by one. On an empty list both branches throw
	 * IndexOutOfBoundsException.
	 */
	public void changeHeaderToAdHeader(boolean isAdHeader) {
		if (isAdHeader) {
			messages.set(0, new AdMessage.AdHeader());
			notifyItemChanged(0);
		} else {
			messages.remove(0);
			notifyItemRemoved(0);
		}
	}

	/**
	 * Inserts only when i is below the size, so a banner never lands at the end. With 5 items, i=5
	 * does nothing, while i=3 puts the banner at 3 and moves the old item 3 to 4.
	 */
	public void addAdRectangle(int i) {
		if (messages.size() > i) {
			messages.add(i, new AdMessage.AdBanner());
			notifyItemInserted(i);
		}
	}

	public void setListener(IMessageOnItemListener listener) {
		this.listener = listener;
	}

	public void setLoadAdListener(ILoadAdListener loadAdListener) {
		this.loadAdListener = loadAdListener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == TYPE_HEADER) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_header, parent, false);
			return new ViewHolderHeader(v);
		} else if (viewType == TYPE_AD) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_dfp, parent, false);
			return new ViewHolderHeaderDFP(v);
		} else {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false);
			return new ViewHolderMessage(v);
		}
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		int typeView = getItemViewType(position);
		if (typeView == TYPE_HEADER) {
			final ViewHolderHeader header = (ViewHolderHeader) holder;
			// The warmup is read on every bind. If it is missing or fails validate(), the texts
			// keep whatever the layout or an earlier bind left.
			final WarmupResponse warmupResponse = PreferenceManagerUtils.getWarmup(header.title.getContext());
			if (warmupResponse != null && warmupResponse.validate()) {
				final AppOfTheDay appOfTheDay = warmupResponse.data.appOfTheDay;
				header.title.setText(appOfTheDay.title);
				header.text.setText(appOfTheDay.text);
			}
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onItemClick(header.getAdapterPosition());
					}
				}
			});

		} else if (typeView == TYPE_AD) {
			final ViewHolderHeaderDFP dfp = (ViewHolderHeaderDFP) holder;
			// The holder keeps its MoPubNative, so rebinding the same holder does not build a new
			// one.
			dfp.loadNativeAd();
			dfp.setLoadAdListener(loadAdListener);
		} else if (typeView == TYPE_MESSAGE) {
			final ViewHolderMessage holderMessage = (ViewHolderMessage) holder;
			// Any object that maps to TYPE_MESSAGE but is not a Message returns early, leaving the
			// recycled row with its previous content.
			if (!(getItem(position) instanceof Message)) {
				return;
			}
			final Message item = (Message) getItem(position);

			holderMessage.title.setText(item.name);
			holderMessage.text.setText(item.lastMessage);
			// ts is in seconds and is scaled to milliseconds for formatting, e.g. ts 1500 becomes
			// 1500000.
			holderMessage.date.setText(Utils.getDateMessageFormat(item.ts * 1000L, holderMessage.date.getContext()));
			Picasso.with(holderMessage.avatar.getContext())
					.load(item.thumb)
					.resizeDimen(R.dimen.item_message_avatar_height, R.dimen.item_message_avatar_height)
					.placeholder(R.drawable.message_mask)
					.transform(new MaskedTransformation(holderMessage.avatar.getContext(), R.drawable.message_mask))
					.centerCrop()
					.into(holderMessage.avatar);


			// The sender avatar, taken from the user captured at construction, appears only when
			// the current user wrote the last message.
			if (item.lastUserId == userId) {
				holderMessage.avatarSender.setVisibility(View.VISIBLE);
				Picasso.with(holderMessage.avatarSender.getContext())
						.load(user.getPhotoThumb())
						.tag("image")
						.placeholder(R.drawable.image_holder_message)
						.into(holderMessage.avatarSender);
			} else {
				holderMessage.avatarSender.setVisibility(View.GONE);
			}

			// A grey oval marks the current user's last message when tsLastRead is older than ts.
			// With ts=200 and tsLastRead=150 the oval shows, while tsLastRead=200 gives a
			// transparent background.
			if (item.tsLastRead < item.ts && item.lastUserId == userId) {
				holderMessage.ownerInfo.setBackgroundResource(R.drawable.message_oval_grayr);
			} else {
				holderMessage.ownerInfo.setBackgroundColor(Color.TRANSPARENT);
			}
			holderMessage.online.setImageResource(item.online ? R.drawable.ring_online_message : R.drawable.ring_not_online_message);
			holderMessage.counter.setText(item.getCounter());
			holderMessage.counter.setVisibility(TextUtils.isEmpty(item.getCounter()) ? View.GONE : View.VISIBLE);
			// A resource id of 0 clears the crown image for non-crown rows.
			holderMessage.crown.setImageResource(item.isCrown ? R.drawable.ic_premium_small : 0);
			holderMessage.itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Returning false in delete mode leaves the long press unconsumed, so no
					// dialog opens while selecting.
					if (isDeleteMode) {
						return false;
					}
					new MaterialDialog.Builder(holderMessage.itemView.getContext())
							.title(R.string.block_delete_title)
							.items(holderMessage.itemView.getContext().getString(R.string.delete_chat),
									holderMessage.itemView.getContext().getString(R.string.block_user_title))
							.negativeText(R.string.close)
							.itemsCallback(new MaterialDialog.ListCallback() {
								@Override
								public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
									// The position is read from the holder when an item is chosen,
									// not when the row was bound, so it reflects the row's current
									// place. It is RecyclerView.NO_POSITION (-1) if the row is
									// gone.
									switch (position) {
										case 0:
											deleteUser(item, holderMessage.getAdapterPosition(), holderMessage);
											break;
										case 1:
											blockUser(holderMessage.itemView.getContext(), item, holderMessage.getAdapterPosition(), holderMessage);
											break;
									}
								}
							}).show();
					return true;
				}
			});

			holderMessage.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isDeleteMode) {
						// Toggles membership and mirrors it on the checkbox. setChecked does not
						// fire the checkbox's own click listener, so the toggle is not applied
						// twice.
						if (!idSelected.contains(item.userId)) {
							holderMessage.checkBox.setChecked(true);
							idSelected.add(item.userId);
						} else {
							idSelected.remove(item.userId);
							holderMessage.checkBox.setChecked(false);
						}

						if (itemClickListener != null) {
							itemClickListener.onItemClick(idSelected.size());
						}
						return;
					}
										if (listener != null) {
											listener.onItemClick(holderMessage.getAdapterPosition());
				}
			}
		});
		// The cast needs the typing image's drawable to be an AnimationDrawable, and typing hides
		// ownerInfo so the two never show together.
		if (item.isTyping) {
			holderMessage.ownerInfo.setVisibility(View.GONE);
			holderMessage.typing.setVisibility(View.VISIBLE);
			((AnimationDrawable) holderMessage.typing.getDrawable()).start();
		} else {
			holderMessage.ownerInfo.setVisibility(View.VISIBLE);
			holderMessage.typing.setVisibility(View.GONE);
		}
		if (isDeleteMode) {
			// The checkbox visibility doubles as the row's mode flag, so the 48dp slide runs only
			// on entering delete mode, not on every rebind.
			if (holderMessage.checkBox.getVisibility() == View.INVISIBLE) {
				holderMessage.checkBox.setVisibility(View.VISIBLE);
				ObjectAnimator animator = ObjectAnimator.ofFloat(holderMessage.object, View.TRANSLATION_X, Utils.pxFromDp(holderMessage.checkBox.getContext(), 48));
				animator.setDuration(350);
				animator.start();
			}

			holderMessage.checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap has already flipped isChecked, so the set follows the box. The
					// contains check keeps remove to ids that are present.
					if (holderMessage.checkBox.isChecked()) {
						idSelected.add(item.userId);
					} else if (idSelected.contains(item.userId)) {
						idSelected.remove(item.userId);
					}
					if (itemClickListener != null) {
						itemClickListener.onItemClick(idSelected.size());
					}
				}
			});
			// Restores the checkbox for this user after recycling, since a reused holder may carry
			// another row's state.
			holderMessage.checkBox.setChecked(idSelected.contains(item.userId));
		} else {
			// Leaving delete mode hides the checkbox and slides the content back to 0 only if it
			// was shown, mirroring the entry branch.
			if (holderMessage.checkBox.getVisibility() == View.VISIBLE) {
				holderMessage.checkBox.setVisibility(View.INVISIBLE);
				ObjectAnimator animator = ObjectAnimator.ofFloat(holderMessage.object, View.TRANSLATION_X, 0);
				animator.setDuration(350);
				animator.start();
			}
		}
		}
	}

	/**
	 * Removal is left to the listener, and nothing here changes messages or sends notifications.
	 */
	private void deleteUser(Message item, int adapterPosition, ViewHolderMessage holderMessage) {
		if (listener != null) {
			listener.inItemDelete(item, adapterPosition);
		}
	}

	private void blockUser(final Context context, final Message item, final int position, ViewHolderMessage holderMessage) {
		new MaterialDialog.Builder(context)
				.title(String.format(context.getString(R.string.block_user_text), item.name))
				.positiveText(R.string.accept)
				.negativeText(android.R.string.cancel)
				.negativeColor(Color.parseColor("#212121"))
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						// The position was captured when the dialog item was chosen. The size
						// check skips the block when that index no longer fits the list. Otherwise
						// the complaint is sent with PLACE_THREAD and the listener removes the
						// row.
						if (messages.size() > position) {
							EvvetoApp.getApiService().setComplaintsBlock(String.valueOf(item.userId), ComplaintActivity.PLACE_THREAD, EvvetoApp.defaultResponse);
							if (listener != null) {
								listener.inItemDelete(item, position);
							}
						}
					}
				}).build().show();

	}

	@Override
	public int getItemCount() {
		return messages.size();
	}

	@Override
	public int getItemViewType(int position) {
		// Dispatch is by class only, and every object that is not one of the three markers counts
		// as a message.
		Object object = getItem(position);
		if (object instanceof AdMessage.Header) {
			return TYPE_HEADER;
		} else if (object instanceof AdMessage.AdHeader) {
			return TYPE_AD;
		} else if (object instanceof AdMessage.AdBanner) {
			return TYPE_AD_RECTANGLE;
		} else {
			return TYPE_MESSAGE;
		}
	}

	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		Object object = getItem(position);
		// Ad markers return their index and every other row returns -1, the value of
		// RecyclerView.NO_ID.
		return (object instanceof AdMessage.AdHeader || object instanceof AdMessage.AdBanner ? position : -1);
	}

	/**
	 * Only stores the flag and listener and keeps idSelected as it is. Rows change only when
	 * rebound, so the caller must trigger a refresh.
	 */
	public void setDeleteMode(boolean isDeleteMode, IOnItemClickListener itemClickListener) {
		this.isDeleteMode = isDeleteMode;
		this.itemClickListener = itemClickListener;
	}

	private class ViewHolderMessage extends RecyclerView.ViewHolder {
		public ImageView avatar;
		TextView title;
		TextView text;
		TextView date;
		TextView counter;
		ImageView online;
		LinearLayout ownerInfo;
		/**
		 * The row content that slides sideways to make room for the checkbox.
		 */
		LinearLayout object;
		ImageView crown;
		ImageView typing;
		CheckBox checkBox;
		CircleImageView avatarSender;

		ViewHolderMessage(View v) {
			super(v);
			avatar = (ImageView) v.findViewById(R.id.avatar);
			avatarSender = (CircleImageView) v.findViewById(R.id.avatarSender);
			title = (TextView) v.findViewById(R.id.title);
			text = (TextView) v.findViewById(R.id.text);
			date = (TextView) v.findViewById(R.id.date);
			counter = (TextView) v.findViewById(R.id.counter);
			online = (ImageView) v.findViewById(R.id.online);
			ownerInfo = (LinearLayout) v.findViewById(R.id.ownerInfo);
			object = (LinearLayout) v.findViewById(R.id.object);
			crown = (ImageView) v.findViewById(R.id.crown);
			typing = (ImageView) v.findViewById(R.id.typing);
			checkBox = (CheckBox) v.findViewById(R.id.checkBox);
		}
	}

	/**
	 * Gives empty bodies for every callback so that playAnimation can override only start and end.
	 */
	public class AnimationListener implements Animator.AnimatorListener {


		@Override
		public void onAnimationStart(Animator animation) {

		}

		@Override
		public void onAnimationEnd(Animator animation) {

		}

		@Override
		public void onAnimationCancel(Animator animation) {

		}

		@Override
		public void onAnimationRepeat(Animator animation) {

		}
	}

	private class ViewHolderHeader extends RecyclerView.ViewHolder {

		public TextView title;
		public TextView text;

		ViewHolderHeader(View v) {
			super(v);
			title = (TextView) v.findViewById(R.id.title);
			text = (TextView) v.findViewById(R.id.text);
			ImageView image = (ImageView) v.findViewById(R.id.image);
			// The gift animation is started once per created holder, not on each bind.
			image.setImageResource(R.drawable.anim_gift);
			((AnimationDrawable) image.getDrawable()).start();
		}
	}

	private class ViewHolderHeaderDFP extends RecyclerView.ViewHolder {

		/**
		 * Container whose height playAnimation animates and into which the ad view is added.
		 */
		private FrameLayout root;
		private ILoadAdListener loadAdListener;
		private MoPubNative moPubNative;
		private ViewBinder myViewBinder;

		public void setLoadAdListener(ILoadAdListener loadAdListener) {
			this.loadAdListener = loadAdListener;
		}

		ViewHolderHeaderDFP(View v) {
			super(v);
			root = (FrameLayout) v.findViewById(R.id.dfp);
		}

		void loadNativeAd() {
			// A non-null moPubNative marks that this holder has already built its native ad setup.
			if (moPubNative == null) {
				final View dfpView = LayoutInflater.from(itemView.getContext()).inflate(R.layout.item_message_native_ad, ((ViewGroup) itemView), false);
				MoPubNative.MoPubNativeNetworkListener moPubNativeListener = new MoPubNative.MoPubNativeNetworkListener() {
					@Override
					public void onNativeLoad(final NativeAd nativeAd) {
						View view = null;
						// The layout depends on the renderer that produced the ad.
						// Facebook-rendered ads return here, so nothing is shown for them. Any
						// other renderer gets the static native layout.
						if (nativeAd.getMoPubAdRenderer() instanceof GooglePlayServicesAdRenderer) {
							view = LayoutInflater.from(itemView.getContext()).inflate(R.layout.view_ad_messages_admob, (ViewGroup) dfpView, false);
						} else if (nativeAd.getMoPubAdRenderer() instanceof FacebookAdRenderer) {
							return;
						} else {
							view = LayoutInflater.from(itemView.getContext()).inflate(R.layout.view_ad_messages_native, (ViewGroup) dfpView, false);
						}
						AdapterHelper adapterHelper = new AdapterHelper(itemView.getContext(), 0, 2);
						View adView = adapterHelper.getAdView(view, null, nativeAd);
						// Both containers are cleared first, so a later load replaces the previous
						// ad instead of stacking it.
						root.removeAllViews();
						((ViewGroup) dfpView).removeAllViews();
						((ViewGroup) dfpView).addView(adView);
						playAnimation(dfpView);
						// Decided when the ad loads, this chooses the "messages_limited" or
						// "messages" placement label used by both tracking callbacks.
						final boolean isMopubLimitedClick = EvvetoApp.getAds().getProvider() == AdType.MOPUB_LIMITED_CLICK;
						nativeAd.setMoPubNativeEventListener(new NativeAd.MoPubNativeEventListener() {
							@Override
							public void onImpression(View view) {
								EvvetoApp.getApiService().trackAdShow("native", "mopub", isMopubLimitedClick ? "messages_limited" : "messages", EvvetoApp.defaultResponse);
								EvvetoApp.getApiService().trackV2AdShow(MopubUtils.getAdPlacementId(nativeAd), "mopub", EvvetoApp.defaultResponse);
							}

							@Override
							public void onClick(View view) {
								EvvetoApp.getApiService().trackAdClick("native", "mopub", isMopubLimitedClick ? "messages_limited" : "messages", EvvetoApp.defaultResponse);
								EvvetoApp.getApiService().trackV2AdClick(MopubUtils.getAdPlacementId(nativeAd), "mopub", EvvetoApp.defaultResponse);
								AnalyticUtils.sendEvent("AdMessage", "Click");
							}
						});
					}

					@Override
					public void onNativeFail(NativeErrorCode errorCode) {
					}
				};

				moPubNative = new MopubUtils.NativeAdBuilder(itemView.getContext(), ScreenNative.MESSAGE)
						.addRenderer(new MoPubStaticNativeAdRenderer(MopubUtils.getMopubViewBinder(R.layout.view_ad_messages_native, true)))
						.addRenderer(new FacebookAdRenderer(MopubUtils.getFacebookViewBinder(R.layout.view_ad_messages_facebook, true)))
						.addRenderer(new GooglePlayServicesAdRenderer(MopubUtils.getAdMobViewBinder(R.layout.view_ad_messages_admob, true)))
						.addNativeListener(moPubNativeListener).build();
			}

		}

		private void playAnimation(final View dfpView) {
			// On platforms below API 21 the ad view gets explicit full-width, wrap-height params
			// before it is measured.
			if (Build.VERSION.SDK_INT < 21) {
				dfpView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			// Measuring with UNSPECIFIED in both directions yields the view's natural height,
			// which becomes the animation's end value.
			dfpView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			final int finalHeight = dfpView.getMeasuredHeight();
			ValueAnimator valueAnimator = ValueAnimator.ofInt(finalHeight);
			valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					int mHeight = (Integer) animation.getAnimatedValue();
					// The new params are RelativeLayout ones, which assumes root sits inside a
					// RelativeLayout. Each frame resizes root to the current animated height.
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mHeight);
					root.setLayoutParams(layoutParams);
				}
			});
			valueAnimator.addListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animator animation) {
					// The ad view joins root only when the animation starts, and loadAdListener
					// hears of the ad only once the height animation ends.
					root.addView(dfpView);
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					if (loadAdListener != null) {
						loadAdListener.onAdLoaded();
					}
				}
			});

			valueAnimator.start();
		}
	}
}
