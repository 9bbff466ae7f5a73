/*
 * Abstract base fragment that shows a single RecyclerView fed by a MergeRecyclerAdapter and keeps
 * the user's scroll place across adapter swaps, view rebuilds and saved instance state. The view
 * is either a built-in FrameLayout holding a list from a template or a subclass layout chosen with
 * setLayout before onCreateView. The first visible item index and its pixel offset are stored in
 * shared fields: saveListPosition writes them, and setRecyclerViewLayoutManager,
 * restoreListPosition and setAdapter read them. Refresh animations and the refresh menu query go
 * to the host VallaRiaFragmentActivity, and the API callbacks send errors to an empty
 * showErrorDialog hook for subclasses.
 */
package com.vallaria.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vallaria.R;
import com.vallaria.activity.Refreshable;
import com.vallaria.activity.VallaRiaFragmentActivity;
import com.vallaria.activity.adapters.RecyclerSectionSeparator;
import com.vallaria.activity.adapters.base.MergeRecyclerAdapter;
import com.vallaria.activity.adapters.base.RecyclerAdapter;
import com.vallaria.activity.fragment.popup.VallaRiaToast;
import com.vallaria.activity.fragment.popup.VallaRiaToaster;
import com.vallaria.api.responses.VallaRiaApiResponse;
import com.vallaria.application.VallaRia;
import com.zendetra.loader.CompletedTask;

import io.reactivex.disposables.CompositeDisposable;

import org.codehaus.jackson.JsonNode;

