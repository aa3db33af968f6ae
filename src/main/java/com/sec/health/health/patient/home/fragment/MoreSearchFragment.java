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
 * 更多搜索结果：用param调用综合检索，列出key()这一类的全部结果
 */
public abstract class MoreSearchFragment extends Fragment {
    private static final String ARG_PARAM = "param";
    private LinearLayout results_container;

    static <T extends MoreSearchFragment> T withParam(T fragment, String param) {
        Bundle args = new Bundle();
        args.putString(ARG_PARAM, param);
        fragment.setArguments(args);
        return fragment;
    }

    /** 结果列表在返回json中的名字 */
    abstract String key();

    /** 一条结果的行视图 */
    abstract View row(LayoutInflater inflater, ViewGroup parent, JSONObject item);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more_search, container, false);
        results_container = (LinearLayout) view.findViewById(R.id.results_container);
        search();
        return view;
    }

    private void search() {
        RequestParams params = new RequestParams();
        params.add("oprId", MyPreference.getId());
        params.add("oprToken", MyPreference.getToken());
        params.add("param", getArguments().getString(ARG_PARAM));
        AsyncHttpUtils.post("/homepage/search", params, new AsyncHttpHandler() {
            @Override
            public void onSuccess(String code, String codeMsg, JSONObject jsonObject) {
                if ("00".equals(code)) {
                    JSONArray list = jsonObject.optJSONArray(key());
                    LayoutInflater inflater = LayoutInflater.from(results_container.getContext());
                    for (int i = 0; list != null && i < list.length(); i++) {
                        results_container.addView(row(inflater, results_container, list.optJSONObject(i)));
                    }
                } else {
                    ToastUtils.showToast("搜索失败");
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable) {
                ToastUtils.showToast("搜索失败");
                throwable.printStackTrace();
            }
        });
    }

    /** 点击行打开详情页 */
    void open(View row, final Class<? extends Activity> detail, final String name, final String id) {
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
