/*
 * Shows Instagram photos fetched through InstagramHelper as a grid of checkable cells and tracks
 * which ones are checked. onCreateView must run before the other methods, because it builds the
 * helper and the inner adapter that they all use. downloadItems either opens InstagramAuthFragment
 * when no token is stored or fetches the first page. The auth screen reports back through
 * onSuccess, which stores the token and calls downloadItems again. Later pages come from
 * onNextPage using the cursor held in nextPage, and the adapter's click handler feeds
 * onItemChecked and onItemUnchecked, which edit the inherited checkedItems list.
 */
package com.evveto.android.ui.fragments.photopicker;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evveto.android.R;
import com.evveto.android.api.instagram.InstagramHelper;
import com.evveto.android.api.instagram.model.InstaImage;
import com.evveto.android.api.instagram.model.Page;
import com.evveto.android.api.instagram.model.PhotoResponse;
import com.evveto.android.ui.activities.MainActivity;
import com.evveto.android.ui.adapters.PhotoPickerAdapter;

import java.util.Iterator;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class InstagramPhotoPickerFragment extends BasePhotoPikerFragment<InstaImage> implements InstagramAuthFragment.OAuthInstagramListener {
    private InstagramPhotoPickerAdapter adapter;
    private InstagramHelper instaHelper;
    /**
     * Paging cursor from the last successful response; null means there is no further page to ask
     * for.
     */
    private Page nextPage;

    /**
     * The bundle is set as the fragment's arguments as given; nothing here reads it back.
     */
    public static InstagramPhotoPickerFragment newInstance(Bundle data) {
        InstagramPhotoPickerFragment fragment = new InstagramPhotoPickerFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_photo_picker, container, false);
        ButterKnife.bind(this, rootView);
        // The helper is rebuilt on each view creation, and the token checks in downloadItems and
        // onSuccess go through this instance.
        instaHelper = new InstagramHelper(getContext());
        // The cell size is read once here, so every cell the adapter binds uses the size in force
        // when the view was created.
        adapter = new InstagramPhotoPickerAdapter(getCellSize());
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbarTitle.setText(getString(R.string.social_photo_picker_instagram_title));
    }

    @Override
    protected void downloadItems() {
        // TextUtils.isEmpty is true for both null and "", so a missing token and a cleared token
        // both take the auth branch.
        if (TextUtils.isEmpty(instaHelper.getAccessToken())) {
            Bundle bundle = new Bundle();
            // The auth fragment gets the helper's URL under "auth_url" and this fragment as its
            // listener, so onSuccess, onFailed and onClose are called back here.
            bundle.putString("auth_url", instaHelper.getAuthUrl());
            ((MainActivity) getActivity()).onChangeFragmentStack(InstagramAuthFragment.newInstance(bundle, this));
        } else {
            instaHelper.requestUserPhoto(new Callback<PhotoResponse>() {
                @Override
                public void success(PhotoResponse response, Response response2) {
                    // On the first page a null page leaves any earlier cursor in place, unlike
                    // onNextPage, which clears it.
                    if (response.page != null) nextPage = response.page;
                    if (response.data != null) {
                        List<InstaImage> images = parseImages(response.data);
                        // First-page results go through setItems, while later pages go through
                        // insertItems in onNextPage.
                        adapter.setItems(images);
                    }
                    // The spinner is hidden even when the response carries no data.
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void failure(RetrofitError error) {
                    Log.e("INSTA", "requestUserPhoto failed", error);
                    progressBar.setVisibility(View.GONE);
                    // Instagram refuses an expired or revoked token with 400; dropping it opens the
                    // auth screen again.
                    if (isAdded() && error.getResponse() != null && error.getResponse().getStatus() == 400) {
                        // The token is cleared before the retry so the nested downloadItems call
                        // sees an empty token and takes the auth branch instead of repeating the
                        // request.
                        instaHelper.setAccessToken("");
                        downloadItems();
                    }
                }
            });
        }
    }

    @Override
    protected void onNextPage() {
        // With no cursor the call does nothing, so scrolling past the last page sends no request.
        if (nextPage != null) {
            instaHelper.requestNextPageUserPhoto(nextPage.nextMaxId, new Callback<PhotoResponse>() {
                @Override
                public void success(PhotoResponse response, Response response2) {
                    // Here a missing page clears the cursor, which stops further paging after the
                    // last page.
                    if (response.page != null) {
                        nextPage = response.page;
                    } else {
                        nextPage = null;
                    }
                    if (response.data != null) {
                        List<InstaImage> images = parseImages(response.data);
                        adapter.insertItems(images);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // A failure leaves nextPage unchanged, so the next call retries the same
                    // cursor.
                    Log.e("INSTA", "requestNextPageUserPhoto failed", error);
                }
            });
        }
    }

    /**
     * Filters in place: non-image entries are removed from the list passed in, and that same list
     * is returned. A null type is removed too, because "image".equals(null) is false; for example,
     * types [image, video, image] leave two items.
     */
    private List<InstaImage> parseImages(List<InstaImage> all) {
        Iterator<InstaImage> iterator = all.listIterator();
        while (iterator.hasNext()) {
            InstaImage item = iterator.next();
            if (!"image".equals(item.type)) {
                iterator.remove();
            }
        }
        return all;
    }

    @Override
    protected void setUpRecyclerView(RecyclerView recyclerView) {
        recyclerView.setAdapter(adapter);
        // The fragment is the adapter's check listener, so cell clicks reach onItemChecked and
        // onItemUnchecked below.
        adapter.setOnCheckedItemListener(this);
    }

    @Override
    public void onItemChecked(InstaImage item) {
        if (item != null) {
            // The item instance itself is stored, so its checked flag and this list refer to the
            // same object.
            checkedItems.add(item);
        }
    }

    @Override
    public void onItemUnchecked(InstaImage item) {
        if (item != null) {
            Iterator<InstaImage> iterator = checkedItems.listIterator();
            while (iterator.hasNext()) {
                InstaImage image = iterator.next();
                // Matching is by photoId rather than by reference, so every entry with that id is
                // removed; each stored item must have a non-null photoId.
                if (item.photoId.equals(image.photoId)) {
                    iterator.remove();
                }
            }
        }
    }

    @Override
    public void onSuccess(String token) {
        // Storing the token first makes the following downloadItems call take the request branch.
        instaHelper.setAccessToken(token);
        downloadItems();
    }

    @Override
    public void onFailed() {
        Log.e("INSTA", "onFailed");
    }

    @Override
    public void onClose() {
        // Closing the auth screen is passed to the activity as a back press.
        getActivity().onBackPressed();
    }

    /**
     * Non-static inner class, so each adapter holds a reference to its fragment.
     */
    public class InstagramPhotoPickerAdapter extends PhotoPickerAdapter<InstaImage> {

        InstagramPhotoPickerAdapter(int cellSize) {
            super(cellSize);
        }

        @Override
        public PhotoPickerAdapter<InstaImage>.PhotoPickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo_picker, parent, false);
            return new PhotoPickerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final PhotoPickerAdapter.PhotoPickerViewHolder holder, int position) {
            final InstaImage item = getItem(position);
            // Each image view is forced to a square of the cell size before loading, matching the
            // size Glide is asked to decode.
            holder.getImageView().setLayoutParams(new RelativeLayout.LayoutParams(getCellSize(), getCellSize()));
            Glide.with(holder.itemView.getContext())
                    .load(getPhotoUrl(item))
                    .apply(RequestOptions.overrideOf(getCellSize(), getCellSize())
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .centerCrop()
                    )
                    .into(holder.getImageView());
            // Holders are recycled, so the checkbox state and tag are restored from the item on
            // every bind.
            holder.getCheckBox().setChecked(item.isChecked());
            holder.getCheckBox().setTag(item);
            holder.setOnCheckedListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the case of a box now checked on an unchecked item reports
                    // onItemChecked. Every other case, such as a box cleared on a checked item,
                    // copies the box state into the item and reports onItemUnchecked.
                    if (holder.getCheckBox().isChecked() && !item.isChecked()) {
                        item.setChecked(holder.getCheckBox().isChecked());
                        if (getOnCheckedItemListener() != null)
                            getOnCheckedItemListener().onItemChecked(item);
                    } else {
                        item.setChecked(holder.getCheckBox().isChecked());
                        if (getOnCheckedItemListener() != null)
                            getOnCheckedItemListener().onItemUnchecked(item);
                    }
                }
            });
        }

        private String getPhotoUrl(InstaImage item) {
            // Assumes images, lowResolutionImage and source are all present on every item shown.
            return item.images.lowResolutionImage.source;
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change when items are inserted ahead of a cell.
            return position;
        }
    }

}
