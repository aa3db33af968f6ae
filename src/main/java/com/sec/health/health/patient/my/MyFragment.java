/*
 * Profile tab fragment. It shows the stored name, a second preference value and a portrait, and
 * starts a different activity for each tapped row. The lifecycle order matters: onCreateView looks
 * up every view, onActivityCreated attaches this fragment as their click listener, and onResume
 * refills the text and image from MyPreference. A DIYMessage posted on the EventBus shows or hides
 * two indicator icons, and the handler ignores events while no view exists. The intent field is
 * shared by most click branches and holds the last intent built there.
 */
package com.sec.health.health.patient.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sec.health.health.patient.R;
import com.sec.health.health.patient.activitys.MyInfoActivity;
import com.sec.health.health.patient.activitys.MyQRcodeActivity;
import com.sec.health.health.patient.base.MyPreference;
import com.sec.health.health.patient.beans.DIYMessage;
import com.sec.health.health.patient.common.FunctionCode;
import com.sec.health.health.patient.my.activities.MyCollectionActivity;
import com.sec.health.health.patient.my.activities.MyFocusActivity;
import com.sec.health.health.patient.my.activities.MyRecoveryPlanActivity;
import com.sec.health.health.patient.my.activities.MyTopicActivity;
import com.sec.health.health.patient.my.activities.SettingsActivity;
import com.sec.health.health.patient.my.activities.VetListActivity;
import com.sec.health.health.patient.util.ImageUtils;
import com.sec.health.health.patient.util.Log;

import de.greenrobot.event.EventBus;

public class MyFragment extends Fragment implements View.OnClickListener{
    private static final String TAG = MyFragment.class.getSimpleName();
    /**
     * Reassigned by every onClick branch except ll_my_kf, which builds a local Intent instead and
     * leaves this field unchanged.
     */
    Intent intent;
    LinearLayout ll_my_info,settings,ll_my_kf,ll_my_focus,ll_my_collection,ll_my_topic,ll_my_plan,ll_my_codec;
    private TextView tv_name, tv_phone, text_title;
    private ImageView head_img, vet_indicator, recovery_indicator, attention_indicator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment lifetime and paired with unregister in onDestroy.
        // Events can therefore arrive while no view exists; onEventMainThread drops those.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_my, container, false);

        text_title = (TextView) view.findViewById(R.id.text_title);
        text_title.setText("我的");

        ll_my_info = (LinearLayout) view.findViewById(R.id.ll_my_info);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_phone = (TextView) view.findViewById(R.id.tv_phone);
        head_img = (ImageView) view.findViewById(R.id.head_img);

        ll_my_kf = (LinearLayout) view.findViewById(R.id.ll_my_kf);
        ll_my_focus = (LinearLayout) view.findViewById(R.id.ll_my_focus);
        ll_my_collection = (LinearLayout) view.findViewById(R.id.ll_my_collection);
        ll_my_topic = (LinearLayout) view.findViewById(R.id.ll_my_topic);
        ll_my_plan = (LinearLayout) view.findViewById(R.id.ll_my_plan);
        ll_my_codec = (LinearLayout) view.findViewById(R.id.ll_my_codec);
        settings = (LinearLayout) view.findViewById(R.id.settings);

        vet_indicator = (ImageView) view.findViewById(R.id.vet_indicator);
        recovery_indicator = (ImageView) view.findViewById(R.id.recovery_indicator);
        attention_indicator = (ImageView) view.findViewById(R.id.attention_indicator);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refilling on every resume, not once at creation, picks up preference values changed
        // while another screen was in front.
        loadData();
    }

    private void loadData(){
        tv_name.setText(MyPreference.getSickName());
        tv_phone.setText(MyPreference.getSickType());
        ImageUtils.loadPortrait(head_img,MyPreference.getSickQiniuKey(),68);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ll_my_kf.setOnClickListener(this);
        ll_my_focus.setOnClickListener(this);
        ll_my_info.setOnClickListener(this);
        ll_my_plan.setOnClickListener(this);
        ll_my_collection.setOnClickListener(this);
        ll_my_topic.setOnClickListener(this);
        ll_my_codec.setOnClickListener(this);
        settings.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        // Each known row id starts exactly one activity; taps on any other view fall through to
        // default and do nothing.
        switch (v.getId()) {
            case R.id.settings:
                intent = new Intent(getActivity(),SettingsActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_my_info:
                intent = new Intent(getActivity(),MyInfoActivity.class);
                // Only this launch carries an extra, under the key "action" with the value
                // "myDetail".
                intent.putExtra("action","myDetail");
                startActivity(intent);
                break;
            case R.id.ll_my_codec:
                intent = new Intent(getActivity(), MyQRcodeActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_my_kf:
                Intent i = new Intent(getActivity(), VetListActivity.class);
                startActivity(i);
                break;
            case R.id.ll_my_plan:
                intent = new Intent(getActivity(), MyRecoveryPlanActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_my_collection:
                intent = new Intent(getActivity(), MyCollectionActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_my_focus:
                intent = new Intent(getActivity(), MyFocusActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_my_topic:
                intent = new Intent(getActivity(), MyTopicActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * greenrobot EventBus calls methods named onEventMainThread on the main thread, so the
     * indicator views can be changed directly here.
     */
    public void onEventMainThread(DIYMessage event) {
        Log.d(TAG, "function_code=" + event.functionCode);
        // Events that arrive before onCreateView or after the view is torn down stop here, so no
        // indicator field is used while it is null or detached.
        if (getView() == null) return;
        if (FunctionCode.NEW_VET.equals(event.functionCode)) {
            Log.d(TAG, "functionNum=" + event.functionNum);
            // Only the exact string "0" hides the icon; any other value, including null, shows it.
            // For example, "3" makes it VISIBLE, and so does a missing count, because
            // "0".equals(null) is false.
            if("0".equals(event.functionNum)){
                vet_indicator.setVisibility(View.GONE);
            }else{
                vet_indicator.setVisibility(View.VISIBLE);
            }
        } else if (FunctionCode.NEW_RECOVERY.equals(event.functionCode)) {
            Log.d(TAG, "function_code=" + event.functionCode);
            if("0".equals(event.functionNum)){
                recovery_indicator.setVisibility(View.GONE);
            }else{
                recovery_indicator.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy stops any further event from reaching this fragment
        // once it is being destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
