/*
 * Lists video status files from the app's status storage in a RecyclerView, shown either as a
 * two-column grid or as a single-column list. onCreate reads the saved layout choice and the file
 * list, onCreateView finds the views, and onViewCreated builds the adapter, layout manager and
 * decoration from both. The fragment is registered on the app event bus from onAttach to onDetach,
 * so its subscriber methods only run while it is attached. It posts scroll-direction events, and
 * it reacts to layout-toggle, save and delete events. Swipe-to-refresh fetches the file list from
 * storage again.
 */
package renlabex.statusdownloader.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DividerItemDecoration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import renlabex.statusdownloader.SDApp;
import renlabex.statusdownloader.adapter.StatusAdapter;
import renlabex.statusdownloader.helper.BusEvents;
import renlabex.statusdownloader.helper.DimenUtils;
import renlabex.statusdownloader.helper.GridSpacingDecoration;
import renlabex.statusdownloader.statussaver.durumindirici.whatsappstatussaver.R;

import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows the video statuses in a grid or a list.
 * Activities that contain this fragment must implement the
 * {@link VideoListFragment.OnFragmentInteractionListener} interface.
 */
public class VideoListFragment extends Fragment {

  /**
   * Filled from the "param1" and "param2" arguments when arguments exist, otherwise left null.
   */
  private String mParam1;
  private String mParam2;

  private OnFragmentInteractionListener listener;

  /**
   * Holds DimenUtils.LIST_TYPE_GRID or LIST_TYPE_LINEAR; onCreate replaces the grid default with
   * the "list_type" preference and toggleListType flips it.
   */
  private int listType = DimenUtils.LIST_TYPE_GRID;

