/*
 * Lists the photos the signed-in Facebook user has uploaded in the picker grid, and loads more as
 * the user scrolls. downloadItems either starts a Facebook login, whose success calls
 * downloadItems again, or fetches the first page through the Graph API. onNextPage fetches each
 * later page using the cursor from the last paging block. Both parse the response's data array
 * into Image objects with Gson, add them to images and pass them to the adapter. Checkbox clicks
 * in the adapter reach onItemChecked and onItemUnchecked. onActivityResult forwards login results
 * to the auth helper so its callback can fire.
 */
package com.evveto.android.ui.fragments.photopicker;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;
import com.evveto.android.R;
import com.evveto.android.api.model.facebookphoto.Image;
import com.evveto.android.api.model.facebookphoto.Page;
import com.evveto.android.ui.adapters.PhotoPickerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookPhotoPickerFragment extends BasePhotoPikerFragment<Image> {

    /**
     * Created in onCreateView, so it exists before onViewCreated calls setUpRecyclerView.
     */
    private FacebookPhotoPickerAdapter adapter;
    /**
     * Every photo loaded so far, across all pages. It is replaced with an empty list each time the
     * view is created.
     */
    protected List<Image> images;
    /**
     * The paging block of the most recent successful response. onNextPage reads its cursor from
     * here.
     */
    protected Page nextPage;
    /**
     * Created only when a login is started, and it receives login results through
     * onActivityResult.
     */
    private FacebookAuthHelper authHelper;

    public static FacebookPhotoPickerFragment newInstance(Bundle bundle) {
        FacebookPhotoPickerFragment fragment = new FacebookPhotoPickerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_photo_picker, container, false);
        ButterKnife.bind(this, view);
        images = new ArrayList<>();
        // getCellSize is already set, because onCreate runs before onCreateView.
        adapter = new FacebookPhotoPickerAdapter(getCellSize());
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbarTitle.setText(getString(R.string.social_photo_picker_facebook_title));
    }

    protected void downloadItems() {
        // With no access token, the login flow runs first and its onSuccess calls this method
        // again.
        if (AccessToken.getCurrentAccessToken() == null) {
            authHelper = new FacebookAuthHelper();
            authHelper.loginByFacebook();
        } else {
            Bundle parameters = new Bundle();
            // Limits each returned photo to the fields that Image is parsed from.
            parameters.putString("fields", "id,images,link,icon");

            new GraphRequestAsyncTask(new GraphRequest(AccessToken.getCurrentAccessToken(),
                    AccessToken.getCurrentAccessToken().getUserId() + "/photos/uploaded",
                    parameters, HttpMethod.GET)) {
                @Override
                protected void onPostExecute(List<GraphResponse> responses) {
                    super.onPostExecute(responses);

                    // On no response, a detached fragment or a body that is not JSON, nothing
                    // changes and the progress bar stays visible. The isAdded check keeps the
                    // callback from touching views or resources after the fragment is gone.
                    if (responses.isEmpty()) return;
                    if (!isAdded()) return;
                    if (responses.get(0).getJSONObject() == null) return;
                    try {
                        JSONArray dataArray = responses.get(0).getJSONObject().getJSONArray("data");
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject jsonObject = dataArray.getJSONObject(i);
                            // Each entry is turned back into a string and parsed by Gson into an
                            // Image.
                            images.add(new Gson().fromJson(jsonObject.toString(), Image.class));
                        }
                        // The adapter gets the accumulated list. The progress bar is hidden once
                        // the response is read, also when a block is missing.
                        adapter.setItems(images);
                        // Paging is read after the items reach the adapter, so a missing paging
                        // block still leaves the first page on screen.
                        JSONObject paging = responses.get(0).getJSONObject().getJSONObject("paging");
                        FacebookPhotoPickerFragment.this.setNextPage(new Gson().fromJson(paging.toString(), Page.class));
                        progressBar.setVisibility(View.GONE);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }.execute();
        }
    }

    @Override
    protected void onNextPage() {
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,images,link,icon");
        // Depends on nextPage having been set by an earlier response, since the cursor comes from
        // it.
        parameters.putString("after", nextPage.cursor.getNext());

        new GraphRequestAsyncTask(new GraphRequest(AccessToken.getCurrentAccessToken(), AccessToken.getCurrentAccessToken().getUserId() + "/photos/uploaded", parameters, HttpMethod.GET)) {
            @Override
            protected void onPostExecute(List<GraphResponse> responses) {
                super.onPostExecute(responses);
                if (responses.isEmpty()) return;
                if (!isAdded()) return;
                if (responses.get(0).getJSONObject() == null) return;
                try {
                    JSONArray dataArray = responses.get(0).getJSONObject().getJSONArray("data");
                    // Only the new page goes into this list, so insertItems receives just the
                    // appended items while images keeps the full list.
                    List<Image> imgs = new ArrayList<>();
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject jsonObject = dataArray.getJSONObject(i);
                        imgs.add(new Gson().fromJson(jsonObject.toString(), Image.class));
                    }
                    images.addAll(imgs);
                    adapter.insertItems(imgs);
                    JSONObject paging = responses.get(0).getJSONObject().getJSONObject("paging");
                    FacebookPhotoPickerFragment.this.setNextPage(new Gson().fromJson(paging.toString(), Page.class));

                    // Cleared only after a page is parsed completely. An early return or a
                    // JSONException leaves it true, and the scroll listener then requests no more
                    // pages.
                    isLoading = false;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    @Override
    protected void setUpRecyclerView(RecyclerView recyclerView) {
        recyclerView.setAdapter(adapter);
        // This fragment's check callbacks keep checkedItems in step with the checkboxes.
        adapter.setOnCheckedItemListener(this);
    }

    @Override
    public void onItemChecked(Image item) {
        // Appends without checking for duplicates. The adapter calls this only when an item goes
        // from unchecked to checked.
        checkedItems.add(item);
        Log.e("Checked", "Item added: " + item.getId());
        Log.e("Checked", "List size: " + checkedItems.size());
    }

    @Override
    public void onItemUnchecked(Image item) {
        // Matches by id rather than by reference, and removes every entry with that id.
        Iterator<Image> i = checkedItems.iterator();
        while (i.hasNext()) {
            Image s = i.next();
            if (s.getId().equals(item.getId())) {
                i.remove();
                Log.e("Checked", "Item removed: " + item.getId());
                Log.e("Checked", "List size: " + checkedItems.size());
            }
        }
    }

    protected void setNextPage(@NonNull Page nextPage) {
        this.nextPage = nextPage;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded only after this fragment has started a login.
        if (authHelper != null)
            authHelper.setOnActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows each Image as a square cell with a checkbox. Cell size comes from the enclosing
     * fragment.
     */
    private class FacebookPhotoPickerAdapter extends PhotoPickerAdapter<Image> {

        FacebookPhotoPickerAdapter(int cellSize) {
            super(cellSize);
        }

        @Override
        public PhotoPickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.item_photo_picker, parent, false);
            return new PhotoPickerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final PhotoPickerAdapter.PhotoPickerViewHolder holder, int position) {
            final Image item = getItem(position);

            // The image view is resized to a square cell to match the grid's column width.
            holder.getImageView().setLayoutParams(new RelativeLayout.LayoutParams(getCellSize(), getCellSize()));
            // Loads the original source URL, decoded at the cell size and centre-cropped, with
            // Glide picking the disk cache strategy.
            Glide.with(holder.itemView.getContext()).load(getPhotoUrl(item)).apply(RequestOptions.overrideOf(getCellSize(), getCellSize()).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).centerCrop()).into(holder.getImageView());
            // The checkbox is restored from the item, so a recycled holder shows the right state
            // for its new position.
            holder.getCheckBox().setChecked(item.isChecked());
            holder.getCheckBox().setTag(item);

            holder.setOnCheckedListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // If the box now shows checked while the item was unchecked, the item is
                    // marked checked and onItemChecked is reported. In every other case, including
                    // a click that leaves the box unchecked, the item takes the box's state and
                    // onItemUnchecked is reported.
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

        private String getPhotoUrl(Image image) {
            return image.getOriginalSource().source;
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the stable item id.
            return position;
        }
    }

    /**
     * Registers itself with LoginManager through its own CallbackManager when constructed. Login
     * results reach the callback only after onActivityResult passes them through
     * setOnActivityResult.
     */
    class FacebookAuthHelper implements FacebookCallback<LoginResult> {
        private CallbackManager callbackManager;

        public FacebookAuthHelper() {
            callbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(callbackManager, this);
        }

        public void setOnActivityResult(int requestCode, int resultCode, Intent data) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

        public void loginByFacebook() {
            // Logs out first, so each login starts from a signed-out state.
            LoginManager.getInstance().logOut();
            LoginManager.getInstance().logInWithReadPermissions(FacebookPhotoPickerFragment.this, Collections.singletonList("public_profile,email,user_birthday,user_photos"));
        }

        @Override
        public void onSuccess(LoginResult loginResult) {
            // Calls downloadItems again, which now finds a token and fetches the first page.
            downloadItems();
        }

        @Override
        public void onCancel() {
            // On cancel, and on error below, the picker closes through the activity's back
            // handling.
            onMenuBackClick();
        }

        @Override
        public void onError(FacebookException error) {
            onMenuBackClick();
        }


    }
}
