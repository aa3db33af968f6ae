/*
 * Tag picker that shows every tag from the server as wrapping labels the user can toggle, and
 * tracks the chosen tag ids. onCreate fixes one of two modes: if the caller passes a "tags" list,
 * the picker edits it and hands it back as the activity result; otherwise it loads the user's own
 * selection from the local file my_tags.dat and saves it there later. Each onResume fetches the
 * full tag list, then loadLabels rebuilds the labels, styling those whose id is in selectedTags.
 * Label taps toggle ids in selectedTags, and the done button ends the screen by returning or
 * saving that list.
 */
package com.sec.health.health.patient.topic.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.sec.health.health.patient.R;
import com.sec.health.health.patient.base.BaseActivity;
import com.sec.health.health.patient.beans.Tag;
import com.sec.health.health.patient.customview.WordWrapView;
import com.sec.health.health.patient.interfaces.AsyncHttpHandler;
import com.sec.health.health.patient.util.AsyncHttpUtils;
import com.sec.health.health.patient.util.GsonUtils;
import com.sec.health.health.patient.util.Log;
import com.sec.health.health.patient.util.ObjectAndFileUtil;
import com.sec.health.health.patient.util.ToastUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 选择标签
 */
public class PickTagActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = PickTagActivity.class.getSimpleName();
    private WordWrapView label_container;
    private TextView action_right_txt;
    //所有小标签
    private ArrayList<Tag> littleTag;
    /**
     * Chosen tag ids, shared by loadLabels, the label listeners and onClick; taps change it
     * directly, so choices survive label rebuilds.
     */
    private ArrayList<String> selectedTags = new ArrayList<>();
    /**
     * True when the caller supplied a list, so onClick returns a result instead of saving to the
     * file.
     */
    private boolean mNeedReturn = false; //是否需要返回数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> tags = getIntent().getStringArrayListExtra("tags");
        if (tags != null) {
            selectedTags = tags;
            // Any supplied list, even an empty one, selects result mode; only a missing extra
            // falls back to the saved file.
            mNeedReturn = true;
        } else {
            selectedTags = (ArrayList<String>) ObjectAndFileUtil.file2Object("my_tags.dat");
            // A null from the file is replaced by an empty list, so the contains and add calls
            // later never run on null.
            selectedTags = selectedTags == null ? new ArrayList<String>() : selectedTags;
        }
        title.setText("选择标签");
        action_right_txt = (TextView) findViewById(R.id.action_right_txt);
        action_right_txt.setText("完成");
        action_right_txt.setVisibility(View.VISIBLE);
        action_right_txt.setOnClickListener(this);
        label_container = (WordWrapView) findViewById(R.id.label_container);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching on every resume keeps the labels current; selectedTags is not reset, so
        // earlier choices are kept.
        queryAllTag();
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_selecet_label);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }

    /**
     * 加载所有标签
     */
    private void queryAllTag() {
        AsyncHttpUtils.post("/tag/queryTagInfoList", new RequestParams(), new AsyncHttpHandler() {
            @Override
            public void onSuccess(String code, String codeMsg, JSONObject jsonObject) {
                Log.d(TAG, "queryTagInfoList():::onSuccess():jsonObject=" + jsonObject);
                if ("00".equals(code)) {
                    // Replaces the previous list with the "tagInfoList" array parsed from the
                    // response before the labels are rebuilt.
                    littleTag = GsonUtils.parseByName(jsonObject, "tagInfoList", new TypeToken<ArrayList<Tag>>() {
                    }.getType());
                    loadLabels();
                } else {
                    ToastUtils.showToast("加载标签失败");
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable error) {
                ToastUtils.showToast("加载标签失败");
                Log.e(TAG, "queryAllTag():::onFailure():statusCode=" + statusCode);
                error.printStackTrace();
            }
        }, true);
    }

    /**
     * 显示所有标签, 已选的标签显示为选中样式
     */
    private void loadLabels() {
        // Clearing first stops repeated fetches, one per onResume, from stacking duplicate labels.
        label_container.removeAllViews();
        for (int i = 0; i < littleTag.size(); i++) {
            Tag tag = littleTag.get(i);
            //若已经选择此标签，则变其样式
            TextView label;
            // Chosen tags get the filled layout with white text and the others the outlined layout
            // with green text; later taps swap only the background drawable and text color,
            // without inflating the label again.
            if (selectedTags.contains(tag.tagId)) {
                label = (TextView) getLayoutInflater().inflate(R.layout.item_label_green, null);
                label.setTextColor(getResources().getColor(R.color.white));
            } else {
                label = (TextView) getLayoutInflater().inflate(R.layout.item_label_green_stroke, null);
                label.setTextColor(getResources().getColor(R.color.primary_green));
            }
            label.setText(tag.tagName);
            // The click listener reads the tag id from here to decide which id to toggle.
            label.setTag(tag.tagId);
            //添加点击事件
            label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //已经选定, 则取消
                    if (selectedTags.contains(v.getTag())) {
                        ((TextView) v).setBackgroundResource(R.drawable.bg_green_stroke);
                        // remove(Object) drops the matching id from the shared list.
                        selectedTags.remove(v.getTag());
                        ((TextView) v).setTextColor(getResources().getColor(R.color.primary_green));
                    }
                    //未选定, 则选定
                    else {
                        ((TextView) v).setBackgroundResource(R.drawable.bg_green_with_round_corner);
                        // An id is added only when it is absent, so tapping never puts duplicates
                        // in selectedTags.
                        selectedTags.add((String) v.getTag());
                        ((TextView) v).setTextColor(getResources().getColor(R.color.white));
                    }
                }
            });
            label_container.addView(label);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_right_txt:
                //需要返回数据
                if (mNeedReturn) {
                    Intent intent = new Intent();
                    // Returns the list under "tags", the same key the caller used to pass its
                    // selection in.
                    intent.putStringArrayListExtra("tags", selectedTags);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    //保存数据
                    ObjectAndFileUtil.object2File(selectedTags, "my_tags.dat");
                    finish();
                }
                break;
        }
    }
}
