/*
 * Lists the user's recovery plans. initView binds the container and empty view, onCreate clears
 * the new-plan badge, and every onResume posts to /recovery/listRecovery and rebuilds the rows.
 * Each row shows title, doctor, duration and reminder time and opens RecoveryDetailActivity with
 * that plan's recoveryId.
 */
package com.sec.health.health.patient.my.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.sec.health.health.patient.R;
import com.sec.health.health.patient.base.BaseActivity;
import com.sec.health.health.patient.base.MyPreference;
import com.sec.health.health.patient.common.CommonAPI;
import com.sec.health.health.patient.common.FunctionCode;
import com.sec.health.health.patient.interfaces.AsyncHttpHandler;
import com.sec.health.health.patient.my.beans.RecoveryPlan;
import com.sec.health.health.patient.util.AsyncHttpUtils;
import com.sec.health.health.patient.util.GsonUtils;
import com.sec.health.health.patient.util.ToastUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 我的康复计划列表，点击进入康复详情
 */
public class MyRecoveryPlanActivity extends BaseActivity {

    /**
     * Holds one row per plan and is cleared before each rebuild.
     */
    private LinearLayout plan_container;
    /**
     * Placeholder shown only after a successful load returns no plans.
     */
    private View empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("康复计划");
        // The unread marker for new plans is cleared once, when the screen is created, not on each
        // resume.
        CommonAPI.deleteMessageTotal(FunctionCode.NEW_RECOVERY);//删除新康复计划的标记
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_my_recovery_plan);
        // Both views are looked up right after setContentView, and listRecovery relies on them
        // being set.
        plan_container = (LinearLayout) findViewById(R.id.plan_container);
        empty = findViewById(R.id.empty);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从详情返回时刷新，已删除的计划随之消失
        listRecovery();
    }

    private void listRecovery() {
        RequestParams params = new RequestParams();
        params.add("oprId", MyPreference.getId());
        params.add("oprToken", MyPreference.getToken());
        AsyncHttpUtils.post("/recovery/listRecovery", params, new AsyncHttpHandler() {
            @Override
            public void onSuccess(String code, String codeMsg, JSONObject jsonObject) {
                // The list is parsed before the code is checked. A null list counts as failure
                // even when the code is 00.
                ArrayList<RecoveryPlan> plans = GsonUtils.parseByName(jsonObject, "recoveryList", new TypeToken<ArrayList<RecoveryPlan>>() {
                }.getType());
                if ("00".equals(code) && plans != null) {
                    // Clearing first keeps rows from doubling on each resume.
                    plan_container.removeAllViews();
                    for (RecoveryPlan plan : plans) {
                        plan_container.addView(row(plan));
                    }
                    // On failure this line is skipped, so the previous rows and empty state stay
                    // as they were.
                    empty.setVisibility(plans.isEmpty() ? View.VISIBLE : View.GONE);
                } else {
                    ToastUtils.showToast("加载失败");
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable) {
                ToastUtils.showToast("加载失败");
                throwable.printStackTrace();
            }
        });
    }

    private View row(final RecoveryPlan plan) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_recovery_plan, plan_container, false);
        ((TextView) view.findViewById(R.id.plan_title)).setText(plan.title);
        ((TextView) view.findViewById(R.id.doc_name)).setText(plan.doctorName);
        ((TextView) view.findViewById(R.id.interval)).setText(plan.recoveryDuration);
        ((TextView) view.findViewById(R.id.time)).setText(plan.remindTime);
        // The plan is captured as final, so each row opens its own plan.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyRecoveryPlanActivity.this, RecoveryDetailActivity.class);
                intent.putExtra("recoveryId", plan.recoveryId);
                startActivity(intent);
            }
        });
        return view;
    }
}
