package renlabex.statusdownloader.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import renlabex.statusdownloader.SDApp;
import renlabex.statusdownloader.adapter.SavedAdapter;
import renlabex.statusdownloader.helper.BusEvents;
import renlabex.statusdownloader.helper.DimenUtils;
import renlabex.statusdownloader.helper.GridSpacingDecoration;
import renlabex.statusdownloader.statussaver.durumindirici.whatsappstatussaver.R;

import com.a.a.h;

import java.io.File;
import java.util.ArrayList;

public class SavedFragment extends android.support.v4.app.g {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String firstArgument;
    private String secondArgument;

    private RecyclerView recyclerView;
    private android.support.v7.widget.ak listDecoration;
    private GridSpacingDecoration gridDecoration;
    private RecyclerView.i layoutManager;
    private SwipeRefreshLayout refreshLayout;
    private TextView emptyView;

    private SavedFragmentListener listener;
    private SavedAdapter adapter;

    private ArrayList<File> files;
    private int listType = DimenUtils.DEFAULT_LIST_TYPE;

    public SavedFragment() {
    }


    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        if (i() != null) {
            firstArgument = i().getString(ARG_PARAM1);
            secondArgument = i().getString(ARG_PARAM2);
        }

        listType = SDApp.getInstance().getPrefs().getInt(
                "list_type", DimenUtils.DEFAULT_LIST_TYPE);

        files = SDApp.getInstance().getStorage().listSavedFiles(m());
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_saved, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.colorAccent);
        emptyView = (TextView) view.findViewById(R.id.empty_view);
        return view;
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);

        updateEmptyState();

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.b_2() {
                                                @Override
                                                public void a() {
                                                    reloadFiles();
                                                    refreshLayout.setRefreshing(false);
                                                }
                                            }
        );

        adapter = new SavedAdapter(m(), files, listType);

        if (listType == 1) {
            layoutManager = new GridLayoutManager(m(), 2);
            gridDecoration = new GridSpacingDecoration(2,
                    DimenUtils.dpToPx(0), false);
            recyclerView.a(gridDecoration);
        }
        else {
            layoutManager = new LinearLayoutManager(m().getApplicationContext());
            listDecoration = new android.support.v7.widget.ak(m(),
                    1);
            recyclerView.a(listDecoration);
        }

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new b.a.a.a.b_2());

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
                    SDApp.bus.c(new BusEvents.ScrolledDownEvent());
                } else if (dy < 0) {
                    SDApp.bus.c(new BusEvents.ScrolledUpEvent());
                }
            }
        });
    }

    private void updateEmptyState() {

        if (files != null && files.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @h
    public void onUpdateSavedList(BusEvents.UpdateSavedListEvent event) {
        reloadFiles();
    }

    private void reloadFiles() {
        files = SDApp.getInstance().getStorage().listSavedFiles(m());
        adapter.replaceFiles(files);
        updateEmptyState();
    }

    @h
    public void onChangeListViewType(BusEvents.ChangeListViewTypeEvent event) {
        toggleListViewType();
    }

    private void toggleListViewType() {

        if (listType == DimenUtils.DEFAULT_LIST_TYPE) {
            listType = DimenUtils.ALTERNATE_LIST_TYPE;
        }
        else listType = DimenUtils.DEFAULT_LIST_TYPE;

        SDApp.getInstance().getPrefs().putInt("list_type", listType);

        if (recyclerView != null) {

            recyclerView.b(listDecoration);
            recyclerView.b(gridDecoration);

            adapter = new SavedAdapter(m(), files, listType);

            if (listType == 1) {
                layoutManager = new GridLayoutManager(m(), 2);
                gridDecoration = new GridSpacingDecoration(2,
                        DimenUtils.dpToPx(0), true);
                recyclerView.a(gridDecoration);
            }
            else {
                layoutManager = new LinearLayoutManager(m().getApplicationContext());
                listDecoration = new android.support.v7.widget.ak(m(),
                        1);
                recyclerView.a(listDecoration);
            }

            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        }
    }


    @Override
    public void a(Context context) {
        super.a(context);
        SDApp.bus.a(this);

        if (context instanceof SavedFragmentListener) {
            listener = (SavedFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void d() {
        SDApp.bus.b(this);
        super.d();
        listener = null;
    }

    public interface SavedFragmentListener {
    }
}
