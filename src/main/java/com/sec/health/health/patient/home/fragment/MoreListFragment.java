package com.sec.health.health.patient.home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.sec.health.health.patient.R;
import com.sec.health.health.patient.base.MyPreference;
import com.sec.health.health.patient.interfaces.AsyncHttpHandler;
import com.sec.health.health.patient.topic.activities.TopicDetailActivity;
import com.sec.health.health.patient.util.AsyncHttpUtils;
import com.sec.health.health.patient.util.ImageUtils;
import com.sec.health.health.patient.util.ToastUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 医生/病友详情页"更多"列表的共同部分：按 param 向服务器取一个列表，逐行加入页面
 */
public abstract class MoreListFragment extends Fragment {

    protected LinearLayout list_container;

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
        load();
        return view;
    }

    protected abstract void load();

    /**
     * 以 key=param 请求 path，把回应中 listName 数组的每一项交给 row 生成一行
     */
    protected void load(String path, String key, final String listName) {
        RequestParams params = new RequestParams();
        params.add(key, getArguments().getString("param"));
        params.add("oprId", MyPreference.getId());
        params.add("oprToken", MyPreference.getToken());
        AsyncHttpUtils.post(path, params, new AsyncHttpHandler() {
            @Override
            public void onSuccess(String code, String codeMsg, JSONObject jsonObject) {
                if ("00".equals(code)) {
                    JSONArray list = jsonObject.optJSONArray(listName);
                    for (int i = 0; list != null && i < list.length(); i++) {
                        list_container.addView(row(LayoutInflater.from(getActivity()), list.optJSONObject(i)));
                    }
                } else {
                    ToastUtils.showToast("加载失败");
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable) {
                ToastUtils.showToast("加载失败");
            }
        });
    }

    protected abstract View row(LayoutInflater inflater, JSONObject item);

    /**
     * 话题行（标题、摘要、时间、缩略图），点击打开话题详情
     */
    protected View topicRow(LayoutInflater inflater, int layout, final JSONObject topic) {
        View item = inflater.inflate(layout, list_container, false);
        ((TextView) item.findViewById(R.id.title)).setText(topic.optString("tpTitle"));
        ((TextView) item.findViewById(R.id.content)).setText(topic.optString("tpContentFragment"));
        ((TextView) item.findViewById(R.id.ctime)).setText(topic.optString("tpTime"));
        ImageView img = (ImageView) item.findViewById(R.id.img);
        if (!TextUtils.isEmpty(topic.optString("tpImgQiniuKey"))) {
            ImageUtils.loadThumbnail(img, topic.optString("tpImgQiniuKey"));
        } else {
            img.setVisibility(View.GONE);
        }
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TopicDetailActivity.class);
                intent.putExtra("topicId", topic.optString("tpId"));
                startActivity(intent);
            }
        });
        return item;
    }
}