  private RecyclerView recyclerView;
  private RecyclerView.LayoutManager layoutManager;
  /**
   * Holds the last decoration added for each layout; toggleListType removes both before it adds
   * the one for the new layout.
   */
  private DividerItemDecoration dividerDecoration;
  private GridSpacingDecoration gridSpacingDecoration;
  private StatusAdapter adapter;
  /**
   * The same list object is handed to StatusAdapter; reloadVideos swaps in a freshly fetched list.
   */
  private ArrayList<File> videoFiles;
  private TextView emptyView;
  private SwipeRefreshLayout swipeRefresh;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      mParam1 = getArguments().getString("param1");
      mParam2 = getArguments().getString("param2");
    }

    // Falls back to grid when no layout choice has been saved yet.
    listType = SDApp.getInstance().getPreferences().getInt("list_type", DimenUtils.LIST_TYPE_GRID);
    // Loaded before any view exists, so onViewCreated can set the empty state and build the
    // adapter from it.
    videoFiles = SDApp.getInstance().getStatusStorage().listVideos();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    final View view = inflater.inflate(R.layout.fragment_videos, container, false);

    recyclerView = view.findViewById(R.id.recycler_view);
    emptyView = view.findViewById(R.id.empty_view);
    swipeRefresh = view.findViewById(R.id.swipe_refresh_layout);

    swipeRefresh.setColorSchemeResources(R.color.colorAccent);

    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Must run after onCreateView has found recyclerView and emptyView, because it switches their
    // visibility.
    updateEmptyState();

    swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        reloadVideos();
        // listVideos returns its list directly, so the reload is finished by now and the spinner
        // can be hidden at once.
        swipeRefresh.setRefreshing(false);
      }
    });

    adapter = new StatusAdapter(getActivity(), videoFiles, listType);

    // The grid uses two columns and 0 dp spacing; the list puts a vertical divider between rows.
    if (listType == DimenUtils.LIST_TYPE_GRID) {
      layoutManager = new GridLayoutManager(getActivity(), 2);
      gridSpacingDecoration = new GridSpacingDecoration(2, DimenUtils.dpToPx(0), false);
      recyclerView.addItemDecoration(gridSpacingDecoration);
    } else {
      layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
      dividerDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
      recyclerView.addItemDecoration(dividerDecoration);
    }

    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setItemAnimator(new DefaultItemAnimator());

    //Set the animation durations
    if (recyclerView.getItemAnimator() != null) {
      recyclerView.getItemAnimator().setAddDuration(300L);
      recyclerView.getItemAnimator().setRemoveDuration(100L);
      recyclerView.getItemAnimator().setMoveDuration(300L);
      recyclerView.getItemAnimator().setChangeDuration(300L);
    }

    recyclerView.setAdapter(adapter);
    adapter.notifyDataSetChanged();

    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // A positive dy (list scrolled toward its end) posts ScrollUpEvent, a negative dy posts
        // ScrollDownEvent, and dy == 0 posts nothing.
        if (dy > 0) {
          SDApp.eventBus.post(new BusEvents.ScrollUpEvent());
        } else if (dy < 0) {
          SDApp.eventBus.post(new BusEvents.ScrollDownEvent());
        }
      }
    });
  }

  /**
   * Shows the empty view in place of the list when videoFiles is null or has no entries.
   */
  private void updateEmptyState() {
    //Update the empty state
    if (videoFiles == null || videoFiles.size() <= 0) {
      recyclerView.setVisibility(View.GONE);
      emptyView.setVisibility(View.VISIBLE);
    } else {
      recyclerView.setVisibility(View.VISIBLE);
      emptyView.setVisibility(View.GONE);
    }
  }

  /**
   * Fetches the list from storage again, hands it to the adapter and then recomputes the empty
   * state from the new list.
   */
  private void reloadVideos() {
    videoFiles = SDApp.getInstance().getStatusStorage().listVideos();
    adapter.replaceFiles(videoFiles);
    updateEmptyState();
  }

  @Subscribe
  public void onChangeListViewType(BusEvents.ListTypeChangedEvent event) {
    // Runs on every ListTypeChangedEvent, flipping the layout each time.
    toggleListType();
  }

  @Subscribe
  public void onVideoSavedEvent(BusEvents.VideoSavedEvent event) {
    // Rebinds every row from the current list without fetching files again.
    adapter.notifyDataSetChanged();
  }

  @Subscribe
  public void onVideoDeletedFromSaveds(BusEvents.VideoDeletedEvent event) {
    adapter.notifyDataSetChanged();
  }

  /**
   * Flips between grid and linear, saves the choice, and then rebuilds the adapter and layout if
   * the view already exists.
   */
  private void toggleListType() {
    if (listType == DimenUtils.LIST_TYPE_GRID) {
      listType = DimenUtils.LIST_TYPE_LINEAR;
    } else {
      listType = DimenUtils.LIST_TYPE_GRID;
    }

    //Save the changes
    SDApp.getInstance().getPreferences().setInt("list_type", listType);

    // Before onCreateView, recyclerView is null, so only the field and the preference change;
    // onViewCreated later builds the layout from the new listType.
    if (recyclerView != null) {
      //Reset the recycler view
      recyclerView.removeItemDecoration(gridSpacingDecoration);
      recyclerView.removeItemDecoration(dividerDecoration);
      // A new adapter is built because the layout type is fixed when StatusAdapter is constructed;
      // it reuses the current videoFiles.
      adapter = new StatusAdapter(getActivity(), videoFiles, listType);

      if (listType == DimenUtils.LIST_TYPE_GRID) {
        layoutManager = new GridLayoutManager(getActivity(), 2);
        // The third argument is true here, while onViewCreated passes false; with 0 dp spacing,
        // both give zero offsets.
        gridSpacingDecoration = new GridSpacingDecoration(2, DimenUtils.dpToPx(0), true);
        recyclerView.addItemDecoration(gridSpacingDecoration);
      } else {
        layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        dividerDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(dividerDecoration);
      }

      recyclerView.setLayoutManager(layoutManager);
      recyclerView.setAdapter(adapter);
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Registers for the whole attached period; onDetach unregisters.
    SDApp.eventBus.register(this);
    // Throws when the host does not implement the interface, so the fragment can only be attached
    // to such a host.
    if (context instanceof OnFragmentInteractionListener) {
      listener = (OnFragmentInteractionListener) context;
    } else {
      throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
    }
  }

  @Override
  public void onDetach() {
    // Unregisters before super.onDetach, so no bus event reaches this fragment once it is
    // detached.
    SDApp.eventBus.unregister(this);
    super.onDetach();
    listener = null;
  }

  /**
   * Must be implemented by activities that contain this fragment.
   */
  public interface OnFragmentInteractionListener {
  }
}