public abstract class VallaRiaRecyclerViewFragment extends Fragment implements
        Refreshable,
        VallaRiaToaster {

    /**
     * Set as the tag of the root view built in onCreateView.
     */
    private static final String TAG = "VallaRiaRecyclerViewFragment";
    protected static final int SERVER_FAILURE_CODE = 10201;
    protected static final int OFFLINE_CODE = 10101;
    protected static final int SHOW_SHORTCUT_OVERLAY = 10301;
    protected static final int HIDE_SHORTCUT_OVERLAY = 10302;
    protected static final int INITIAL_LOAD_ARTISTS = 10402;
    protected static final String TITLE = "Title";
    protected static final String SECTIONS = "Sections";
    protected static final String TEMPLATES = "Templates";
    protected static final String ITEM_TYPE_ID = "ItemTypeId";
    protected static final String ITEMS = "Items";

    /**
     * Sentinel meaning "nothing saved" for the list position fields and "use the built-in view"
     * for layout; Integer.MIN_VALUE cannot be a real index or resource id.
     */
    private static final int DEFAULT = Integer.MIN_VALUE;
    private static final String LISTINDEX = "listindex", LISTINDEXOFFSET = "listindexoffset";

    /**
     * Layout manager type codes; UNKNOWN_LAYOUT_MANAGER is returned only by
     * getRecyclerViewLayoutManagerType, when there is no list or no manager.
     */
    public static final int UNKNOWN_LAYOUT_MANAGER = -1;
    public static final int LINEAR_LAYOUT_MANAGER_VERTICAL = 0;
    public static final int LINEAR_LAYOUT_MANAGER_HORIZONTAL = 1;
    public static final int GRID_LAYOUT_MANAGER = 2;

    /**
     * Reference to the app.
     */
    protected VallaRia vallaRia;

    /**
     * Index and offset are used only as a pair: a restore needs both to differ from DEFAULT and
     * needs an adapter.
     */
    private int listIndex = DEFAULT;
    private int listIndexOffset = DEFAULT;

    protected RecyclerView mRecyclerView;
    protected RecyclerView.LayoutManager mLayoutManager;
    protected MergeRecyclerAdapter mAdapter;

    /**
     * One of the type codes above; written to saved state and read back in onCreateView.
     */
    protected int mCurrentLayoutManagerType;
    private static final int SPAN_COUNT = 2;
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    /**
     * Layout resource id from setLayout, or DEFAULT for the built-in FrameLayout and template
     * list.
     */
    private int layout = DEFAULT;

    protected final CompositeDisposable disposable = new CompositeDisposable();

    /**
     * Ensures an arguments bundle exists so that onCreateView can read the layout manager type
     * without a null check.
     */
    VallaRiaRecyclerViewFragment() {
        if (getArguments() == null)
            setArguments(new Bundle());
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        // vallaRia is set only for an Activity context, and it stays null otherwise. The cast
        // requires the application class to be VallaRia.
        if(activity instanceof Activity)
            vallaRia = (VallaRia)((Activity) activity).getApplication();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Positions are restored before the view exists so that setRecyclerViewLayoutManager can
        // scroll a new list straight to them.
        restoreListPositionValues(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposes the pending API subscriptions that subclasses add to this composite, so their
        // results do not reach a destroyed fragment.
        disposable.dispose();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        View view;

        if (layout == DEFAULT) {

            view = new FrameLayout(activity);

            // The template's root must itself be a RecyclerView, since it is cast directly and no
            // parent is given.
            View list_parent = LayoutInflater.from(activity).
                    inflate(R.layout.recyclerview_vertical_template, null);

            mRecyclerView = (RecyclerView) list_parent;
            mRecyclerView.setId(android.R.id.list);

            mRecyclerView.setBackgroundColor(ContextCompat.getColor(activity, R.color.bg_list));
            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            mRecyclerView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

            int layoutManagerSelection = LINEAR_LAYOUT_MANAGER_VERTICAL;
            mCurrentLayoutManagerType = layoutManagerSelection;
            // Saved state wins over arguments; for example, arguments holding layoutManager = 2
            // give a two-column grid on first creation, and the saved type is used after
            // recreation.
            if (savedInstanceState != null) {
                // Restore saved layout manager type.
                mCurrentLayoutManagerType = (Integer) savedInstanceState
                        .getSerializable(KEY_LAYOUT_MANAGER);
            } else {
                mCurrentLayoutManagerType = getArguments().getInt(KEY_LAYOUT_MANAGER, layoutManagerSelection);
            }

            setRecyclerViewLayoutManager(mCurrentLayoutManagerType);

            ((FrameLayout) view).addView(mRecyclerView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));

            view.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));

        } else {
            // A custom layout must contain a RecyclerView with id android.R.id.list; its type is
            // then read from whatever manager the layout already gave it.
            view = inflater.inflate(layout, container, false);

            mRecyclerView = (RecyclerView) view.findViewById(android.R.id.list);

            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            mCurrentLayoutManagerType = getRecyclerViewLayoutManagerType();
        }

        view.setTag(TAG);

        return view;
    }

    /**
     * Builds and installs a manager for the given type code, falling back to vertical for unknown
     * codes. An existing manager's first fully visible item is kept with offset 0; for a new list,
     * the saved index and offset are used if present. The LinearLayoutManager casts hold for every
     * type built here because GridLayoutManager extends LinearLayoutManager.
     */
    public void setRecyclerViewLayoutManager(int layoutManagerType) {
        int scrollPosition = 0;
        int scrollOffset = 0;

        // If a layout manager has already been set, get current scroll position.
        if (mRecyclerView.getLayoutManager() != null) {
            scrollPosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        } else {
            if (listIndex != DEFAULT) {
                scrollPosition = listIndex;
            }

            if (listIndexOffset != DEFAULT) {
                scrollOffset = listIndexOffset;
            }
        }

        switch (layoutManagerType) {
            case LINEAR_LAYOUT_MANAGER_HORIZONTAL:
                mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                break;
            case GRID_LAYOUT_MANAGER:
                mLayoutManager = new GridLayoutManager(getActivity(), SPAN_COUNT);
                break;
            case LINEAR_LAYOUT_MANAGER_VERTICAL:
            default:
                mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        }

        if(mLayoutManager != null) {
            mLayoutManager.setItemPrefetchEnabled(true);
        }
        mRecyclerView.setLayoutManager(mLayoutManager);
        ((LinearLayoutManager) mLayoutManager).scrollToPositionWithOffset(scrollPosition, scrollOffset);
        mCurrentLayoutManagerType = layoutManagerType;
    }

    /**
     * Grid is tested first because a GridLayoutManager is also a LinearLayoutManager; a linear
     * manager counts as horizontal when it can scroll horizontally.
     */
    protected int getRecyclerViewLayoutManagerType(){

        int layoutManagerType = UNKNOWN_LAYOUT_MANAGER;

        if(mRecyclerView != null) {
            RecyclerView.LayoutManager lm = mRecyclerView.getLayoutManager();

            if(lm != null) {
                if (lm instanceof GridLayoutManager) {
                    layoutManagerType = GRID_LAYOUT_MANAGER;
                } else if (lm instanceof LinearLayoutManager){
                    layoutManagerType = LINEAR_LAYOUT_MANAGER_VERTICAL;

                    if (((LinearLayoutManager) lm).canScrollHorizontally()) {
                        layoutManagerType = LINEAR_LAYOUT_MANAGER_HORIZONTAL;
                    }
                }
            }

        }

        return layoutManagerType;
    }

    protected RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    private void restoreListPositionValues(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            listIndex = savedInstanceState.getInt(LISTINDEX, DEFAULT);
            listIndexOffset = savedInstanceState.getInt(LISTINDEXOFFSET, DEFAULT);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A first view starts with no adapter. A view made again while the fragment holds an
        // adapter (a retained fragment after a configuration change) shows that adapter, and
        // onResume scrolls it to the position last saved.
        if (mAdapter == null) {
            hideDefaultLargeLoading();
        } else {
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    /**
     * Going through setAdapter with null clears the list; with no previous adapter, no position is
     * saved, and with no adapter, none is restored.
     */
    private void hideDefaultLargeLoading() {
        this.setAdapter(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        restoreListPosition();
    }

    protected void restoreListPosition() {
        // Casts to LinearLayoutManager, so the list must hold a linear or grid manager.
        if (listCanBeRestored() == true) {
            if(mRecyclerView != null) {
                ((LinearLayoutManager)mRecyclerView.getLayoutManager())
                        .scrollToPositionWithOffset(listIndex, listIndexOffset);
            }
        }
    }

    private boolean listCanBeRestored() {
        return (listIndex != DEFAULT &&
                listIndexOffset != DEFAULT &&
                getAdapter() != null);
    }

    /**
     * The position is refreshed from the live list before writing, so the stored values match what
     * is on screen now.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        saveListPosition();
        outState.putInt(LISTINDEX, listIndex);
        outState.putInt(LISTINDEXOFFSET, listIndexOffset);
        outState.putSerializable(KEY_LAYOUT_MANAGER, mCurrentLayoutManagerType);

        super.onSaveInstanceState(outState);
    }

    /**
     * Records the first visible item and its leading edge in pixels, using left for horizontal
     * lists and top otherwise. For example, item 5 scrolled 30 px past the top gives index 5 and
     * offset -30, and scrollToPositionWithOffset(5, -30) puts it back. An empty list gives -1,
     * which resets both to DEFAULT so nothing is restored.
     */
    protected void saveListPosition() {
        // Gets the view to remember.
        if(getRecyclerView() != null) {
            LinearLayoutManager layout = (LinearLayoutManager) mRecyclerView.getLayoutManager();

            // Position of the first visible item.
            int index = layout.findFirstVisibleItemPosition();

            // -1 seems to be returned when there is no list
            // to be scrolled to.
            if (index >= 0) {
                listIndex = index;

                // Gets the view of the first visible item.
                View view = layout.findViewByPosition(index);
                listIndexOffset = mCurrentLayoutManagerType == LINEAR_LAYOUT_MANAGER_HORIZONTAL ? view.getLeft() : view.getTop();
            } else {
                listIndex = DEFAULT;
                listIndexOffset = DEFAULT;
            }
        }
    }

    protected void savePositionOnSetListAdapter() {
        saveListPosition();
    }

    /**
     * Adds only the separator, and only when the section's adapter has items; the section adapter
     * itself is not added here.
     */
    protected void addRecyclerSectionSeparator(MergeRecyclerAdapter adapter, RecyclerSectionSeparator separator, RecyclerAdapter recyclerAdapter) {
        if (recyclerAdapter.getItemCount() > 0) {
            adapter.addAdapter(separator);
        }
    }

    public final boolean isActivityNull() {
        return getActivity() == null;
    }

    /**
     * False when detached or when the host is not a VallaRiaFragmentActivity; otherwise the host's
     * answer is returned.
     */
    public final boolean hasRefreshMenu() {
        if (isActivityNull() == true || !(getActivity() instanceof VallaRiaFragmentActivity)) {
            return false;
        }

        VallaRiaFragmentActivity vallaRiaFragActivity
                = (VallaRiaFragmentActivity) getActivity();

        return vallaRiaFragActivity.hasRefreshMenu();
    }

    /**
     * Does nothing when detached or hosted by another activity type; the same applies to
     * stopRefreshAnimation.
     */
    @Override
    public final void startRefreshAnimation() {
        if (isActivityNull() == true || !(getActivity() instanceof VallaRiaFragmentActivity)) {
            return;
        }

        VallaRiaFragmentActivity vallaRiaFragActivity
                = (VallaRiaFragmentActivity)getActivity();

        vallaRiaFragActivity.startRefreshAnimation();
    }

    @Override
    public final void stopRefreshAnimation() {
        if (isActivityNull() == true || !(getActivity() instanceof VallaRiaFragmentActivity)) {
            return;
        }

        VallaRiaFragmentActivity vallaRiaFragActivity = ((VallaRiaFragmentActivity)getActivity());

        vallaRiaFragActivity.stopRefreshAnimation();
    }

    @Override
    public void showVallaRiaToast(String message) {
        VallaRiaToast toast = new VallaRiaToast(message);
        toast.show(getFragmentManager());
    }

    /**
     * Before a replacement, the old adapter's position is saved so the new content opens at the
     * same index and offset. Without a view yet, the adapter is only stored, and onActivityCreated
     * attaches it later.
     */
    public void setAdapter(MergeRecyclerAdapter adapter) {
        if (mAdapter != null) {
            savePositionOnSetListAdapter();
        }

        mAdapter = adapter;

        if(mRecyclerView != null) {
            mRecyclerView.setAdapter(adapter);
        }

        restoreListPosition();
    }

    /**
     * Takes effect only if called before onCreateView.
     */
    protected void setLayout(int layout) {
        this.layout = layout;
    }

    public MergeRecyclerAdapter getAdapter() {
        return mAdapter;
    }

    public int getListIndex() {
        return listIndex;
    }

    public int getListIndexOffset() {
        return listIndexOffset;
    }

    /**
     * Empty hook for subclasses; does nothing here.
     */
    public void onSuccess(JsonNode node){

    }

    public void onVallaRiaApiSuccess(int requestCode, VallaRiaApiResponse response) {
        // override if needing to handle onVallaRiaApiSuccess()
    }

    /**
     * Calls the showErrorDialog hook with SERVER_FAILURE, then logs the server's message.
     */
    public void onVallaRiaApiFailure(int requestCode, VallaRiaApiResponse response) {
        showErrorDialog(CompletedTask.Result.SERVER_FAILURE);
        Log.d("SAPI", response.getMessage());
    }

    /**
     * Calls the showErrorDialog hook with OFFLINE; a fixed log line stands in when there is no
     * exception or message.
     */
    public void onVallaRiaApiError(int requestCode, Throwable e) {
        showErrorDialog(CompletedTask.Result.OFFLINE);
        if ( e != null && e.getMessage() != null) {
            Log.d("SAPI", e.getMessage());
        } else {
            Log.d("SAPI", "onVallaRiaApiError called no exception or message");
        }
    }

    /**
     * Base answer is false; subclasses may override it.
     */
    protected boolean showErrorDialogsMoreThanOnce() {
        return false;
    }

    /**
     * Receives SERVER_FAILURE from API failures and OFFLINE from API errors; empty here.
     */
    protected void showErrorDialog(CompletedTask.Result result) {
        // override to show an error dialog
    }
}
