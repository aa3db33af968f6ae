/*
 * Shared base for the "more" lists. A subclass is created through withParam, which stores the
 * owner id or search text under "param". onCreateView inflates the container and calls the
 * subclass load, which calls load(path, key, listName, failure) to post the request with the login
 * id and token. On success each item of the named JSON array goes through the subclass row, and
 * open wires a click on that row to a detail activity.
 */
package com.sec.health.health.patient.home.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.loopj.android.http.RequestParams;
import com.sec.health.health.patient.R;
import com.sec.health.health.patient.base.MyPreference;
import com.sec.health.health.patient.interfaces.AsyncHttpHandler;
import com.sec.health.health.patient.util.AsyncHttpUtils;
import com.sec.health.health.patient.util.ToastUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * "更多"列表的共同部分（医生/病友详情页的更多列表、更多搜索结果）：按 param 向服务器取一个列表，逐行加入页面
 */
public abstract class MoreListFragment extends Fragment {

    /**
     * Parent of all rows. It is set in onCreateView before load runs, and subclasses use it as the
     * inflate parent in row.
     */
    protected LinearLayout list_container;

    /**
     * Returns the same fragment so newInstance can return it directly; arguments are kept by the
     * framework when the fragment is re-created, unlike constructor fields.
     */
    protected static <T extends MoreListFragment> T withParam(T fragment, String param) {
        Bundle args = new Bundle();
        args.putString("param", param);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more_list, container, false);
        list_container = (LinearLayout) view.findViewById(R.id.list_container);
        // Called only after list_container is assigned, because the async callback adds rows to
        // it.
        load();
        return view;
    }

    protected abstract void load();

    /**
     * 以 key=param 请求 path，把回应中 listName 数组的每一项交给 row 生成一行；取不到时提示 failure
     */
    protected void load(String path, String key, final String listName, final String failure) {
        RequestParams params = new RequestParams();
        // getArguments is read without a null check, so every subclass must be built through
        // withParam or withSource.
        params.add(key, getArguments().getString("param"));
        params.add("oprId", MyPreference.getId());
        params.add("oprToken", MyPreference.getToken());
        AsyncHttpUtils.post(path, params, new AsyncHttpHandler() {
            @Override
            public void onSuccess(String code, String codeMsg, JSONObject jsonObject) {
                // Only code "00" counts as success; any other code shows the failure text.
                if ("00".equals(code)) {
                    if (!isAdded()) return; // the screen was closed or re-created before the list arrived
                    JSONArray list = jsonObject.optJSONArray(listName);
                    // A missing array is treated as empty. Rows are appended without clearing the
                    // container first.
                    for (int i = 0; list != null && i < list.length(); i++) {
                        list_container.addView(row(LayoutInflater.from(getActivity()), list.optJSONObject(i)));
                    }
                } else {
                    ToastUtils.showToast(failure);
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable) {
                ToastUtils.showToast(failure);
            }
        });
    }

    /**
     * 综合检索 param，列出回应中 listName 这一类的全部结果
     */
    protected void search(String listName) {
        // Every search subclass shares the path /homepage/search and the key "param", and only
        // listName picks which result category to show.
        load("/homepage/search", "param", listName, "搜索失败");
    }

    protected abstract View row(LayoutInflater inflater, JSONObject item);

    /** 点击行打开详情页 */
    protected void open(View row, final Class<? extends Activity> detail, final String name, final String id) {
        // The id is captured when the row is built, and the click starts the detail activity with
        // it as a string extra under name.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), detail);
                intent.putExtra(name, id);
                startActivity(intent);
            }
        });
    }
}
