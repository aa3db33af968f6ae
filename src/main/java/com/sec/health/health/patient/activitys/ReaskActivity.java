/*
 * Conversation screen for the follow-up messages on one record, identified by the "id" extra, with
 * both sides' names, portraits and the doctor id also taken from the launching Intent. initView
 * builds a RecyclerView whose ReaskAdapter reads the shared appendList field.
 * listAppendQuestionMsgs replaces that field from the server and tells the adapter to redraw. The
 * list is fetched on every onResume and on pull-to-refresh, so a message added through
 * AddReaskActivity shows up once the user comes back. Each message is drawn on the left or the
 * right depending on its oprType.
 */
package com.sec.health.health.patient.activitys;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.sec.health.health.patient.R;
import com.sec.health.health.patient.base.BaseActivity;
import com.sec.health.health.patient.base.MyPreference;
import com.sec.health.health.patient.beans.AppendItem;
import com.sec.health.health.patient.interfaces.AsyncHttpHandler;
import com.sec.health.health.patient.util.AsyncHttpUtils;
import com.sec.health.health.patient.util.GsonUtils;
import com.sec.health.health.patient.util.ImageUtils;
import com.sec.health.health.patient.util.Log;

import java.util.ArrayList;

import org.json.JSONObject;

public class ReaskActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = ReaskActivity.class.getSimpleName();
    private RecyclerView rv_reask;// 追问列表
    private SwipeRefreshLayout swipe_refresh_layout;
    private Button btn_reask;
    private String id;
    private String docName;
    private String patName;
    private String docImg;
    private String patImg;
    private String docId;
    private ReaskAdapter mAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the title is set here; the layout, list and listeners are built in initView.
        title.setText("追问");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first show and again after returning from any screen started here, such as
        // AddReaskActivity, so the list is always fetched anew rather than kept.
        listAppendQuestionMsgs();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds one item, with group, id and order all 10, whose action view is a plain TextView,
        // so it would appear as text in the action bar instead of an icon.
        MenuItem menuItem = menu.add(10,10,10,"");
        TextView tv = new TextView(this);
        tv.setText("提交");
        tv.setTextColor(getResources().getColor(R.color.textTitleColor));
        menuItem.setActionView(tv);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return false;
    }

    @Override
    public void initView() {
        // All extras are read before the layout is set. A missing one stays null, and id is sent
        // as it is in the list request.
        id = getIntent().getStringExtra("id");
        docName = getIntent().getStringExtra("docName");
        patName = getIntent().getStringExtra("patName");
        docImg = getIntent().getStringExtra("docImg");
        patImg = getIntent().getStringExtra("patImg");
        docId = getIntent().getStringExtra("docId");
        setContentView(R.layout.activity_reask);
        rv_reask = (RecyclerView) findViewById(R.id.rv_reask);
        swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        btn_reask = (Button) findViewById(R.id.btn_reask);
        rv_reask.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ReaskAdapter();
        rv_reask.setAdapter(mAdapter);
        swipe_refresh_layout.setOnRefreshListener(this);
        // Only btn_reask is routed to onClick, which opens AddReaskActivity with the same id.
        btn_reask.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btn_reask:
                Intent intent = new Intent(ReaskActivity.this, AddReaskActivity.class);
                intent.putExtra("id", id);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onRefresh() {
        listAppendQuestionMsgs();
    }

    /**
     * Each successful fetch replaces this list as a whole instead of appending to it. The adapter
     * always reads this field, so it sees the new list after notifyDataSetChanged.
     */
    private ArrayList<AppendItem> appendList = new ArrayList<>();
    private void listAppendQuestionMsgs() {
        RequestParams params = new RequestParams();
        params.add("vetId", id);
        params.add("oprToken", MyPreference.getToken());
        // id goes out under the key "vetId", together with the stored login token.
        AsyncHttpUtils.post("/vet/listAppendQuestionMsgs", params, new AsyncHttpHandler() {
            @Override
            public void onSuccess(String code, String codeMsg, JSONObject jsonObject) {
                // Both callbacks stop the spinner, so a pull-to-refresh always ends, whether the
                // request succeeds, returns an error code or fails.
                swipe_refresh_layout.setRefreshing(false);
                Log.d(TAG, "listAppendQuestionMsgs():::response="+jsonObject);
                // Only "00" updates the list. Any other code leaves the old messages on screen and
                // is only logged.
                if ("00".equals(code)) {
                    appendList = GsonUtils.parseByName(jsonObject, "msgs", new TypeToken<ArrayList<AppendItem>>() {
                    }.getType());
                    mAdapter.notifyDataSetChanged();
                } else {
                    Log.e(TAG, "listAppendQuestionMsgs()::::code=" + code);
                    Log.e(TAG, "listAppendQuestionMsgs()::::codeMsg=" + codeMsg);
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable) {
                swipe_refresh_layout.setRefreshing(false);
                Log.e(TAG, "listAppendQuestionMsgs()::::statusCode=" + statusCode);
                throwable.printStackTrace();
            }
        });
    }

    class ReaskAdapter extends RecyclerView.Adapter<ReaskViewHolder> {

        @Override
        public ReaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Log.d(TAG, "onCreateViewHolder():::");
            // Inflated without a parent, so the root gets no layout params from the XML. Setting a
            // MATCH_PARENT width here keeps the rows full width.
            View view = getLayoutInflater().inflate(R.layout.item_reask, null);
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            return new ReaskViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ReaskViewHolder holder, int position) {
            final AppendItem item = appendList.get(position);
            // An oprType of "02" draws the row on the left with the patient's name and portrait
            // from the Intent. Any other value draws it on the right with docName and the item's
            // own head image. Rows are recycled, so each branch sets both halves and its image
            // view to visible or gone; otherwise a previous row's state would show through.
            if ("02".equals(item.oprType)) {
                holder.layout_left.setVisibility(View.VISIBLE);
                holder.layout_right.setVisibility(View.GONE);
                ImageUtils.loadPortraitByGlide(holder.portrait_left, patImg);
                holder.name_left.setText(patName);
                holder.content_left.setText(item.msg);
                holder.reask_time_left.setText(item.sendTime);
                Log.d(TAG, "thumbImageUrlSmall="+item.thumbImageUrlSmall);
                // The left side decides on thumbImageUrlSmall but loads the thumbnail from
                // imageQiniuKey, and a tap opens PictureActivity with the full imageUrl.
                if (!TextUtils.isEmpty(item.thumbImageUrlSmall)) {
                    holder.img_left.setVisibility(View.VISIBLE);
                    Log.d(TAG, "thumb="+item.thumbImageUrlSmall);
                    ImageUtils.loadThumbnail(holder.img_left, item.imageQiniuKey);
                    holder.img_left.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(ReaskActivity.this, PictureActivity.class);
                            intent.putExtra("url", item.imageUrl);
                            startActivity(intent);
                        }
                    });
                } else {
                    Log.d(TAG, "gone="+item.thumbImageUrlSmall);
                    holder.img_left.setVisibility(View.GONE);
                }
            } else {
                holder.layout_right.setVisibility(View.VISIBLE);
                holder.layout_left.setVisibility(View.GONE);
                ImageUtils.loadPortraitByGlide(holder.portrait_right, item.oprThumbHeadImgUrl);
                holder.name_right.setText(docName);
                holder.content_right.setText(item.msg);
                holder.reask_time_right.setText(item.sendTime);
                // Here the check is on imageUrl, while the thumbnail and tap target use the same
                // fields as on the left.
                if (!TextUtils.isEmpty(item.imageUrl)) {
                    holder.img_right.setVisibility(View.VISIBLE);
                ImageUtils.loadThumbnail(holder.img_right, item.imageQiniuKey);
                    holder.img_right.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(ReaskActivity.this, PictureActivity.class);
                            intent.putExtra("url", item.imageUrl);
                            startActivity(intent);
                        }
                    });
                } else {
                    holder.img_right.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public int getItemCount() {
            return appendList.size();
        }
    }

    /**
     * Holds both the left and right halves of one row, so a single layout serves either side.
     */
    class ReaskViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout layout_left;
        public LinearLayout layout_right;
        public ImageView portrait_left;
        public ImageView portrait_right;
        public TextView name_left;
        public TextView name_right;
        public TextView content_left;
        public TextView content_right;
        public ImageView img_left;
        public ImageView img_right;
        public TextView reask_time_left;
        public TextView reask_time_right;

        public ReaskViewHolder(View itemView) {
            super(itemView);
            layout_left = (LinearLayout) itemView.findViewById(R.id.layout_left);
            layout_right = (LinearLayout) itemView.findViewById(R.id.layout_right);
            portrait_left = (ImageView) itemView.findViewById(R.id.portrait_left);
            portrait_right = (ImageView) itemView.findViewById(R.id.portrait_right);
            name_left = (TextView) itemView.findViewById(R.id.name_left);
            name_right = (TextView) itemView.findViewById(R.id.name_right);
            content_left = (TextView) itemView.findViewById(R.id.content_left);
            content_right = (TextView) itemView.findViewById(R.id.content_right);
            img_left = (ImageView) itemView.findViewById(R.id.img_left);
            img_right = (ImageView) itemView.findViewById(R.id.img_right);
            reask_time_left = (TextView) itemView.findViewById(R.id.reask_time_left);
            reask_time_right = (TextView) itemView.findViewById(R.id.reask_time_right);
        }
    }

    /**
     * The positive button opens StartConsultActivity for docId and closes this screen, the
     * negative one only dismisses the dialog, and any other button does nothing.
     */
    private DialogInterface.OnClickListener mDialogOnClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // 发起对话
                    Intent intent = new Intent(ReaskActivity.this, StartConsultActivity.class);
                    intent.putExtra("doctorId", docId);
                    startActivity(intent);
                    finish();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };
}
