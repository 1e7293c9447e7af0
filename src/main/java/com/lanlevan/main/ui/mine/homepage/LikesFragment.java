/*
 * Shows the signed-in user's liked items as a paged list with pull-to-refresh, load-more and an
 * edit mode for deleting several rows at once. onRefresh calls loadLikes with cursor 0, which
 * rebuilds items and the adapter from scratch. onLoadMore passes lastId, the id of the last row,
 * to loadMoreLikes, which appends to the same items list. Both loaders read the domain name from
 * userInfo, so setupViews must run first. While ActivityMyHomePage.isEditing is set, row clicks
 * toggle CheckableLikeInfo flags and report a count and thumbnail to ActivityMyHomePage.instance,
 * and deletions also update FragmentRecommend and FragmentUploadtime.
 */
package com.lanlevan.main.ui.mine.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlevan.main.R;
import com.lanlevan.main.application.network.NetBase;
import com.lanlevan.main.application.network.NetIdentity;
import com.lanlevan.main.application.network.NetLikes;
import com.lanlevan.main.application.UserSession;
import com.lanlevan.main.libs.ViewUtil;
import com.lanlevan.main.ui.find.FragmentRecommend;
import com.lanlevan.main.ui.find.FragmentUploadtime;
import com.lanlevan.main.ui.player.ActivityPanoPlayer;
import com.lanlevan.main.widget.LoadMoreRecyclerView.RecyclerViewHeadAndFootMore;
import com.lanlevan.main.widget.dialog.DTChoiseDialog;

import java.util.ArrayList;
import java.util.List;

public class LikesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, RecyclerViewHeadAndFootMore.LoadMoreListener {

    /**
     * Assigned in onCreateView to the fragment whose view was created last; public and static, so
     * code outside this class can reach it without holding a reference.
     */
    public static LikesFragment instance;

    private SwipeRefreshLayout swipeRefresh;//刷新
    private RecyclerViewHeadAndFootMore recyclerView;//Recycleriew
    private List<CheckableLikeInfo> items;
    /**
     * Paging cursor: set from the last row's id after each successful load and passed to
     * loadMoreLikes; a refresh always starts again from 0.
     */
    private int lastId;//作为参数 最后一条记录的自增ID

    private HomepageLikeAdapter adapter;

    private TextView refreshText;//刷新控件
    private NetIdentity.DataUserInfo userInfo;
    /**
     * Requested page size; a response with any other count is taken as the final page. Example: 10
     * requested, 7 returned, so the footer shows no more.
     */
    private int pageSize = 10;

    private TextView emptyText;
    private Button emptyButton;

    private RelativeLayout emptyLikeLayout;

