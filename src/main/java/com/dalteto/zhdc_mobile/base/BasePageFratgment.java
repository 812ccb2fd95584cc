/*
 * Loads a list page by page into a vertical XRecyclerView, with an optional search bar on top.
 * Subclasses supply the request (getObservable), the JSON parser (HttpResponseParseList) and the
 * adapter. A pull to refresh or a search resets pageNo to 1, and a load-more raises it. Each
 * request carries its own page number, and the next and error actions compare it with the shared
 * pageNo to replace, append, roll back or drop the result. initView must run before initData,
 * which builds the list and starts the first load.
 */
package com.dalteto.zhdc_mobile.base;

import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.JsonSyntaxException;
import com.dalteto.mobile.pjcd.cmms.live.R;
import com.dalteto.zhdc_mobile.entity.HttpResponse;
import com.dalteto.zhdc_mobile.utils.LogUtils;
import com.dalteto.zhdc_mobile.widget.SearchBar;
import com.dalteto.zhdc_mobile.widget.xrecyclerview.BaseRecyclerAdapter;
import com.dalteto.zhdc_mobile.widget.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public abstract class BasePageFratgment<T> extends BaseFragment implements SearchBar.OnSearchListener,
        BaseRecyclerAdapter.OnItemClickListener<T>, XRecyclerView.LoadingListener {
    protected BaseRecyclerAdapter<T> mAdapter;
    protected XRecyclerView recycleView;

    /**
     * Tip layout shown only when page 1 comes back empty; it is hidden again on each refresh and
     * each error.
     */
    RelativeLayout view_no_data;
    FrameLayout includeHead;

    protected int pageSize = 10;
    /**
     * 1-based number of the page last asked for. It moves back by one when a later page fails or
     * comes back empty, and every result is matched against it.
     */
    protected int pageNo = 1;
    protected boolean no_more;
    /**
     * Sent with every request, load-more included; onSearch replaces it and reloads from page 1.
     */
    public String keyWord = "";

    /**
     * Subclasses set this to false before initData runs to leave the head area empty.
     */
    protected boolean useSearchBar = true;

    /**
     * 解析返回的json
     *
     * @param json
     * @return
     */
    protected abstract List<T> HttpResponseParseList(String json) throws JSONException;

    /**
     * 设置adapter
     *
     * @return
     */
    protected abstract BaseRecyclerAdapter<T> getAdapter();

    /**
     * 请求接口
     *
     * @return
     */
    protected abstract Observable getObservable(int pageNo, int pageSize, String keyword);

    @Override
    protected int setLayout() {
        return R.layout.fg_page;
    }

    @Override
    protected void initView(View view) {
        recycleView = (XRecyclerView) view.findViewById(R.id.xRecyclerView);
        view_no_data = (RelativeLayout) view.findViewById(R.id.rl_tip);
        includeHead = (FrameLayout) view.findViewById(R.id.include_head);
    }

    @Override
    protected void initData() {
        // A view recreated from the back stack reuses the root, whose head already has the bar.
        if(useSearchBar && includeHead.getChildCount() == 0) {
            SearchBar searchBar = new SearchBar((BaseActivity) getContext());
            searchBar.setLisenter(this);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            includeHead.addView(searchBar, layoutParams);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycleView.setLayoutManager(layoutManager);
        recycleView.setArrowImageView(R.mipmap.icon_arrow);

        recycleView.setLoadingListener(this);
        //adapter
        mAdapter = getAdapter();
        // The next action clears and fills this adapter's getDataList, so getAdapter must return
        // an adapter whose list allows clear and addAll.
        mAdapter.setOnItemClickListener(this);
        recycleView.setAdapter(mAdapter);

        refresh();
    }

    /**
     * Only puts the list into its refreshing state; onRefresh is what resets the page and sends
     * the request. Used for the first load and after a search.
     */
    public void refresh() {
        recycleView.setRefreshing(true);
    }

    @Override
    public void onRefresh() {
        // A refresh always restarts at page 1, which also makes any load-more still in flight
        // stale.
        pageNo = 1;
        view_no_data.setVisibility(View.GONE);
        addSubscribe(getReqestSubscription(pageNo, pageSize, keyWord));
    }

    protected Subscription getReqestSubscription(int pageNo, int pageSize, String key) {
        // Only the request runs on an io thread. map comes after observeOn, so JSON parsing runs
        // on the main thread. The observable must emit HttpResponse, the type the map function
        // takes.
        return getObservable(pageNo, pageSize, key)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(getMapFunc1())
                .subscribe(getNextAction(pageNo), getErrorAction(pageNo), getCompleteAction());
    }

    @Override
    public void onLoadMore() {
        // Raised before the request is sent so its result can be matched to it; the next and error
        // actions move it back if the page is empty or fails.
        pageNo++;
        addSubscribe(getReqestSubscription(pageNo, pageSize, keyWord));
    }

    /**
     * Click hooks left empty for subclasses to override.
     */
    @Override
    public void onItemClick(View view, int position, T data) {

    }

    public void onItemLongClick(View view, int position, T data) {
    }
    /**
     * 转换String-list
     */
    protected Func1<HttpResponse, List<T>> getMapFunc1() {
        return new Func1<HttpResponse, List<T>>() {
            @Override
            public List<T> call(HttpResponse response) {
                // Empty or null data becomes an empty list, which shows the tip on page 1 or ends
                // paging on a later page. A JSONException is rethrown unchecked because call
                // cannot throw it, and Rx then routes it to the error action.
                try {
                    if (TextUtils.isEmpty(response.getData())) {
                        return new ArrayList<>();
                    }
                    return HttpResponseParseList(response.getData());
                } catch (JSONException e) {
                    throw new JsonSyntaxException("data error");
                }
            }
        };
    }

    /**
     * 过滤
     *
     * @return
     */
    protected Func1<List<T>, Boolean> getFilterFunc1() {
        return new Func1<List<T>, Boolean>() {
            @Override
            public Boolean call(List<T> list) {
                return true;
            }
        };
    }

    /**
     * 处理返回的数据
     */
    public Action1<List<T>> getNextAction(final int page) {
        return new Action1<List<T>>() {
            @Override
            public void call(final List<T> data) {
                // The list is applied after a fixed 1000 ms delay. A page that a refresh or search
                // has replaced meanwhile (pageNo no longer equal to it) is dropped.
                recycleView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (page != pageNo) {
                            recycleView.loadMoreComplete();
                            return;
                        }
                        // On page 1 the old rows are cleared only when new rows have arrived.
                        if (pageNo == 1) {
                            if (data.size() <= 0) {
                                view_no_data.setVisibility(View.VISIBLE);
                                recycleView.refreshComplete();
                                return;
                            } else {
                                mAdapter.getDataList().clear();
                            }
                        } else if (data.size() <= 0) {// onLoad
                            // An empty later page undoes the increment and marks the end. For
                            // example, pageNo 4 with no rows goes back to 3, so the last loaded
                            // page stays current.
                            pageNo--;
                            recycleView.setNoMore(true);
                            return;
                        }
                        mAdapter.getDataList().addAll(data);
                        mAdapter.notifyDataSetChanged();//UI
                        if (pageNo == 1) {
                            recycleView.refreshComplete();
                        } else {
                            recycleView.loadMoreComplete();
                        }
                    }
                }, 1000);
            }
        };
    }

    /**
     * 错误处理
     */
    public Action1<Throwable> getErrorAction(final int page) {
        return new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Hidden on any error, so a failed first page leaves the rows that were already
                // shown.
                view_no_data.setVisibility(View.GONE);
                // A failed load-more undoes its increment, so the next load-more asks for the same
                // page again. For example, page 3 fails, pageNo goes back to 2, and the retry
                // requests 3. A load-more that a refresh or search has replaced changes no page.
                if (page > 1) {
                    if (page == pageNo) pageNo--;
                    recycleView.loadMoreComplete();
                } else {
                    recycleView.refreshComplete();
                }
                //可能是框架内部异常
                LogUtils.e(throwable.toString());
            }
        };
    }

    public Action0 getCompleteAction() {
        return new Action0() {
            @Override
            public void call() {

            }
        };
    }

    @Override
    public void onSearch(String key) {
        keyWord = key;
        refresh();
    }
}
