/*
 * Shows the signed-in user's own panorama collections as a paged list with pull-to-refresh,
 * load-more and an edit mode for deleting several rows at once. onRefresh calls loadCollections
 * from index 0, which rebuilds items and the adapter, while onLoadMore passes lastId, the id of
 * the last row, to loadMoreCollections, which appends. Opening a row records changedPosition, and
 * onResume later writes newName into that row when nameChanged is set. Edit-mode clicks report the
 * selection count and a thumbnail to ActivityMyHomePage.instance, and deletions go through
 * NetUserCollection.DeleteUserCollections before a reload.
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
import com.lanlevan.main.application.network.NetUserCollection;
import com.lanlevan.main.application.UserSession;
import com.lanlevan.main.libs.ViewUtil;
import com.lanlevan.main.ui.player.ActivityPanoPlayer;
import com.lanlevan.main.ui.takephoto.ActivityPano;
import com.lanlevan.main.widget.LoadMoreRecyclerView.RecyclerViewHeadAndFootMore;
import com.lanlevan.main.widget.dialog.DTChoiseDialog;

import java.util.ArrayList;
import java.util.List;

public class UserCollectionsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, RecyclerViewHeadAndFootMore.LoadMoreListener {

    /**
     * Assigned in onCreateView to the fragment whose view was created last; public and static so
     * outside code can reach it.
     */
    public static UserCollectionsFragment instance;

    private SwipeRefreshLayout swipeRefresh;//刷新
    private RecyclerViewHeadAndFootMore recyclerView;//Recycleriew
    private List<CollectionItem> items;
    /**
     * Cursor for the next page: the last row's id after each successful load; a refresh restarts
     * from 0.
     */
    private int lastId;//作为参数 最后一条记录的自增ID


    private HomepagePanoAdapter adapter;

    private TextView refreshText;//刷新控件
    private NetIdentity.DataUserInfo userInfo;
    /**
     * A page with any other count ends load-more; for example 10 asked and 3 returned shows no
     * more.
     */
    private int pageSize = 10;

    private TextView emptyText;
    private Button createButton;

    private RelativeLayout emptyLayout;

    /**
     * Starts false, but onCreateView raises it, so the first onResume after a view is created
     * loads; onResume then clears it.
     */
    public static boolean needsRefresh = false;

    /**
     * Index of the row last opened in the player; onResume applies a pending rename at this index
     * as it stands.
     */
    private int changedPosition;
    /**
     * Public and static so a rename can be set from outside this class; read only while
     * nameChanged is true.
     */
    public static String newName;
    public static boolean nameChanged = false;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        instance = this;
        needsRefresh = true;
        // Cleared on view creation so a rename pending from an earlier view is not applied to the
        // new list.
        nameChanged = false;
        View v = View.inflate(getActivity(), R.layout.fragment_homepagecommon, null);
        swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swiperefreshlayout);
        recyclerView = (RecyclerViewHeadAndFootMore) v.findViewById(R.id.mLoadMoreRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        refreshText = (TextView) v.findViewById(R.id.refush);

        emptyText = (TextView) v.findViewById(R.id.nothing_tv);
        createButton = (Button) v.findViewById(R.id.nothing_pano_btn);
        emptyLayout = (RelativeLayout) v.findViewById(R.id.nothing_like_rl);

        setupViews();

        return v;
    }

    /****
     * 设置各种控件
     ****/
    private void setupViews() {

        // Read once per view; both loaders use its domain name.
        userInfo = UserSession.getCurrentUser();

        swipeRefresh.setColorSchemeResources(R.color.color_3cb9a0);
        swipeRefresh.setOnRefreshListener(this);
        recyclerView.setAutoLoadMoreEnable(true);
        recyclerView.setLoadMoreListener(this);

        refreshText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry: the text appears only after a failed first-page load and is hidden before
                // the reload starts.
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

        emptyText.setText(R.string.nothingadapter_pano);
        // Shown only with the empty state; it opens the capture screen with takephotomodel 0.
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ActivityPano.class);
                intent.putExtra("takephotomodel", 0);
                getActivity().startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Posts the load to the refresh layout's queue and clears the flag, so later resumes
        // reload only if it is raised again.
        if (needsRefresh) {
            swipeRefresh.post(new Runnable() {
                @Override
                public void run() {
                    onRefresh();
                }
            });

            needsRefresh = false;
        }

        // Needs items loaded and changedPosition still inside the list. The flag is cleared here,
        // so the rename is applied once.
        if (nameChanged) {
            items.get(changedPosition).getCollection().name = newName;
            recyclerView.getAdapter().notifyItemChanged(changedPosition);
            nameChanged = false;
        }

    }

    /**
     * 显示或隐藏空布局
     *
     * @param isEmpty
     */
    private void updateEmptyState(boolean isEmpty) {
        // Unlike LikesFragment, the create button shows with the text and the likes layout stays
        // hidden.
        emptyText.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        createButton.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        emptyLayout.setVisibility(View.GONE);
    }


    /**
     * 加载用户全景图列表
     */
    private void loadCollections(int index, int size) {
        // Replaces the list: new items, new adapter and new listeners. This call takes index,
        // domain, then size. On failure the previous list stays.
        NetUserCollection.getUserAllCollection(index, userInfo.getDomainname(), size, new NetBase.JsonToDataListener<NetUserCollection.UserCollection>() {
            @Override
            public void onSuccess(int statusCode, NetBase.NetData<NetUserCollection.UserCollection> response) {

                swipeRefresh.setRefreshing(false);
                refreshText.setVisibility(View.GONE);
                // Fresh rows are unchecked, so the host count goes to 0 with no image.
                ActivityMyHomePage.instance.updateCountAndImage(0, "");

                items = new ArrayList<>();
                for (NetUserCollection.UserCollection userCollection : response.getData()) {
                    CollectionItem item = new CollectionItem(userCollection, false);
                    items.add(item);
                }

                int length = items.size();
                adapter = new HomepagePanoAdapter(getActivity(), items);

                recyclerView.setAdapter(adapter);
                if (length == 0) {
                    recyclerView.setFootNone();
                    updateEmptyState(true);
                } else {
                    updateEmptyState(false);
                    // parseInt throws NumberFormatException if the id string is not a decimal
                    // integer.
                    lastId = Integer.parseInt(items.get(items.size() - 1).getCollection().getId());

                    // Exactly pageSize rows keeps load-more; for example 10 gives the normal
                    // footer, 6 gives no-more.
                    if (length != pageSize) {
                        recyclerView.setFootNoMore();
                    } else {
                        recyclerView.setFootNormal();
                    }

                    adapter.setItemClickListener(new HomepagePanoAdapter.ItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // In edit mode a click toggles the row and its overlay instead of
                            // opening it.
                            if (ActivityMyHomePage.isEditing) {
                                items.get(position).toggle();
                                RelativeLayout imageView = ViewUtil.findViewById(view, R.id.pano_select);
                                imageView.setVisibility(items.get(position).isChecked() ? View.VISIBLE : View.GONE);

                                // On uncheck, a scan from the end looks for a row still checked
                                // and reports its thumbnail with the total; each unchecked row
                                // passed resets the host to 0 first, so nothing checked ends at 0.
                                // Example: 3 rows with only row 0 checked: rows 2 and 1 report 0,
                                // then row 0 reports 1.
                                if (!items.get(position).isChecked()) {


                                    for (int i = items.size() - 1; i > -1; i--) {
                                        if (items.get(i).isChecked()) {
                                            ActivityMyHomePage.instance.updateCountAndImage(countChecked(), items.get(i).getCollection().getThumburl());
                                            return;
                                        }

                                        ActivityMyHomePage.instance.updateCountAndImage(0, "");

                                    }
                                } else {
                                    // The newly checked row's thumbnail is shown with the
                                    // recomputed count.
                                    ActivityMyHomePage.instance.updateCountAndImage(countChecked(), items.get(position).getCollection().getThumburl());
                                }

                            } else {

                                NetUserCollection.UserCollection item = items.get(position).getCollection();
                                // Opens only with sync status 2; picmode "6" shows a toast, "3"
                                // opens the player, other values do nothing.
                                if (item.getSyncstatus() != 2) {
                                    Toast.makeText(getActivity(), R.string.pano_error, Toast.LENGTH_SHORT).show();
                                } else {
                                    if (item.getPicmode().equals("6")) {
                                        Toast.makeText(getActivity(), R.string.novideo, Toast.LENGTH_SHORT).show();
                                    } else if (item.getPicmode().equals("3")) {
                                        // Recorded before launching; onResume uses this index
                                        // unchanged, so it must still point at the same row when a
                                        // rename arrives.
                                        changedPosition = position;
                                        Intent intent = new Intent(getActivity(), ActivityPanoPlayer.class);
                                        intent.putExtra("data", item);
                                        intent.putExtra("source", 0);
                                        // isMyself is true here and false in LikesFragment.
                                        intent.putExtra("isMyself", true);
                                        startActivity(intent);
                                    }
                                }

                            }
                        }

                        @Override
                        public void onItemLongClick(View view, int position) {
                            new DTChoiseDialog(getActivity())
                                    .setTitle(R.string.dialog_delete_title)
                                    .setLeft(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Deletes by collection id, the same field lastId is
                                            // parsed from; position is the long-pressed index.
                                            deleteCollection(items.get(position).getCollection().getId(), position);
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
                // Shows the retry text and hides the empty views; the old list and adapter remain.
                super.onFailure(errorNum, e);
                swipeRefresh.setRefreshing(false);
                refreshText.setVisibility(View.VISIBLE);
                updateEmptyState(false);
            }
        });
    }


    /**
     * 加载更多用户全景图片列表
     */
    private void loadMoreCollections(int index, int pageSize) {
        // Appends, so it needs items from an earlier successful loadCollections. The parameter
        // hides the pageSize field; onLoadMore passes the field, so both hold the same value.
        NetUserCollection.getUserAllCollection(index, userInfo.getDomainname(), pageSize, new NetBase.JsonToDataListener<NetUserCollection.UserCollection>() {
            @Override
            public void onSuccess(int statusCode, NetBase.NetData<NetUserCollection.UserCollection> response) {

                for (NetUserCollection.UserCollection tempCollection : response.getData()) {
                    CollectionItem item = new CollectionItem(tempCollection, false);
                    items.add(item);
                }
                recyclerView.getAdapter().notifyDataSetChanged();

                // With an empty page the last row is unchanged, so lastId keeps its value.
                lastId = Integer.parseInt(items.get(items.size() - 1).getCollection().getId());

                // Decided by this page only, not by the total loaded.
                if (response.getData().size() != pageSize) {
                    recyclerView.setFootNoMore();
                } else {
                    recyclerView.setFootNormal();
                }

            }

            @Override
            public void onFailure(int errorNum, Throwable e) {
                super.onFailure(errorNum, e);
                // lastId stays as it was, so a retry asks for the same page.
                recyclerView.setFootError();
            }
        });
    }

    /****
     * 正常刷新，并清空列表再读取
     ****/
    @Override
    public void onRefresh() {
        // Cursor 0 requests the first page; used by pull-to-refresh, retry, resume and after
        // deletions.
        loadCollections(0, pageSize);
    }

    /***
     * 加载更多
     ****/
    @Override
    public void onLoadMore() {
        loadMoreCollections(lastId, pageSize);
    }

    /**
     * Deletes one collection. On success it removes the row at position and reloads once the list
     * is empty; unlike LikesFragment, no other fragment is told. Failure only runs the base
     * handler, so the row stays.
     */
    private void deleteCollection(String collectionId, final int position) {
        NetUserCollection.DeleteUserCollections(collectionId, new NetBase.JsonToDataListener<Void>() {
            @Override
            public void onSuccess(int statusCode, NetBase.NetData<Void> response) {

                items.remove(position);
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
     * Builds the ids of checked rows from last to first, with isEmpty deciding whether a comma
     * goes first: rows 1 and 4 checked give "id4,id1". With nothing checked an empty string is
     * sent.
     */
    public void deleteSelected() {

        int length = items.size();
        String deleteString = "";
        for (int i = length - 1; i > -1; i--) {
            if (items.get(i).isChecked()) {
                deleteString = deleteString.isEmpty() ? items.get(i).getCollection().getId() : deleteString
                        + "," + items.get(i).getCollection().getId();
            }
        }

        NetUserCollection.DeleteUserCollections(deleteString, new NetBase.JsonToDataListener<Void>() {
            @Override
            public void onSuccess(int statusCode, NetBase.NetData<Void> response) {

                // Goes from the end so each removed index matches the original rows. onRefresh
                // then replaces the list.
                for (int i = items.size() - 1; i > -1; i--) {
                    if (items.get(i).isChecked()) {
                        items.remove(i);
                        recyclerView.notifyItemRemoved(i);
                    }
                }

                // Resets the host count and menu; the reload then replaces items entirely.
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
     * Sets the overlays of attached child views, then every row's flag, reporting the count step
     * by step: 4 rows selected report 1 to 4, deselected report 3, 2, 1, 0, ending on row 0's
     * thumbnail.
     */
    public void selectAll(boolean isSelectAll) {
        if (null == items)
            return;

        if (items.size() > 0) {

            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                View view = recyclerView.getChildAt(i);
                // Only RelativeLayout children are treated as rows.
                if (view instanceof RelativeLayout) {
                    view = view.findViewById(R.id.pano_select);
                    view.setVisibility(isSelectAll ? View.VISIBLE : View.GONE);
                }
            }

        }

        if (isSelectAll) {
            for (int i = 0; i < items.size(); i++) {
                items.get(i).setChecked(true);
                ActivityMyHomePage.instance.updateCountAndImage((i + 1), items.get(i).getCollection().getThumburl());

            }

        } else {
            for (int i = items.size() - 1; i > -1; i--) {
                items.get(i).setChecked(false);

                ActivityMyHomePage.instance.updateCountAndImage(i, items.get(i).getCollection().getThumburl());

            }
        }

    }

    /**
     * Full-pass count of checked rows, used for the host count after each edit-mode click.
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
