/*
 * Shows the status images found by StatusStorage in a RecyclerView that can switch between a
 * two-column grid and a vertical list with dividers. The image list is loaded in onCreate.
 * onViewCreated then builds the adapter, layout manager and decoration from it, and
 * swipe-to-refresh re-queries storage and swaps the new list into the adapter. The layout choice
 * is read from and written to the "list_type" preference, so it survives restarts. From attach to
 * detach the fragment listens on the app's event bus for layout toggles and image save or delete
 * events, and it posts its own scroll-direction events.
 */
package renlabex.statusdownloader.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import renlabex.statusdownloader.SDApp;
import renlabex.statusdownloader.adapter.ImageAdapter;
import renlabex.statusdownloader.helper.BusEvents;
import renlabex.statusdownloader.helper.DimenUtils;
import renlabex.statusdownloader.helper.GridSpacingDecoration;
import renlabex.statusdownloader.statussaver.durumindirici.whatsappstatussaver.R;

import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;

public class ImagesFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String firstArgument;
    private String secondArgument;

    private RecyclerView recyclerView;
    private DividerItemDecoration listDecoration;
    private GridSpacingDecoration gridDecoration;
    private RecyclerView.LayoutManager layoutManager;
    private TextView emptyView;
    private SwipeRefreshLayout refreshLayout;
    private ImagesFragmentListener listener;
    private ImageAdapter adapter;

    /**
     * Current image list, shared with the adapter it was passed to and replaced as a whole by
     * reloadFiles.
     */
    private ArrayList<File> files;
    /**
     * Holds either DimenUtils.LIST_TYPE_GRID or LIST_TYPE_LINEAR; onCreate overwrites this default
     * from preferences, and toggleListViewType flips it.
     */
    private int listType = DimenUtils.LIST_TYPE_GRID;

    public ImagesFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstArgument = getArguments().getString(ARG_PARAM1);
            secondArgument = getArguments().getString(ARG_PARAM2);
        }

        // Falls back to grid when nothing is stored; SavedFragment reads the same key, so both
        // tabs share one layout setting.
        listType = SDApp.getInstance().getPreferences().getInt(
                "list_type", DimenUtils.LIST_TYPE_GRID);

        // Loaded before any view exists so that onViewCreated can decide the empty state and build
        // the adapter from it.
        files = SDApp.getInstance().getStatusStorage().listImages();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_images, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);
        emptyView = view.findViewById(R.id.empty_view);
        refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.colorAccent);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Picks between the list and the empty-state text using the list loaded in onCreate.
        updateEmptyState();

        // The guide dialog opens every time this view is created while no status images are found.
        if (files.size() == 0) DimenUtils.showGuideDialog(getActivity());

        // The reload runs synchronously inside the callback, so the spinner can be stopped as soon
        // as reloadFiles returns.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                                @Override
                                                public void onRefresh() {
                                                    reloadFiles();
                                                    refreshLayout.setRefreshing(false);
                                                }
                                            }
        );

        adapter = new ImageAdapter(getActivity(), files, listType);

        // Grid mode uses two columns and a spacing decoration with a 0dp gap; list mode uses
        // dividers instead.
        if (listType == DimenUtils.LIST_TYPE_GRID) {
            layoutManager = new GridLayoutManager(getActivity(), 2);
            gridDecoration = new GridSpacingDecoration(2,
                    DimenUtils.dpToPx(0), false);
            recyclerView.addItemDecoration(gridDecoration);
        }
        else {
            layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
            listDecoration = new DividerItemDecoration(getActivity(),
                    DividerItemDecoration.VERTICAL);
            recyclerView.addItemDecoration(listDecoration);
        }

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Durations are in milliseconds; removals run at 100 while adds, moves and changes run at
        // 300.
        if (recyclerView.getItemAnimator() != null) {
            recyclerView.getItemAnimator().setAddDuration(300L);
            recyclerView.getItemAnimator().setRemoveDuration(100L);
            recyclerView.getItemAnimator().setMoveDuration(300L);
            recyclerView.getItemAnimator().setChangeDuration(300L);
        }

        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Reports only the sign of vertical scrolling: positive dy posts ScrollDownEvent, negative
        // dy posts ScrollUpEvent, and a dy of 0 posts nothing.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (dy > 0) {
                    SDApp.eventBus.post(new BusEvents.ScrollDownEvent());
                } else if (dy < 0) {
                    SDApp.eventBus.post(new BusEvents.ScrollUpEvent());
                }
            }
        });
    }

    /**
     * Shows the RecyclerView only when the list holds at least one file; a null or empty list
     * hides it and shows the empty text. Both views must already be bound by onCreateView.
     */
    private void updateEmptyState() {

        if (files != null && files.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Re-lists the status images and hands the new list to the existing adapter, so it depends on
     * onViewCreated having created the adapter.
     */
    private void reloadFiles() {
        files = SDApp.getInstance().getStatusStorage().listImages();
        adapter.replaceImages(files);
        updateEmptyState();
    }

    /**
     * Each ListTypeChangedEvent from the bus flips the layout exactly once.
     */
    @Subscribe
    public void onChangeListViewType(BusEvents.ListTypeChangedEvent event) {
        toggleListViewType();
    }

    /**
     * Redraws the current rows without re-reading storage after StatusStorage finishes copying an
     * image.
     */
    @Subscribe
    public void onImageSavedEvent(BusEvents.ImageSavedEvent event) {
        adapter.notifyDataSetChanged();
    }

    /**
     * Also only redraws; the image list itself is not reloaded when a saved copy is deleted.
     */
    @Subscribe
    public void onImageDeletedFromSaveds(BusEvents.ImageDeletedEvent event) {
        adapter.notifyDataSetChanged();
    }

    /**
     * Flips between grid and list, stores the choice, then rebuilds the adapter, layout manager
     * and decoration, but only if the view exists. Both decorations are removed first because
     * either one may be attached, depending on the previous mode. Example: from grid, listType
     * becomes LINEAR, "list_type" is saved, and a LinearLayoutManager with a vertical divider
     * replaces the two-column grid. With no view, only the field and the preference change, and
     * onViewCreated picks up the new value later.
     */
    private void toggleListViewType() {

        if (listType == DimenUtils.LIST_TYPE_GRID) {
            listType = DimenUtils.LIST_TYPE_LINEAR;
       }
        else listType = DimenUtils.LIST_TYPE_GRID;

        SDApp.getInstance().getPreferences().setInt("list_type", listType);

        if (recyclerView != null) {

            recyclerView.removeItemDecoration(listDecoration);
            recyclerView.removeItemDecoration(gridDecoration);

            adapter = new ImageAdapter(getActivity(), files, listType);

            if (listType == DimenUtils.LIST_TYPE_GRID) {
                layoutManager = new GridLayoutManager(getActivity(), 2);
                // Unlike onViewCreated, the grid spacing decoration built on toggle passes true as
                // its third argument.
                gridDecoration = new GridSpacingDecoration(2,
                        DimenUtils.dpToPx(0), true);
                recyclerView.addItemDecoration(gridDecoration);
            }
            else {
                layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
                listDecoration = new DividerItemDecoration(getActivity(),
                        DividerItemDecoration.VERTICAL);
                recyclerView.addItemDecoration(listDecoration);
            }

            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);

        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered here and unregistered in onDetach, so the @Subscribe methods can run whenever
        // the fragment is attached, even before its view exists.
        SDApp.eventBus.register(this);

        // The host activity must implement ImagesFragmentListener, or attaching fails with a
        // RuntimeException.
        if (context instanceof ImagesFragmentListener) {
            listener = (ImagesFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        // Balances the registration in onAttach so the bus stops delivering to the detached
        // fragment.
        SDApp.eventBus.unregister(this);
        super.onDetach();
        listener = null;
    }

    /**
     * Marker interface that the host activity must implement; it declares no methods.
     */
    public interface ImagesFragmentListener {
    }
}
