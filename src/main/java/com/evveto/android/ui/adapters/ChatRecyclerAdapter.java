/*
 * Turns a list of chat Message objects into RecyclerView rows. getItemViewType maps each message's
 * numeric t field, and for content messages whether its sender s equals the current user's id, to
 * a view type. onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder
 * fills it. Typing, promotion, date and native ad rows are keyed by t alone, while content rows
 * come in left (incoming) and right (own) variants. Images load through Picasso or Glide, and
 * onViewRecycled and destroy cancel or clear part of those loads. Clicks post events on the app's
 * bus or push fragments through the IFragmentManagerListener.
 */
package com.evveto.android.ui.adapters;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evveto.android.EvvetoApp;
import com.evveto.android.R;
import com.evveto.android.api.model.chat.Message;
import com.evveto.android.api.model.stickers.Item;
import com.evveto.android.api.model.user.Photo;
import com.evveto.android.api.model.user.User;
import com.evveto.android.event.ChatEvent;
import com.evveto.android.listeners.IFragmentManagerListener;
import com.evveto.android.model.MessageReadType;
import com.evveto.android.model.MessageViewType;
import com.evveto.android.ui.dialogs.PremiumDialog;
import com.evveto.android.ui.dialogs.UploadPhotoDialog;
import com.evveto.android.ui.fragments.PhotoFragment;
import com.evveto.android.ui.fragments.UserProfileFragment;
import com.evveto.android.ui.view.CircleImageView;
import com.evveto.android.ui.view.RoundedFrameLayout;
import com.evveto.android.util.AnalyticUtils;
import com.evveto.android.util.StickerRundomizer;
import com.evveto.android.util.Utils;
import com.evveto.android.util.ads.MopubUtils;
import com.evveto.android.util.ads.ScreenNative;
import com.mopub.nativeads.AdRendererRegistry;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.regex.Pattern;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class ChatRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The public codes match values of Message.t. The small ones are content kinds, and the 9xx
     * codes are non-message rows that getItemViewType returns unchanged as their own view type.
     */
    public static final int PLAIN_TYPE = 1;
    public static final int STICKER_TYPE = 51;
    public static final int IMAGE_RATE_TYPE = 45;
    public static final int IMAGE_PROFILE_TYPE = 46;
    public static final int FP_TYPE = 20;
    public static final int GIF_TYPE = 57;
    public static final int PHOTO_TYPE = 56;
    public static final int GIFT_TYPE = 52;
    public static final int TYPE_TYPING = 999;
    public static final int TYPE_PROMOTION_TICKER = 901;
    public static final int TYPE_AD = 902;
    public static final int TYPE_DATE = 903;
    public static final int TYPE_PROMOTION_CONVERSION = 904;
    public static final int TYPE_PROMOTION_MUTUALS = 905;
    /**
     * Only getItemViewType returns these private left/right view types. They share one viewType
     * space with the passed-through 9xx codes in onCreateViewHolder, so no value here may equal
     * one of those.
     */
    private static final int VIEW_TYPE_LEFT = 100;
    private static final int VIEW_TYPE_RIGHT = 101;
    private static final int VIEW_TYPE_PHOTO_FAKE_LEFT = 102;
    private static final int VIEW_TYPE_PHOTO_FAKE_RIGHT = 103;
    private static final int VIEW_TYPE_STICKER_RIGHT = 105;
    private static final int VIEW_TYPE_STICKER_LEFT = 104;
    private static final int VIEW_TYPE_GIF_RIGHT = 111;
    private static final int VIEW_TYPE_GIF_LEFT = 110;
    private static final int VIEW_TYPE_PHOTO_RIGHT = 109;
    private static final int VIEW_TYPE_PHOTO_LEFT = 108;
    /**
     * Pixel size of the 180dp dimension. It gives the square frame that a rate/profile image row
     * shows while its bitmap is loading.
     */
    private int photoSquareSize;
    private List<Message> messages;
    private IFragmentManagerListener fragmentManagerHelper;
    /**
     * Current user's id, read once in the constructor. Equality with Message.s puts a row on the
     * right and turns on the delivery-status footer.
     */
    private String owner_id;
    /**
     * Maps the ad layout's title, text, icon, call-to-action and privacy views for the MoPub
     * static renderer. It is built once and shared by every ad row's renderer.
     */
    private ViewBinder myViewBinder;
    /**
     * Row height supplied through setViewSize. All three promotion rows use this value minus
     * Utils.pxFromDp(context, 30) as their height, so it must be set before they bind.
     */
    private int sizeList;
    /**
     * Used for resources, Picasso, ad requests and the id parity test.
     */
    private Context context;

    /**
     * Stores the given list itself, not a copy, so changes made to that list appear once the
     * adapter is notified. It needs the current user's id to be readable here.
     */
    public ChatRecyclerAdapter(Context context, IFragmentManagerListener fragmentManagerHelper, List<Message> messages) {
        this.messages = messages;
        this.context = context;
        this.fragmentManagerHelper = fragmentManagerHelper;
        owner_id = EvvetoApp.getUser_2().id(context);

        photoSquareSize = context.getResources().getDimensionPixelSize(R.dimen.sizePhoto180dp);

        // The ids given here must exist in view_chat_banner_list. TYPE_AD rows inflate that same
        // layout, so renderAdView can fill each row's views through this binder.
        myViewBinder = new ViewBinder.Builder(R.layout.view_chat_banner_list)
                .titleId(R.id.title)
                .textId(R.id.text)
                .iconImageId(R.id.avatar)
                .callToActionId(R.id.button)
                .privacyInformationIconImageId(R.id.imageView14)
                .build();
    }

    /**
     * The click handlers read this field when they run, not when they were bound. Replacing it
     * therefore also affects rows that are already on screen.
     */
    public void setFragmentManagerHelper(IFragmentManagerListener fragmentManagerHelper) {
        this.fragmentManagerHelper = fragmentManagerHelper;
    }

    /**
     * Sets the height that promotion rows derive their own height from (this value minus the 30dp
     * offset).
     */
    public void setViewSize(int size) {
        sizeList = size;
    }

    /**
     * Every branch inflates with attachToRoot false, so RecyclerView does the attaching. A
     * viewType with no case falls through to the plain left message layout after the switch.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_PROMOTION_TICKER:
                View promotionView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_promotion_sticker, parent, false);
                return new ViewHolderPromotion(promotionView);
            case TYPE_PROMOTION_CONVERSION:
                View promotionConversionView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_promotion_conversion, parent, false);
                return new ViewHolderPromotion(promotionConversionView);
            case TYPE_PROMOTION_MUTUALS:
                View promotionMutualsView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_promotion_mutuals, parent, false);
                return new ViewHolderPromotionMutuals(promotionMutualsView);
            case TYPE_TYPING:
                View typingView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_typing, parent, false);
                return new ViewHolderTyping(typingView);
            case TYPE_AD:
                View adView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_chat_banner_list, parent, false);
                return new ViewHolderAd(adView);
            case TYPE_DATE:
                View dateView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_date, parent, false);
                return new ViewHolderDate(dateView);
            case VIEW_TYPE_PHOTO_LEFT:
                View leftViewPhoto = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_photo_left, parent, false);
                return new ViewHolderPhoto(leftViewPhoto);
            case VIEW_TYPE_PHOTO_RIGHT:
                View rightViewPhoto = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_photo_right, parent, false);
                return new ViewHolderPhoto(rightViewPhoto);
            // GIF rows reuse the photo layouts but get ViewHolderGif, which reads only the image
            // and container views and never touches the eye icon.
            case VIEW_TYPE_GIF_LEFT:
                View leftViewGif = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_photo_left, parent, false);
                return new ViewHolderGif(leftViewGif);
            case VIEW_TYPE_GIF_RIGHT:
                View rightViewGif = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_photo_right, parent, false);
                return new ViewHolderGif(rightViewGif);
            case VIEW_TYPE_STICKER_LEFT:
                View leftViewSticker = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_sticker_left, parent, false);
                return new ViewHolderSticker(leftViewSticker);
            case VIEW_TYPE_STICKER_RIGHT:
                View rightViewSticker = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_sticker_right, parent, false);
                return new ViewHolderSticker(rightViewSticker);
            case VIEW_TYPE_LEFT:
                View leftView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_default_left, parent, false);
                return new ViewHolderMessage(leftView);
            // Integer.parseInt throws NumberFormatException if the id is not numeric.
            // onBindViewHolder repeats the same parity test to choose between filling sticker
            // images and setting message text, so both places must stay in step. Example: an id of
            // "42" gives 42 % 2 == 0 and the first layout, and "7" gives the split layout.
            case VIEW_TYPE_PHOTO_FAKE_LEFT:
                View leftTemplateView = null;
                // Users with an even id get the layout with the random sticker row
                if (Integer.parseInt(EvvetoApp.getUser_2().id(context)) % 2 == 0) {
                    leftTemplateView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_fake_photo_left, parent, false);
                } else {
                    leftTemplateView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_fake_photo_left_split, parent, false);
                }
                return new ViewHolderImage(leftTemplateView);
            case VIEW_TYPE_PHOTO_FAKE_RIGHT:
                View rightTemplateView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_fake_photo_right, parent, false);
                return new ViewHolderImage(rightTemplateView);
            case VIEW_TYPE_RIGHT:
                View rightView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_default_right, parent, false);
                return new ViewHolderMessage(rightView);
        }

        // Fallback for any view type the switch does not handle.
        View leftView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_default_left, parent, false);
        return new ViewHolderMessage(leftView);
    }

    /**
     * Delegates to super, which calls the two-argument overload, so any payload notification still
     * rebinds the whole row.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
    }

    /**
     * Handles the non-message rows first by view type, then content rows by message.t. Every
     * content holder extends ViewHolderBase, so the status footer at the end applies to all of
     * them. Listeners are set again on each bind and replace the ones left on a recycled view.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final int messageType = getItemViewType(position);
        final Message message = getItem(position);
        if (messageType == TYPE_TYPING) {
            ViewHolderTyping typingHolder = (ViewHolderTyping) holder;
            // INVISIBLE rather than GONE keeps the row's space reserved while the indicator is
            // hidden.
            typingHolder.image.setVisibility(message.status == MessageViewType.TYPING ? View.VISIBLE : View.INVISIBLE);
        } else if (messageType == TYPE_PROMOTION_TICKER) {
            ViewHolderPromotion promotionHolder = (ViewHolderPromotion) holder;
            Picasso.with(promotionHolder.image.getContext()).load(R.drawable.promo_stickers_image).into(promotionHolder.image);
            // Height is sizeList minus the converted 30dp. Example: if sizeList is 1500 and
            // Utils.pxFromDp(context, 30) returns 90, the row is 1410 pixels tall.
            promotionHolder.itemView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, sizeList - Utils.pxFromDp(context, 30)));
        } else if (messageType == TYPE_PROMOTION_CONVERSION) {
            final ViewHolderPromotion promotionHolder = (ViewHolderPromotion) holder;
            Picasso.with(promotionHolder.image.getContext()).load(message.getStickerImage()).placeholder(R.drawable.image_holder_message).into(promotionHolder.image);
            promotionHolder.itemView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, sizeList - Utils.pxFromDp(context, 30)));
            // Without a profile photo, the click only opens the upload dialog and returns.
            // Otherwise it posts SendHello, shrinks and fades both buttons over 250 ms, hides each
            // one when its animation ends, and slides the row up.
            promotionHolder.sendHello.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (EvvetoApp.getUser_2().noPhoto) {
                        UploadPhotoDialog.newInstance().show(fragmentManagerHelper.getCurrentFragmentManager());
                        return;
                    }
                    EvvetoApp.getBus().post(new ChatEvent.SendHello());
                    // Scale and alpha reach 0 over 250 ms. GONE is applied only in onAnimationEnd,
                    // so the button keeps its layout space until then.
                    promotionHolder.sendHello.animate().scaleX(0).scaleY(0).alpha(0).setDuration(250).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            promotionHolder.sendHello.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).start();
                    promotionHolder.sendSticker.animate().scaleX(0).scaleY(0).alpha(0).setDuration(250).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            promotionHolder.sendSticker.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).start();

                    // translationY sets an absolute target of 80dp above the layout position, so a
                    // second click does not push the row any further.
                    promotionHolder.itemView.animate().translationYBy(0).translationY(-Utils.pxFromDp(promotionHolder.itemView.getContext(), 80)).start();

                }
            });
            // Same flow as sendHello, including the photo check, except that it posts a
            // SendSticker event built with no arguments.
            promotionHolder.sendSticker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (EvvetoApp.getUser_2().noPhoto) {
                        UploadPhotoDialog.newInstance().show(fragmentManagerHelper.getCurrentFragmentManager());
                        return;
                    }
                    EvvetoApp.getBus().post(new ChatEvent.SendSticker());
                    promotionHolder.sendHello.animate().scaleX(0).scaleY(0).alpha(0).setDuration(250).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            promotionHolder.sendHello.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).start();
                    promotionHolder.sendSticker.animate().scaleX(0).scaleY(0).alpha(0).setDuration(250).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            promotionHolder.sendSticker.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).start();

                    promotionHolder.itemView.animate().translationYBy(0).translationY(-Utils.pxFromDp(promotionHolder.itemView.getContext(), 80)).start();

                }
            });
        } else if (messageType == TYPE_PROMOTION_MUTUALS) {
            // image2 shows the image from the message and image1 shows the current user's
            // middle-size photo, both with a colour placeholder.
            ViewHolderPromotionMutuals promotionHolder = (ViewHolderPromotionMutuals) holder;
            Picasso.with(promotionHolder.image2.getContext()).load(message.getStickerImage()).placeholder(R.color.avatar_profile_placeholder).into(promotionHolder.image2);
            Picasso.with(promotionHolder.image1.getContext()).load(EvvetoApp.getUser_2().getPhotoMiddle()).placeholder(R.color.avatar_profile_placeholder).into(promotionHolder.image1);
            promotionHolder.itemView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, sizeList - Utils.pxFromDp(context, 30)));
        } else if (messageType == TYPE_DATE) {
            ViewHolderDate dateHolder = (ViewHolderDate) holder;
            // The product is computed in long, so a ts of 3000000 yields 3000000000 without
            // wrapping past the int maximum of 2147483647.
            dateHolder.date.setText(Utils.getDateDialogFormat(message.ts * 1000L, context));
        } else if (messageType == TYPE_AD) {
            // Each holder requests an ad only once. Once moPubNative is set, later binds return at
            // once and keep whatever ad that holder already shows.
            final ViewHolderAd adHolder = (ViewHolderAd) holder;
            if (adHolder.moPubNative != null) {
                return;
            }
            // Collapses the row to zero height until an ad arrives. The same params object is
            // reused by the load callback below.
            final RecyclerView.LayoutParams params = ((RecyclerView.LayoutParams) adHolder.itemView.getLayoutParams());
            params.height = 0;
            adHolder.itemView.setLayoutParams(params);
            // Each ad holder gets its own registry with one static renderer, and all of those
            // renderers use myViewBinder.
            final AdRendererRegistry adRendererRegistry = new AdRendererRegistry();
            adRendererRegistry.registerAdRenderer(new MoPubStaticNativeAdRenderer(myViewBinder));
            // The ad unit id is chosen from the INNER_CHAT screen and the user's day lifetime. The
            // listener receives the result of makeRequest below.
            adHolder.moPubNative = new MoPubNative(context, MopubUtils.getMoPubNativeId(context, ScreenNative.INNER_CHAT, Utils.getUserDayLifetime()), adRendererRegistry,
                    new MoPubNative.MoPubNativeNetworkListener() {
                        @Override
                        public void onNativeLoad(final NativeAd nativeAd) {
                            // On load, restores WRAP_CONTENT height with 22dp side margins and a
                            // 5dp top margin, then fades the row in from alpha 0 to 1 over 500 ms.
                            params.height = RecyclerView.LayoutParams.WRAP_CONTENT;
                            params.setMargins(Utils.pxFromDp(context, 22), Utils.pxFromDp(context, 5), Utils.pxFromDp(context, 22), 0);
                            adHolder.itemView.setLayoutParams(params);
                            ObjectAnimator animator = ObjectAnimator.ofFloat(adHolder.itemView, View.ALPHA, 0, 1);
                            animator.setDuration(500);
                            animator.start();
                            // prepare registers the frame view with the ad for impression and
                            // click tracking. renderAdView then fills the row's views through the
                            // registered renderer.
                            nativeAd.prepare(adHolder.itemView.findViewById(R.id.frame));
                            nativeAd.renderAdView(adHolder.itemView);
                            // The close button does not remove the ad; it opens the premium dialog
                            // for the no-ads product.
                            adHolder.close.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(final View view) {
                                    PremiumDialog.newInstance("evveto_no_ads").show(fragmentManagerHelper.getCurrentFragmentManager());
                                }
                            });
                            // Every impression and every click is reported through two tracking
                            // calls, a typed one and a v2 one keyed by placement id. Clicks also
                            // send an analytics event.
                            nativeAd.setMoPubNativeEventListener(new NativeAd.MoPubNativeEventListener() {
                                @Override
                                public void onImpression(View view) {
                                    EvvetoApp.getApiService().trackAdShow("native", "mopub", "inner_chat", EvvetoApp.defaultResponse);
                                    EvvetoApp.getApiService().trackV2AdShow(MopubUtils.getAdPlacementId(nativeAd), "mopub", EvvetoApp.defaultResponse);
                                }

                                @Override
                                public void onClick(View view) {
                                    EvvetoApp.getApiService().trackAdClick("native", "mopub", "inner_chat", EvvetoApp.defaultResponse);
                                    EvvetoApp.getApiService().trackV2AdClick(MopubUtils.getAdPlacementId(nativeAd), "mopub", EvvetoApp.defaultResponse);
                                    AnalyticUtils.sendEvent("AdChat", "Click");
                                }
                            });

                        }

                        // A failed load leaves the row at zero height. Because moPubNative stays
                        // set, a later bind of this holder does not request again.
                        @Override
                        public void onNativeFail(NativeErrorCode errorCode) {

                        }
                    });
            // Assets requested from the ad network. The renderer fills only those views that
            // myViewBinder maps.
            EnumSet<RequestParameters.NativeAdAsset> desiredAssets = EnumSet.of(RequestParameters.NativeAdAsset.TITLE,
                    RequestParameters.NativeAdAsset.TEXT,
                    RequestParameters.NativeAdAsset.MAIN_IMAGE,
                    RequestParameters.NativeAdAsset.ICON_IMAGE,
                    RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT);
            // Keywords and request parameters come from MopubUtils. makeRequest starts the load,
            // and its result arrives in the listener above.
            adHolder.moPubNative.setLocalExtras(MopubUtils.getParametersKeywords());
            adHolder.moPubNative.makeRequest(MopubUtils.getRequestParameters(context, desiredAssets));
        } else if (message != null) {
            if (STICKER_TYPE == message.t) {
                ViewHolderSticker stickerHolder = (ViewHolderSticker) holder;
                Picasso.with(context)
                        .load(message.getStickerImage())
                        .placeholder(R.drawable.circle_holder_sticker_padding)
                        .into(stickerHolder.sticker);
            } else if (IMAGE_RATE_TYPE == message.t || IMAGE_PROFILE_TYPE == message.t) {
                final ViewHolderImage photoHolder = (ViewHolderImage) holder;
                // A recycled holder may still own a pending request for another message, so that
                // request is cancelled before a new target replaces it.
                if (photoHolder.target != null) {
                    Picasso.with(context).cancelRequest(photoHolder.target);
                }
                // Picasso keeps only a weak reference to a Target, so storing it in the holder
                // keeps it alive until the bitmap arrives. onPrepareLoad shows a square
                // placeholder, and onBitmapLoaded resizes the frame to the bitmap's orientation.
                photoHolder.target = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        if (context != null) {
                            // Landscape bitmaps get a 250dp-wide, 180dp-tall frame, and all
                            // others, including square ones, get 180 by 250. Example: 800x600 has
                            // height 600 < width 800, so it uses the wide frame; 600x600 takes the
                            // tall branch.
                            if (bitmap.getHeight() < bitmap.getWidth()) {
                                photoHolder.framePhoto.setLayoutParams(new LinearLayout.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.sizePhoto250dp), context.getResources().getDimensionPixelSize(R.dimen.sizePhoto180dp)));
                            } else {
                                photoHolder.framePhoto.setLayoutParams(new LinearLayout.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.sizePhoto180dp), context.getResources().getDimensionPixelSize(R.dimen.sizePhoto250dp)));
                            }

                            photoHolder.photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            photoHolder.photo.setImageBitmap(bitmap);
                        }
                    }

                    // On failure the placeholder set in onPrepareLoad stays in place.
                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {

                    }

                    // Until the bitmap arrives, the frame is a photoSquareSize square and the
                    // placeholder is stretched with FIT_XY.
                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                        photoHolder.framePhoto.setLayoutParams(new LinearLayout.LayoutParams(photoSquareSize, photoSquareSize));
                        photoHolder.photo.setScaleType(ImageView.ScaleType.FIT_XY);
                        photoHolder.photo.setImageDrawable(placeHolderDrawable);
                    }
                };
                // Skips the memory cache both for reading and writing. The "image" tag lets
                // destroy cancel these requests.
                Picasso.with(context)
                        .load(message.p)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .tag("image")
                        .placeholder(R.drawable.chat_image_holder)
                        .into(photoHolder.target);
                // Opens the photo viewer with a one-item list holding this message's image,
                // passing the sender id.
                photoHolder.photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<Photo> list = new ArrayList<>();
                        list.add(new Photo(message.p));
                        fragmentManagerHelper.onChangeFragmentStack(PhotoFragment.newInstance(list, message.s));
                    }
                });
                // The parity test matches the one in onCreateViewHolder. Only left rows of users
                // with an even id fill the random stickers; every other image row sets the message
                // text instead. Example: id "7" gives 7 % 2 == 1, so the text is set.
                int user = Integer.parseInt(EvvetoApp.getUser_2().id(context));
                if (messageType == VIEW_TYPE_PHOTO_FAKE_LEFT && user % 2 == 0) {
                    photoHolder.setUpRandomGifs();
                } else {
                    photoHolder.text.setText(message.m);
                }
            } else if (GIF_TYPE == message.t) {
                // The container is half the content width, and its height divides that width by
                // the GIF's ratio. Example: width 540 with a ratio of 1.5 gives 360.
                final ViewHolderGif photoHolder = (ViewHolderGif) holder;
                int width = Utils.getContentWidthDisplay(context) / 2;
                photoHolder.container.setLayoutParams(new LinearLayout.LayoutParams(width, (int) (width / message.gif.getRatioSize())));
                // Glide is given the application context, so the load is not tied to an activity
                // or fragment lifecycle. onViewRecycled clears it explicitly instead.
                Glide.with(EvvetoApp.getContext()).load(message.gif.gif)
                        .apply(RequestOptions.placeholderOf(R.color.avatar_profile_placeholder))
                        .into(photoHolder.photo);
            } else if (PHOTO_TYPE == message.t) {
                // Photo messages show the eye icon and a blurred copy of the image
                // (BlurTransformation with radius 15, sampling 5). Clicking the container opens
                // the viewer with the extra true flag.
                final ViewHolderPhoto photoHolder = (ViewHolderPhoto) holder;
                photoHolder.eye.setVisibility(View.VISIBLE);
                Glide.with(EvvetoApp.getContext()).load(message.a).apply(RequestOptions.bitmapTransform(new BlurTransformation(15, 5)).placeholder(R.color.avatar_profile_placeholder))
                        .into(photoHolder.photo);
                photoHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<Photo> list = new ArrayList<>();
                        list.add(new Photo(message.a));
                        fragmentManagerHelper.onChangeFragmentStack(PhotoFragment.newInstance(list, message.s, true));
                    }
                });
            } else if (PLAIN_TYPE == message.t) {
                // Bubble background follows side and status: DEFAULT gets the grouped bubble and
                // START the standalone one. Other statuses leave the background unchanged.
                final ViewHolderMessage messageHolder = (ViewHolderMessage) holder;
                if (messageType == VIEW_TYPE_LEFT) {
                    if (message.status == MessageViewType.DEFAULT) {
                        messageHolder.text.setBackgroundResource(R.drawable.msg_bubble_incoming_grouped);
                    } else if (message.status == MessageViewType.START) {
                        messageHolder.text.setBackgroundResource(R.drawable.msg_bubble_incoming);
                    }
                } else if (messageType == VIEW_TYPE_RIGHT) {
                    if (message.status == MessageViewType.DEFAULT) {
                        messageHolder.text.setBackgroundResource(R.drawable.msg_bubble_outgoing_grouped);
                    } else if (message.status == MessageViewType.START) {
                        messageHolder.text.setBackgroundResource(R.drawable.msg_bubble_outgoing);
                    }
                }
                // Linkify runs on a throwaway copy only to test whether the text matches the
                // profile-link pattern. The displayed text is linkified separately below.
                SpannableString nonLinkText = new SpannableString(message.m);
                boolean isCreated = Linkify.addLinks(nonLinkText, Pattern.compile("chatapp.example/u*"), "https://");
                if (isCreated) {
                    // With an auto-link mask of ALL, setText makes the TextView add URLSpans for
                    // every link kind it detects. The builder then copies those spans so each one
                    // can be overlaid.
                    messageHolder.text.setAutoLinkMask(Linkify.ALL);
                    messageHolder.text.setMovementMethod(LinkMovementMethod.getInstance());
                    messageHolder.text.setText(message.m);
                    SpannableStringBuilder builder = new SpannableStringBuilder(messageHolder.text.getText());
                    // Profile links open the sender's profile in the app instead of the browser
                    for (URLSpan span : builder.getSpans(0, message.m.length(), URLSpan.class)) {
                        // Each detected link range, not only profile links, gets a ClickableSpan
                        // with the original flags, and the URLSpan stays in place under it.
                        int start = builder.getSpanStart(span);
                        int end = builder.getSpanEnd(span);
                        int flag = builder.getSpanFlags(span);
                        ClickableSpan clicker = new ClickableSpan() {
                            public void onClick(View view) {
                                // Navigation happens only when the TextView reports no selection,
                                // with start and end both -1.
                                if (messageHolder.text.getSelectionStart() == -1 && messageHolder.text.getSelectionEnd() == -1) {
                                    // The profile is built from the message itself through
                                    // User.getUser.
                                    fragmentManagerHelper.onChangeFragmentStack(UserProfileFragment.newInstance(User.getUser(message)));
                                }
                            }
                        };
                        builder.setSpan(clicker, start, end, flag);
                    }
                    messageHolder.text.setText(builder);
                } else {
                    // Clears the mask, because a recycled view may still carry ALL from an earlier
                    // linkified message.
                    messageHolder.text.setAutoLinkMask(0);
                    messageHolder.text.setText(message.m);
                }
            } else {
                // Any other t value, such as FP_TYPE or GIFT_TYPE, is shown as plain text with no
                // link handling.
                final ViewHolderMessage messageHolder = (ViewHolderMessage) holder;
                if (messageType == VIEW_TYPE_LEFT) {
                    if (message.status == MessageViewType.DEFAULT) {
                        messageHolder.text.setBackgroundResource(R.drawable.msg_bubble_incoming_grouped);
                    } else if (message.status == MessageViewType.START) {
                        messageHolder.text.setBackgroundResource(R.drawable.msg_bubble_incoming);
                    }
                } else if (messageType == VIEW_TYPE_RIGHT) {
                    if (message.status == MessageViewType.DEFAULT) {
                        messageHolder.text.setBackgroundResource(R.drawable.msg_bubble_outgoing_grouped);
                    } else if (message.status == MessageViewType.START) {
                        messageHolder.text.setBackgroundResource(R.drawable.msg_bubble_outgoing);
                    }
                }
                messageHolder.text.setText(message.m);
            }
            // Status footer for content rows. It is shown only for the current user's own
            // messages, and only ERROR reveals the retry button.
            final ViewHolderBase holderBase = (ViewHolderBase) holder;
            if (owner_id.equals(message.s)) {
                holderBase.error.setVisibility(View.GONE);
                if (message.readType == MessageReadType.READ) {
                    holderBase.date.setVisibility(View.VISIBLE);
                    holderBase.date.setText(R.string.read);
                } else if (message.readType == MessageReadType.SENDING) {
                    holderBase.date.setVisibility(View.VISIBLE);
                    holderBase.date.setText(R.string.sending);
                } else if (message.readType == MessageReadType.DELIVERED) {
                    holderBase.date.setVisibility(View.VISIBLE);
                    holderBase.date.setText(R.string.delivered);
                } else if (message.readType == MessageReadType.ERROR) {
                    holderBase.date.setVisibility(View.VISIBLE);
                    holderBase.error.setVisibility(View.VISIBLE);
                    holderBase.date.setText(R.string.error);
                } else {
                    holderBase.date.setVisibility(View.GONE);
                }
                // The listener is set on every own message, but the button is visible only in the
                // ERROR case. A click posts TrySend carrying this message.
                holderBase.error.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EvvetoApp.getBus().post(new ChatEvent.TrySend(message));
                    }
                });
            } else {
                // Incoming messages hide the status text.
                holderBase.date.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Gif rows clear their Glide load so a reused view does not show the old GIF. Image rows
        // cancel only their own pending Picasso request.
        super.onViewRecycled(holder);
        if (holder instanceof ViewHolderGif) {
            ViewHolderGif photoHolder = (ViewHolderGif) holder;
            Glide.with(photoHolder.photo).clear(photoHolder.photo);
        } else if (holder instanceof ViewHolderImage && ((ViewHolderImage) holder).target != null) {
            // Cancelling here stops a late bitmap from landing on a view that is now bound to
            // another message.
            Picasso.with(context).cancelRequest(((ViewHolderImage) holder).target);
        }
    }

    /**
     * Cancels every Picasso request tagged "image", meaning only the rate/profile image loads.
     * Sticker, promotion and random-sticker loads are untagged, and Glide loads and ad requests
     * are untouched.
     */
    public void destroy() {
        Picasso.with(context).cancelTag("image");
    }

    @Override
    public int getItemCount() {
        // The count includes typing, date, ad and promotion rows, because each of them is a
        // Message entry in the same list.
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        int type = getItem(position).t;
        if (type == TYPE_TYPING) {
            return TYPE_TYPING;
        }
        if (type == TYPE_PROMOTION_TICKER) {
            return TYPE_PROMOTION_TICKER;
        }
        if (type == TYPE_PROMOTION_CONVERSION) {
            return TYPE_PROMOTION_CONVERSION;
        }
        if (type == TYPE_PROMOTION_MUTUALS) {
            return TYPE_PROMOTION_MUTUALS;
        }
        if (type == TYPE_AD) {
            return TYPE_AD;
        }
        if (type == TYPE_DATE) {
            return TYPE_DATE;
        }

        // equals is called on owner_id, so a null sender falls to the left-side branch.
        if (owner_id.equals(getItem(position).s)) {
            if (type == STICKER_TYPE) {
                return VIEW_TYPE_STICKER_RIGHT;
            } else if (type == IMAGE_RATE_TYPE || type == IMAGE_PROFILE_TYPE) {
                return VIEW_TYPE_PHOTO_FAKE_RIGHT;
            } else if (type == GIF_TYPE) {
                return VIEW_TYPE_GIF_RIGHT;
            } else if (type == PHOTO_TYPE) {
                return VIEW_TYPE_PHOTO_RIGHT;
            } else {
                return VIEW_TYPE_RIGHT;
            }
        } else {
            if (type == STICKER_TYPE) {
                return VIEW_TYPE_STICKER_LEFT;
            } else if (type == IMAGE_RATE_TYPE || type == IMAGE_PROFILE_TYPE) {
                return VIEW_TYPE_PHOTO_FAKE_LEFT;
            } else if (type == GIF_TYPE) {
                return VIEW_TYPE_GIF_LEFT;
            } else if (type == PHOTO_TYPE) {
                return VIEW_TYPE_PHOTO_LEFT;
            } else {
                return VIEW_TYPE_LEFT;
            }
        }
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list.
     */
    public Message getItem(int position) {
        return messages.get(position);
    }

    /**
     * Receives the index, 0 to 4, of the tapped sticker in a row's random sticker list.
     */
    interface OnStickerSelectedListener {
        void onStickerSelected(int position);
    }

    /**
     * Base for content rows. Every layout used with a subclass must contain messagesDateView and
     * error, since onBindViewHolder writes to both for own messages.
     */
    class ViewHolderBase extends RecyclerView.ViewHolder {
        public ImageButton error;
        public TextView date;

        ViewHolderBase(View itemView) {
            super(itemView);
            date = (TextView) itemView.findViewById(R.id.messagesDateView);
            error = (ImageButton) itemView.findViewById(R.id.error);
        }
    }

    /**
     * Holder for rate and profile image rows. target keeps the current Picasso request strongly
     * reachable and lets it be cancelled on rebind or recycle.
     */
    private class ViewHolderImage extends ViewHolderBase {
        public Target target;
        public TextView text;
        public ImageView photo;
        public ImageView sticker1, sticker2, sticker3, sticker4, sticker5;
        public FrameLayout framePhoto;
        /**
         * Stays null until setUpRandomGifs completes. It doubles as the marker that this holder's
         * stickers are already chosen, so later binds keep the same five.
         */
        private OnStickerSelectedListener selectedListener;
        /**
         * Shared by all five sticker views. It maps each view id to index 0 to 4 and does nothing
         * while selectedListener is still null.
         */
        private View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedListener == null) {
                    return;
                }
                switch (view.getId()) {
                    case R.id.stick1:
                        selectedListener.onStickerSelected(0);
                        break;
                    case R.id.stick2:
                        selectedListener.onStickerSelected(1);
                        break;
                    case R.id.stick3:
                        selectedListener.onStickerSelected(2);
                        break;
                    case R.id.stick4:
                        selectedListener.onStickerSelected(3);
                        break;
                    case R.id.stick5:
                        selectedListener.onStickerSelected(4);
                        break;
                }
            }
        };

        /**
         * Views missing from the inflated layout come back as null from findViewById.
         */
        ViewHolderImage(View itemView) {
            super(itemView);
            framePhoto = (FrameLayout) itemView.findViewById(R.id.framePhoto);
            photo = (ImageView) itemView.findViewById(R.id.image);
            sticker1 = (ImageView) itemView.findViewById(R.id.stick1);
            sticker2 = (ImageView) itemView.findViewById(R.id.stick2);
            sticker3 = (ImageView) itemView.findViewById(R.id.stick3);
            sticker4 = (ImageView) itemView.findViewById(R.id.stick4);
            sticker5 = (ImageView) itemView.findViewById(R.id.stick5);
            text = (TextView) itemView.findViewById(R.id.messagesTextView);
        }

        /**
         * Runs at most once per holder. With fewer than five stickers it returns before setting
         * selectedListener, so the next bind tries again. Example: a list of three stickers loads
         * nothing and leaves the row unset.
         */
        public void setUpRandomGifs() {
            if (selectedListener == null) {
                final List<Item> list = StickerRundomizer.getRandomStickers(context);
                // Both checks return early, so any list shorter than five is skipped.
                if (list.isEmpty()) {
                    return;
                } else if (list.size() < 5) {
                    return;
                }


                // Loads the scaled images of the first five stickers, skipping Picasso's memory
                // cache for both reads and writes.
                Picasso.with(context)
                        .load(list.get(0).iosScale2x)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .into(sticker1);
                Picasso.with(context)
                        .load(list.get(1).iosScale2x)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .into(sticker2);
                Picasso.with(context)
                        .load(list.get(2).iosScale2x)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .into(sticker3);
                Picasso.with(context)
                        .load(list.get(3).iosScale2x)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .into(sticker4);
                Picasso.with(context)
                        .load(list.get(4).iosScale2x)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .into(sticker5);

                // The click listeners are attached before selectedListener is assigned. A tap in
                // between hits the null check and is ignored.
                setOnStickClickListener();

                // Captures this list, so a tap sends the same sticker that is shown at that index.
                selectedListener = new OnStickerSelectedListener() {
                    @Override
                    public void onStickerSelected(int position) {
                        EvvetoApp.getBus().post(new ChatEvent.SendSticker(list.get(position)));
                    }
                };
            }
        }

        /**
         * Gives all five sticker views the one shared index-mapping listener.
         */
        void setOnStickClickListener() {
            sticker1.setOnClickListener(listener);
            sticker2.setOnClickListener(listener);
            sticker3.setOnClickListener(listener);
            sticker4.setOnClickListener(listener);
            sticker5.setOnClickListener(listener);
        }
    }

    /**
     * Holder for plain and other text messages. Its text view also takes the bubble background.
     */
    private class ViewHolderMessage extends ViewHolderBase {
        public TextView text;

        ViewHolderMessage(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.messagesTextView);
        }
    }

    /**
     * Holder for sticker rows, filled by Picasso with a circular placeholder.
     */
    private class ViewHolderSticker extends ViewHolderBase {
        public ImageView sticker;

        ViewHolderSticker(View itemView) {
            super(itemView);
            sticker = (ImageView) itemView.findViewById(R.id.stickerView);
        }
    }

    /**
     * Holder for GIF rows. container is resized on bind to match the GIF's aspect ratio.
     */
    private class ViewHolderGif extends ViewHolderBase {
        public ImageView photo;
        public RoundedFrameLayout container;

        ViewHolderGif(View itemView) {
            super(itemView);
            photo = (ImageView) itemView.findViewById(R.id.image);
            container = (RoundedFrameLayout) itemView.findViewById(R.id.container);
        }
    }

    /**
     * Holder for photo rows. The container is the click target, and the eye is made visible on
     * bind.
     */
    private class ViewHolderPhoto extends ViewHolderBase {
        public ImageView photo;
        public ImageView eye;
        public RoundedFrameLayout container;

        ViewHolderPhoto(View itemView) {
            super(itemView);
            photo = (ImageView) itemView.findViewById(R.id.image);
            eye = (ImageView) itemView.findViewById(R.id.eye);
            container = (RoundedFrameLayout) itemView.findViewById(R.id.container);
        }
    }

    /**
     * Shared by the sticker promotion and conversion layouts. Only the conversion bind uses the
     * two buttons.
     */
    private class ViewHolderPromotion extends RecyclerView.ViewHolder {
        public CircleImageView image;
        public Button sendSticker;
        public Button sendHello;

        ViewHolderPromotion(View itemView) {
            super(itemView);
            image = (CircleImageView) itemView.findViewById(R.id.image);
            sendSticker = ButterKnife.findById(itemView, R.id.sendSticker);
            sendHello = ButterKnife.findById(itemView, R.id.sendHello);
        }
    }

    /**
     * Holds two circular images: the current user's photo and the image from the message.
     */
    private class ViewHolderPromotionMutuals extends RecyclerView.ViewHolder {
        public CircleImageView image2;
        public CircleImageView image1;

        ViewHolderPromotionMutuals(View itemView) {
            super(itemView);
            image1 = (CircleImageView) itemView.findViewById(R.id.image1);
            image2 = (CircleImageView) itemView.findViewById(R.id.image2);
        }
    }

    /**
     * The drawable must be an AnimationDrawable, otherwise the cast throws. It is started once,
     * when the holder is created.
     */
    private class ViewHolderTyping extends RecyclerView.ViewHolder {
        public ImageView image;

        ViewHolderTyping(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.typing);
            AnimationDrawable drawable = (AnimationDrawable) image.getDrawable();
            drawable.start();
        }
    }

    /**
     * Holds the date text, which onBindViewHolder formats from the message timestamp in
     * milliseconds.
     */
    private class ViewHolderDate extends RecyclerView.ViewHolder {
        public TextView date;

        ViewHolderDate(View itemView) {
            super(itemView);
            date = ButterKnife.findById(itemView, R.id.date);

        }
    }

    /**
     * moPubNative stays null until the first bind of this holder starts an ad request.
     * onBindViewHolder uses a non-null value to skip further requests.
     */
    private class ViewHolderAd extends RecyclerView.ViewHolder {

        public Button close;
        public TextView title;
        public ImageView image;
        public TextView text;
        MoPubNative moPubNative;

        ViewHolderAd(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.avatar);
            text = (TextView) itemView.findViewById(R.id.text);
            text = (TextView) itemView.findViewById(R.id.text);
            close = (Button) itemView.findViewById(R.id.close);
        }
    }

}
