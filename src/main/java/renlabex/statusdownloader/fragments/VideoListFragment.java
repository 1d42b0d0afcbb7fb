package renlabex.statusdownloader.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.g;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.ak;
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

import com.a.a.h;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows the video statuses in a grid or a list.
 * Activities that contain this fragment must implement the
 * {@link VideoListFragment.OnFragmentInteractionListener} interface.
 */
public class VideoListFragment extends g {

  private String mParam1;
  private String mParam2;

  private OnFragmentInteractionListener listener;

  private int listType = DimenUtils.LIST_TYPE_GRID;

  private RecyclerView recyclerView;
  private RecyclerView.i layoutManager;
  private ak dividerDecoration;
  private GridSpacingDecoration gridSpacingDecoration;
  private StatusAdapter adapter;
  private ArrayList<File> videoFiles;
  private TextView emptyView;
  private SwipeRefreshLayout swipeRefresh;

  @Override
  public void a(Bundle savedInstanceState) {
    super.a(savedInstanceState);
    if (i() != null) {
      mParam1 = i().getString("param1");
      mParam2 = i().getString("param2");
    }

    listType = SDApp.getInstance().getPreferenceHelper().getInt("list_type", DimenUtils.LIST_TYPE_GRID);
    videoFiles = SDApp.getInstance().getStatusHelper().getVideoFiles();
  }

  @Override
  public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    final View view = inflater.inflate(R.layout.fragment_videos, container, false);

    recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
    emptyView = (TextView) view.findViewById(R.id.empty_view);
    swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);

    swipeRefresh.setColorSchemeResources(R.color.colorAccent);

    return view;
  }

  @Override
  public void a(View view, Bundle savedInstanceState) {
    super.a(view, savedInstanceState);

    updateEmptyState();

    swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.b_2() {
      @Override
      public void a() {
        reloadVideos();
        swipeRefresh.setRefreshing(false);
      }
    });

    adapter = new StatusAdapter(m(), videoFiles, listType);

    if (listType == 1) {
      layoutManager = new GridLayoutManager(m(), 2);
      gridSpacingDecoration = new GridSpacingDecoration(2, DimenUtils.dpToPx(0), false);
      recyclerView.a(gridSpacingDecoration);
    } else {
      layoutManager = new LinearLayoutManager(m().getApplicationContext());
      dividerDecoration = new ak(m(), 1);
      recyclerView.a(dividerDecoration);
    }

    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setItemAnimator(new b.a.a.a.b_2());

    //Set the animation durations
    if (recyclerView.getItemAnimator() != null) {
      recyclerView.getItemAnimator().b(300L);
      recyclerView.getItemAnimator().c(100L);
      recyclerView.getItemAnimator().a(300L);
      recyclerView.getItemAnimator().d(300L);
    }

    recyclerView.setAdapter(adapter);
    adapter.c();

    recyclerView.a(new RecyclerView.n() {
      @Override
      public void a(RecyclerView recyclerView, int dx, int dy) {
        super.a(recyclerView, dx, dy);
        if (dy > 0) {
          SDApp.bus.c(new BusEvents.ScrollUpEvent());
        } else if (dy < 0) {
          SDApp.bus.c(new BusEvents.ScrollDownEvent());
        }
      }
    });
  }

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

  private void reloadVideos() {
    videoFiles = SDApp.getInstance().getStatusHelper().getVideoFiles();
    adapter.updateFiles(videoFiles);
    updateEmptyState();
  }

  @h
  public void onChangeListViewType(BusEvents.ListTypeChangedEvent event) {
    toggleListType();
  }

  @h
  public void onVideoSavedEvent(BusEvents.VideoSavedEvent event) {
    adapter.c();
  }

  @h
  public void onVideoDeletedFromSaveds(BusEvents.VideoDeletedEvent event) {
    adapter.c();
  }

  private void toggleListType() {
    if (listType == DimenUtils.LIST_TYPE_GRID) {
      listType = DimenUtils.LIST_TYPE_LINEAR;
    } else {
      listType = DimenUtils.LIST_TYPE_GRID;
    }

    //Save the changes
    SDApp.getInstance().getPreferenceHelper().setInt("list_type", listType);

    if (recyclerView != null) {
      //Reset the recycler view
      recyclerView.b(gridSpacingDecoration);
      recyclerView.b(dividerDecoration);
      adapter = new StatusAdapter(m(), videoFiles, listType);

      if (listType == 1) {
        layoutManager = new GridLayoutManager(m(), 2);
        gridSpacingDecoration = new GridSpacingDecoration(2, DimenUtils.dpToPx(0), true);
        recyclerView.a(gridSpacingDecoration);
      } else {
        layoutManager = new LinearLayoutManager(m().getApplicationContext());
        dividerDecoration = new ak(m(), 1);
        recyclerView.a(dividerDecoration);
      }

      recyclerView.setLayoutManager(layoutManager);
      recyclerView.setAdapter(adapter);
    }
  }

  @Override
  public void a(Context context) {
    super.a(context);
    SDApp.bus.a(this);
    if (context instanceof OnFragmentInteractionListener) {
      listener = (OnFragmentInteractionListener) context;
    } else {
      throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
    }
  }

  @Override
  public void d() {
    SDApp.bus.b(this);
    super.d();
    listener = null;
  }

  /**
   * Must be implemented by activities that contain this fragment.
   */
  public interface OnFragmentInteractionListener {
  }
}
