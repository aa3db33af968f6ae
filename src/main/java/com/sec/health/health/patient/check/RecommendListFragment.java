/*
 * Generic paged list of one tag's recommendations. onCreateView attaches an adapter over mList to
 * the list view and requests the first page. recommended posts the tag id, tag name, operator
 * credentials and pageNow to /tag/recommended; a "00" reply appends the parsed page and advances
 * pageNow. onScroll asks for the next page once the last row is visible, guarded by loading and
 * end. Subclasses supply the title, the JSON field name, the Gson list type, the row view and
 * onItemClick.
 */
package com.sec.health.health.patient.check;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.sec.health.health.patient.R;
import com.sec.health.health.patient.base.BaseFragment;
import com.sec.health.health.patient.base.MyPreference;
import com.sec.health.health.patient.interfaces.AsyncHttpHandler;
import com.sec.health.health.patient.util.AsyncHttpUtils;
import com.sec.health.health.patient.util.GsonUtils;
import com.sec.health.health.patient.util.ToastUtils;

import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 某标签的全部推荐（话题或医生）：param1为tagId，param2为tagName，按pageNow分页请求/tag/recommended，滚到底部时取下一页
 */
public abstract class RecommendListFragment<T> extends BaseFragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    /**
     * Holds every row loaded so far, in page order; the adapter and the subclasses' click handlers
     * both index into it.
     */
    protected ArrayList<T> mList = new ArrayList<>();
    /**
     * Next page to request, starting at 1. It only advances after a non-empty page arrives, so a
     * failed request asks for the same page again on the next scroll.
     */
    private int pageNow = 1;
    /**
     * True while a request is in flight, so scroll events during that time cannot send a second
     * request for the same page.
     */
    private boolean loading;
    // 取到空页后不再请求
    private boolean end;

    protected BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no ids of their own, so the position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return row(mList.get(position), convertView, parent);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        text_title.setText(title());
        ListView listView = (ListView) view.findViewById(R.id.list_view);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        // Only the first page is requested here; every later page comes from onScroll.
        recommended();
        return view;
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_recommend_list, container, false);
    }

    private void recommended() {
        // Set before posting so that scroll callbacks arriving while the request is pending are
        // ignored.
        loading = true;
        RequestParams params = new RequestParams();
        params.add("tagId", getArguments().getString("param1"));
        params.add("tagName", getArguments().getString("param2"));
        params.add("oprId", MyPreference.getId());
        params.add("oprToken", MyPreference.getToken());
        params.add("pageNow", pageNow + "");
        AsyncHttpUtils.post("/tag/recommended", params, new AsyncHttpHandler() {
            @Override
            public void onSuccess(String code, String codeMsg, JSONObject jsonObject) {
                loading = false;
                // Any other code only shows the toast: pageNow and end stay as they were, so
                // reaching the bottom again retries the same page.
                if ("00".equals(code)) {
                    ArrayList<T> page = GsonUtils.parseByName(jsonObject, listName(), listType());
                    // A missing or empty list marks the end and stops further requests. For
                    // example, after pages 1 and 2 arrive pageNow is 3, and an empty page 3 sets
                    // end.
                    if (page == null || page.isEmpty()) {
                        end = true;
                    } else {
                        pageNow++;
                        mList.addAll(page);
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    ToastUtils.showToast("加载失败");
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable) {
                loading = false;
                ToastUtils.showToast("加载失败");
            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount > 0 keeps an empty list from triggering. For example, with 20 rows, the
        // first visible at 12 and 8 visible, 12 + 8 >= 20, so the next page is requested.
        if (!loading && !end && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            recommended();
        }
    }

    protected abstract String title();

    /** 回应中列表的字段名 */
    protected abstract String listName();

    protected abstract Type listType();

    protected abstract View row(T item, View convertView, ViewGroup parent);
}
