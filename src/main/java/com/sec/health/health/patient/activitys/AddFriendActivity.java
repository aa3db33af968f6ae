/*
 * Searches accounts by the typed text, posts it to /friend/search, and replaces accts with the
 * parsed acctInfoList. mAdapter then renders accts as rows. Tapping a row routes on acctType: "01"
 * opens DocInfoActivity with docId and docName, and any other value opens FriendsRequestActivity
 * with id and type "02". The adapter and the click handler both read the accts field directly, so
 * the list on screen and the list indexed by position are the same object.
 */
package com.sec.health.health.patient.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.sec.health.health.patient.R;
import com.sec.health.health.patient.base.BaseActivity;
import com.sec.health.health.patient.base.MyPreference;
import com.sec.health.health.patient.interfaces.AsyncHttpHandler;
import com.sec.health.health.patient.util.AsyncHttpUtils;
import com.sec.health.health.patient.util.GsonUtils;
import com.sec.health.health.patient.util.ToastUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 按手机号或姓名查找医生、病友：医生打开其资料（可加为好友），病友直接进入朋友验证
 */
public class AddFriendActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private EditText et_search;
    /**
     * Starts empty, so the adapter reports zero rows before the first search. Each successful
     * search replaces the whole list rather than appending to it.
     */
    private List<Acct> accts = new ArrayList<>();

    /**
     * Gson fills these fields by name from each acctInfoList entry. acctType "01" marks a doctor,
     * and every other value, including null, is treated as a patient in both the row label and the
     * click routing.
     */
    class Acct {
        public String acctId;
        public String acctName;
        public String acctHeadImgUrl;
        public String acctType;
        public String acctTypeOrHospital;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("添加朋友");
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_add_friend);
        et_search = (EditText) findViewById(R.id.et_search);
        findViewById(R.id.btn_search).setOnClickListener(this);
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The input is trimmed, so whitespace-only input counts as empty and no request is sent.
        String param = et_search.getText().toString().trim();
        if (param.length() == 0) {
            ToastUtils.showToast("请输入手机号或姓名");
            return;
        }
        RequestParams params = new RequestParams();
        // MyPreference returns "" for absent keys, so a logged-out user still sends both
        // parameters, with empty values.
        params.add("oprToken", MyPreference.getToken());
        params.add("oprId", MyPreference.getId());
        params.add("searchParam", param);
        AsyncHttpUtils.post("/friend/search", params, new AsyncHttpHandler() {
            @Override
            public void onSuccess(String code, String codeMsg, JSONObject jsonObject) {
                // Only code "00" counts as success. Any other code and any transport failure show
                // the same toast and leave the previous results on screen.
                if ("00".equals(code)) {
                    // The field is replaced before notifyDataSetChanged, so getCount and getView
                    // already see the new list when the adapter refreshes.
                    accts = GsonUtils.parseByName(jsonObject, "acctInfoList", new TypeToken<ArrayList<Acct>>() {
                    }.getType());
                    mAdapter.notifyDataSetChanged();
                    if (accts.isEmpty()) ToastUtils.showToast("没有找到该用户");
                } else {
                    ToastUtils.showToast("搜索失败");
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable) {
                ToastUtils.showToast("搜索失败");
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes accts directly, because the list has no header rows and getItemId
        // is simply the position.
        Acct acct = accts.get(position);
        Intent intent;
        // Doctors go to their profile page first. Everyone else goes straight to the friend
        // request page, marked with type "02".
        if ("01".equals(acct.acctType)) {
            intent = new Intent(this, DocInfoActivity.class);
            intent.putExtra("docId", acct.acctId);
            intent.putExtra("docName", acct.acctName);
        } else {
            intent = new Intent(this, FriendsRequestActivity.class);
            intent.putExtra("id", acct.acctId);
            intent.putExtra("type", "02");
        }
        startActivity(intent);
    }

    private BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return accts.size();
        }

        @Override
        public Object getItem(int position) {
            return accts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are. The portrait, name and type are all rebound
            // below, so nothing from the row's previous entry remains visible.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_friend_search, parent, false);
            }
            Acct acct = accts.get(position);
            // The default portrait shows while the image loads and stays if loading fails.
            Picasso.with(AddFriendActivity.this).load(acct.acctHeadImgUrl).placeholder(R.drawable.rc_default_portrait)
                    .error(R.drawable.rc_default_portrait).into((ImageView) convertView.findViewById(R.id.img));
            ((TextView) convertView.findViewById(R.id.name)).setText(acct.acctName);
            ((TextView) convertView.findViewById(R.id.type)).setText(("01".equals(acct.acctType) ? "[医生] " : "[病友] ") + acct.acctTypeOrHospital);
            return convertView;
        }
    };
}
