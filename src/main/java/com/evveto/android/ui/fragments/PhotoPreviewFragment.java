/*
 * Shows a user's photos as a grid of thumbnails; tapping one opens PhotoFragment at that position,
 * and the owner also gets an add-photo button. onCreate copies the argument list and builds the
 * adapter once, so the same list and adapter survive view recreation and onCreateView only
 * attaches them to a new RecyclerView. The grid stays in step with changes made elsewhere through
 * bus events: AddPhoto appends a photo and RemovePhoto drops one, each followed by a full refresh
 * of the adapter.
 */
package com.evveto.android.ui.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evveto.android.R;
import com.evveto.android.api.model.user.Photo;
import com.evveto.android.event.UpdateProfileEvent;
import com.evveto.android.listeners.IOnItemClickListener;
import com.evveto.android.ui.adapters.PhotoPreviewRecyclerAdapter;
import com.evveto.android.ui.fragments.base.BaseFragment;
import com.evveto.android.util.SpacesItemDecoration;
import com.mikepenz.materialdrawer.util.KeyboardUtil;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PhotoPreviewFragment extends BaseFragment {

    @BindView(R.id.recyclerView)
    protected RecyclerView recyclerView;

    @BindView(R.id.frameView)
    protected FrameLayout frameView;

    @BindView(R.id.ic_add_photo)
    protected ImageButton ic_add_photo;

    private ArrayList<Photo> photos;

    private PhotoPreviewRecyclerAdapter adapter;

    public static PhotoPreviewFragment newInstance(List<Photo> images, String user_id, boolean my_profile) {
        PhotoPreviewFragment fragment = new PhotoPreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("images", (Serializable) images);
        bundle.putString("user_id", user_id);
        bundle.putBoolean("my_profile", my_profile);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KeyboardUtil.hideKeyboard(getActivity());
        // The copy is the list that the adapter shows and that the bus handlers change, so edits
        // never touch the caller's list.
        photos = new ArrayList<Photo>((List<Photo>) getArguments().getSerializable("images"));
        adapter = new PhotoPreviewRecyclerAdapter(getActivity(), photos);
        adapter.setFragmentManagerListener(new IOnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // PhotoFragment copies the list it is given, so a deletion there reaches this grid
                // only through the RemovePhoto event.
                getFragmentManagerHelper().onChangeFragmentStack(PhotoFragment.newInstance(photos, position, getArguments().getString("user_id"), getArguments().getBoolean("my_profile"), false));
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_preview_photos, container, false);
        ButterKnife.bind(this, view);
        // Portrait gets 3 columns and any other orientation 5, and the spacing decoration receives
        // the same count so its gaps match the grid.
        RecyclerView.LayoutManager layoutmanager = new GridLayoutManager(getActivity(), getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 3 : 5);
        recyclerView.addItemDecoration(new SpacesItemDecoration(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 3 : 5));
        recyclerView.setLayoutManager(layoutmanager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        // The add button is made visible only for the owner's profile; for anyone else it keeps
        // the visibility set in the layout.
        if (getArguments().getBoolean("my_profile"))
            ic_add_photo.setVisibility(View.VISIBLE);
        return view;
    }

    @OnClick(R.id.ic_add_photo)
    protected void addPhoto() {
        // The upload runs in the presenter; a finished upload comes back here as an AddPhoto
        // event.
        getUploadPhotoPresenter().uploadGeneralPhotos();
    }

    @Subscribe
    public void addPhotoUser(UpdateProfileEvent.AddPhoto photo) {
        if (photo != null) {
            // New photos go to the end of the grid.
            photos.add(photo.photo);
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void removePhotoUser(UpdateProfileEvent.RemovePhoto photo) {
        if (photo != null) {
            // Removes the first photo equal to the event's photo; if none matches, the list is
            // unchanged but the grid is still refreshed.
            photos.remove(photo.photo);
            adapter.notifyDataSetChanged();
        }
    }
}