    /**
     * Starts true and is raised again in onCreateView; onResume consumes it, so each raise causes
     * one load.
     */
    public static boolean needsRefresh = true;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        instance = this;
        needsRefresh = true;
        View v = View.inflate(getActivity(), R.layout.fragment_homepagecommon, null);
        swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swiperefreshlayout);
        recyclerView = (RecyclerViewHeadAndFootMore) v.findViewById(R.id.mLoadMoreRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        refreshText = (TextView) v.findViewById(R.id.refush);

        emptyText = (TextView) v.findViewById(R.id.nothing_tv);
        emptyButton = (Button) v.findViewById(R.id.nothing_pano_btn);

        emptyLikeLayout = (RelativeLayout) v.findViewById(R.id.nothing_like_rl);

        // Must run before onResume triggers the first load, since loadLikes reads userInfo.
        setupViews();

        return v;
    }

    /****
     * 设置各种控件
     ****/
    private void setupViews() {

        // Read once per view creation; loads keep using this domain name until the view is created
        // again.
        userInfo = UserSession.getCurrentUser();

        swipeRefresh.setColorSchemeResources(R.color.color_3cb9a0);
        swipeRefresh.setOnRefreshListener(this);
        recyclerView.setAutoLoadMoreEnable(true);
        recyclerView.setLoadMoreListener(this);

        // Retry control: made visible only by a failed first-page load and hidden again here
        // before the reload starts.
        refreshText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posting to the refresh layout's queue runs the spinner and reload on the UI
                // thread after the click handler returns.
                swipeRefresh.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshText.setVisibility(View.GONE);
                        swipeRefresh.setRefreshing(true);
                        onRefresh();

                    }
                });
            }
        });

        // Only the text is set; this fragment keeps the button hidden, see updateEmptyState.
        emptyText.setText(R.string.nothingadapter_like);

    }

    @Override
    public void onResume() {
        super.onResume();

        // The load is deferred to the refresh layout's message queue, and clearing the flag right
        // after means later resumes do not reload unless it is raised again.
        if (needsRefresh) {
            swipeRefresh.post(new Runnable() {
                @Override
                public void run() {
                    onRefresh();
                }
            });

            needsRefresh = false;
        }
    }


    /**
     * 显示或隐藏空布局
     *
     * @param isEmpty
     */
    private void updateEmptyState(boolean isEmpty) {
        // Here the button is always hidden and the likes layout carries the empty message; a
        // failed load passes false so the retry text stands alone.
        emptyText.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        emptyButton.setVisibility(View.GONE);
        emptyLikeLayout.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }


    /**
     * 加载用户喜欢列表
     */
    private void loadLikes(int lastId, int size) {
        // Loads a first page and replaces everything: a new items list, a new adapter and new
        // click listeners. On success it stops the spinner and hides the retry text; on failure
        // the previous list stays in place.
        NetLikes.getLikeList(lastId, size, userInfo.getDomainname(), new NetBase.JsonToDataListener<NetLikes.LikeInfo>() {
            @Override
            public void onSuccess(int statusCode, NetBase.NetData<NetLikes.LikeInfo> response) {

                swipeRefresh.setRefreshing(false);
                refreshText.setVisibility(View.GONE);
                // Every new row starts unchecked, so the host's selection count is reset to 0 with
                // no image.
                ActivityMyHomePage.instance.updateCountAndImage(0, "");

                items = new ArrayList<>();
                for (NetLikes.LikeInfo likeInfo : response.getData()) {
                    CheckableLikeInfo checkableLikeInfo = new CheckableLikeInfo(likeInfo, false);
                    items.add(checkableLikeInfo);
                }

                int length = items.size();
                adapter = new HomepageLikeAdapter(getActivity(), items);

                recyclerView.setAdapter(adapter);
                if (length == 0) {
                    recyclerView.setFootNone();
                    updateEmptyState(true);
                } else {
                    updateEmptyState(false);
                    // The id arrives as a string; Integer.parseInt throws NumberFormatException if
                    // it is not a decimal integer.
                    LikesFragment.this.lastId = Integer.parseInt(items.get(items.size() - 1).getLikeInfo().getId());

                    // Only a full page leaves load-more enabled. Example: pageSize 10 and 10 rows
                    // gives the normal footer; 4 rows gives no-more.
                    if (length != pageSize) {
                        recyclerView.setFootNoMore();
                    } else {
                        recyclerView.setFootNormal();
                    }

                    // An empty result gets no listener. The listener reads the items field by
                    // adapter position at click time, so rows appended by loadMoreLikes are
                    // covered too.
                    adapter.setItemClickListener(new HomepageLikeAdapter.ItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // Edit mode: the click only flips the row's flag and its selection
                            // overlay; the row is not opened.
                            if (ActivityMyHomePage.isEditing) {
                                items.get(position).toggle();
                                RelativeLayout imageView = ViewUtil.findViewById(view, R.id.like_select);
                                imageView.setVisibility(items.get(position).isChecked() ? View.VISIBLE : View.GONE);

                                // After an uncheck, a scan from the end looks for a row still
                                // checked and reports the total with that row's thumbnail. Each
                                // unchecked row passed first reports 0 and an empty image, so with
                                // nothing checked the host ends at 0. Example: rows 0 to 3 with
                                // only row 1 checked: rows 3 and 2 report 0, then row 1 reports
                                // count 1 and its thumbnail.
                                if (!items.get(position).isChecked()) {
                                    for (int i = items.size() - 1; i > -1; i--) {
                                        if (items.get(i).isChecked()) {
                                            ActivityMyHomePage.instance.updateCountAndImage(countChecked(), items.get(i).getLikeInfo().getCollection().getThumburl());
                                            return;
                                        }

                                        ActivityMyHomePage.instance.updateCountAndImage(0, "");
                                    }
                                } else {
                                    // A newly checked row becomes the shown thumbnail, with the
                                    // count recomputed over all rows.
                                    ActivityMyHomePage.instance.updateCountAndImage(countChecked(), items.get(position).getLikeInfo().getCollection().getThumburl());
                                }

                            } else {

                                NetLikes.LikeInfo info = items.get(position).getLikeInfo();
                                // Outside edit mode a row opens only when its sync status is 2;
                                // picmode "6" shows a toast, "3" launches the player, and any
                                // other picmode does nothing.
                                if (info.getCollection().getSyncstatus() != 2) {
                                    Toast.makeText(getActivity(), R.string.pano_error, Toast.LENGTH_SHORT).show();
                                } else {
                                    if (info.getCollection().getPicmode().equals("6")) {
                                        Toast.makeText(getActivity(), R.string.novideo, Toast.LENGTH_SHORT).show();
                                    } else if (info.getCollection().getPicmode().equals("3")) {
                                        Intent intent = new Intent(getActivity(), ActivityPanoPlayer.class);
                                        // The player gets the LikeInfo itself, source 0 and
                                        // isMyself false; UserCollectionsFragment passes true.
                                        intent.putExtra("data", info);
                                        intent.putExtra("source", 0);
                                        intent.putExtra("isMyself", false);
                                        startActivity(intent);
                                    }
                                }

                            }
                        }

                        @Override
                        public void onItemLongClick(View view, int position) {
                            // The left button confirms the deletion; the right button's listener
                            // does nothing.
                            new DTChoiseDialog(getActivity())
                                    .setTitle(R.string.dialog_delete_title)
                                    .setLeft(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Uses the index captured at long-press time;
                                            // deleteLike removes that index once the server
                                            // replies.
                                            deleteLike(items.get(position).getLikeInfo().getRelationid(), position);
                                        }
                                    })
                                    .setRight(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                        }
                                    })
                                    .show();

                        }
                    });

                }
            }


            @Override
            public void onFailure(int errorNum, Throwable e) {
                // A failed refresh keeps the old items and adapter, shows the retry text and hides
                // the empty layout.
                super.onFailure(errorNum, e);
                swipeRefresh.setRefreshing(false);
                refreshText.setVisibility(View.VISIBLE);
                updateEmptyState(false);
            }
        });
    }

    /**
     * 加载更多用户喜欢列表
     */
    private void loadMoreLikes(int lastId, int size) {
        // Appends the next page to the existing items, so it needs an earlier successful
        // loadLikes, the only place items is created.
        NetLikes.getLikeList(lastId, size, userInfo.getDomainname(), new NetBase.JsonToDataListener<NetLikes.LikeInfo>() {
            @Override
            public void onSuccess(int statusCode, NetBase.NetData<NetLikes.LikeInfo> response) {
                for (NetLikes.LikeInfo likeInfo : response.getData()) {
                    CheckableLikeInfo checkableLikeInfo = new CheckableLikeInfo(likeInfo, false);
                    items.add(checkableLikeInfo);
                }
                recyclerView.getAdapter().notifyDataSetChanged();

                // With an empty page the last row is unchanged, so lastId keeps its value.
                LikesFragment.this.lastId = Integer.parseInt(items.get(items.size() - 1).getLikeInfo().getId());

                // Judged on this page alone: 10 returned keeps load-more on, any other count ends
                // it.
                if (response.getData().size() != pageSize) {
                    recyclerView.setFootNoMore();
                } else {
                    recyclerView.setFootNormal();
                }

            }

            @Override
            public void onFailure(int errorNum, Throwable e) {
                super.onFailure(errorNum, e);
                // lastId is left unchanged on failure, so a later load-more asks for the same page
                // again.
                recyclerView.setFootError();
            }
        });
    }

    /****
     * 正常刷新，并清空列表再读取
     ****/
    @Override
    public void onRefresh() {
        // Cursor 0 asks for the first page; this is also the retry action, the resume load and the
        // reload after deletions.
        loadLikes(0, pageSize);
    }

    /***
     * 加载更多
     ****/
    @Override
    public void onLoadMore() {
        loadMoreLikes(lastId, pageSize);
    }

    /**
     * Deletes one like by relation id. On success it marks that id as not liked in
     * FragmentRecommend and FragmentUploadtime through their static instances, which must already
     * be set, then drops the row at position and, once the list is empty, reloads so the empty
     * state appears. Failure only runs the base handler, so the row stays.
     */
    public void deleteLike(final String relationId, final int position) {
        NetLikes.setLikes(relationId, new NetBase.JsonToDataListener<Void>() {

            @Override
            public void onSuccess(int statusCode, NetBase.NetData<Void> response) {

                FragmentRecommend.instance.updateLikeState(relationId, false);
                FragmentUploadtime.instance.updateLikeState(relationId, false);
                items.remove(position);

                // Removal is notified on the custom list view itself rather than through its
                // adapter.
                recyclerView.notifyItemRemoved(position);
                if (items.size() == 0) {
                    onRefresh();
                }


            }

            @Override
            public void onFailure(int statusCode, Throwable e) {
                super.onFailure(statusCode, e);
            }
        });
    }

    /**
     * Deletes the given relation ids in one call, joined by commas: ["a","b","c"] becomes "a,b,c"
     * and an empty list becomes an empty string. On success the rows removed locally are chosen by
     * their checked flag, not by id, so the ids passed in and the checked rows are expected to
     * match.
     */
    public void deleteLikes(final List<String> relationIds) {

        String strs = "";
        for (int i = 0; i < relationIds.size(); i++) {
            if (i == 0) {
                strs = relationIds.get(0);
            } else {
                strs += "," + relationIds.get(i);
            }
        }


        NetLikes.setLikes(strs, new NetBase.JsonToDataListener<Void>() {

            @Override
            public void onSuccess(int statusCode, NetBase.NetData<Void> response) {

                FragmentRecommend.instance.resetLikes(relationIds);
                FragmentUploadtime.instance.resetLikes(relationIds);

                // Walks from the end so each notified index still refers to the original rows. Each
                // checked row is removed from items before it is notified; onRefresh below reloads it.
                for (int i = items.size() - 1; i > -1; i--) {
                    if (items.get(i).isChecked()) {
                        items.remove(i);
                        recyclerView.notifyItemRemoved(i);
                    }
                }

                // Clears the host's count and calls initMenu before the reload, which then
                // replaces items entirely.
                ActivityMyHomePage.instance.updateCountAndImage(0, "");
                ActivityMyHomePage.instance.initMenu();

                LikesFragment.this.onRefresh();

            }

            @Override
            public void onFailure(int statusCode, Throwable e) {
                super.onFailure(statusCode, e);
            }
        });
    }

    /**
     * Deletes every checked row. Ids are gathered from the last row to the first, so rows 0 and 2
     * checked give "id2,id0"; with nothing checked the request carries an empty string. On success
     * it repeats the follow-up of deleteLikes: update the other two fragments, drop checked rows,
     * reset the host and reload.
     */
    public void deleteSelected() {
        final List<String> relationIds = new ArrayList<>();
        int length = items.size();
        for (int i = length - 1; i > -1; i--) {
            if (items.get(i).isChecked()) {
                String relationId = items.get(i).getLikeInfo().getRelationid();
                relationIds.add(relationId);
            }
        }

        String strs = "";
        for (int i = 0; i < relationIds.size(); i++) {
            if (i == 0) {
                strs = relationIds.get(0);
            } else {
                strs += "," + relationIds.get(i);
            }
        }

        NetLikes.setLikes(strs, new NetBase.JsonToDataListener<Void>() {
            @Override
            public void onSuccess(int statusCode, NetBase.NetData<Void> response) {
                FragmentRecommend.instance.resetLikes(relationIds);
                FragmentUploadtime.instance.resetLikes(relationIds);

                for (int i = items.size() - 1; i > -1; i--) {
                    if (items.get(i).isChecked()) {
                        items.remove(i);
                        recyclerView.notifyItemRemoved(i);
                    }
                }

                ActivityMyHomePage.instance.updateCountAndImage(0, "");
                ActivityMyHomePage.instance.initMenu();

                onRefresh();

            }

            @Override
            public void onFailure(int statusCode, Throwable e) {
                super.onFailure(statusCode, e);
            }
        });
    }

    /**
     * Only sets the adapter's flag; the adapter exists only after a successful first load, so this
     * must not be called earlier.
     */
    public void setEditMode(boolean isEdit) {
        adapter.clickable = isEdit;
    }

    /**
     * Sets the overlays of the currently attached child views directly, then sets every row's
     * flag. The host gets the count step by step: selecting 3 rows reports 1, 2, 3 with the
     * thumbnails of rows 0, 1, 2; deselecting reports 2, 1, 0 with rows 2, 1, 0, ending on row 0's
     * image with count 0.
     */
    public void selectAll(boolean isSelectAll) {
        if (null == items)
            return;

        if (items.size() > 0) {

            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                View view = recyclerView.getChildAt(i);
                // Only children that are RelativeLayouts are treated as rows; any other child is
                // skipped.
                if (view instanceof RelativeLayout) {
                    view = view.findViewById(R.id.like_select);
                    view.setVisibility(isSelectAll ? View.VISIBLE : View.GONE);
                }
            }

        }

        if (isSelectAll) {
            for (int i = 0; i < items.size(); i++) {
                items.get(i).setChecked(true);
                ActivityMyHomePage.instance.updateCountAndImage((i + 1), items.get(i).getLikeInfo().getCollection().getThumburl());
            }

        } else {
            for (int i = items.size() - 1; i > -1; i--) {
                items.get(i).setChecked(false);

                ActivityMyHomePage.instance.updateCountAndImage(i, items.get(i).getLikeInfo().getCollection().getThumburl());

            }
        }
    }

    /**
     * Counts checked rows in a full pass; used for the host count after each edit-mode click.
     */
    private int countChecked() {
        int length = items.size();
        int count = 0;
        for (int i = 0; i < length; i++) {
            if (items.get(i).isChecked()) {
                count++;
            }
        }

        return count;
    }

}
