/*
 * Shows the patient's default doctors as pages of a ViewPager, with one extra page at the end for
 * adding doctors, and lists the consultation records for the doctor on the current page.
 * listDefaultDoctors loads the doctors and rebuilds the pager. listVet loads the records for one
 * page index into vets, which mAdapter displays. Doctor ids picked under request 1001 wait in
 * docIds until the next onResume, which posts them to the server and then reloads the doctors. A
 * consultation submitted under request 1002 waits in mVetDetail and is shown first in its doctor's
 * list until a StartVetResultReceiver broadcast triggers a fresh load.
 */
package com.sec.health.health.patient.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.sec.health.health.patient.R;
import com.sec.health.health.patient.activitys.ConsultDetailActivity;
import com.sec.health.health.patient.activitys.PickMyDoctorActivity;
import com.sec.health.health.patient.activitys.StartConsultActivity;
import com.sec.health.health.patient.base.MyPreference;
import com.sec.health.health.patient.beans.DefaultDoc;
import com.sec.health.health.patient.beans.Vet;
import com.sec.health.health.patient.beans.VetDetail;
import com.sec.health.health.patient.interfaces.AsyncHttpHandler;
import com.sec.health.health.patient.interfaces.Listener;
import com.sec.health.health.patient.util.AsyncHttpUtils;
import com.sec.health.health.patient.util.GsonUtils;
import com.sec.health.health.patient.util.Log;
import com.sec.health.health.patient.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class KfFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = KfFragment.class.getSimpleName();
    private SwipeRefreshLayout swipe_refresh_layout;
    private ListView listView;//问诊记录
    private FragmentPagerAdapter pagerAdapter;
    /**
     * Replaced as a whole on each successful load. Its size is also the pager index of the
     * trailing add page: with 2 doctors the pages are 0, 1 and 2, and page 2 is the add page.
     */
    private List<DefaultDoc> defaultDoctors = new ArrayList<>();//默认问诊医生列表

    private View no_content;
    private ViewPager pager;
    /**
     * listVet assigns a new list to this field, so mAdapter and the click handler read the field
     * each time instead of keeping a reference to an old list.
     */
    private List<Vet> vets = new ArrayList<>();
    private TextView add_now;
    /**
     * Counter used by MyAdapter.getItemId. It starts at 10 and goes up by one on every call.
     */
    private long currentId = 10;
    private View empty_view;
    /**
     * Set only by a 1001 result in onActivityResult. The next onResume uses it and resets it to
     * null, so each picker result is sent at most once.
     */
    private ArrayList<String> docIds;
    /**
     * Comma-joined form of docIds that changeDefaultDoctors sends as the doctorIds parameter.
     */
    private String doctorIds;
    private ImageButton ib_start_consult;
    /**
     * Consultation just submitted under request 1002. listVet puts it first in the matching
     * doctor's list until StartVetResultReceiver clears it.
     */
    private VetDetail mVetDetail;
    private ImageView iv_add_doctor;
    private View add_doctor_prompt;
    /**
     * Makes onResume load the doctor list only on its first run. Later runs reload only the
     * current page's records.
     */
    private boolean isFirst = true;
    private TextView add_doctor;

    StartVetResultReceiver receiver;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_kf2, container, false);
        swipe_refresh_layout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        listView = (ListView) view.findViewById(R.id.listview);
        add_now = (TextView) view.findViewById(R.id.add_now);
        // OR-ing in UNDERLINE_TEXT_FLAG underlines the link text and keeps the paint flags that
        // are already set.
        add_now.setPaintFlags(add_now.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        add_now.setOnClickListener(this);
        no_content = view.findViewById(R.id.no_content);
        //设置空视图
        empty_view = view.findViewById(R.id.empty_view);
        add_doctor_prompt=view.findViewById(R.id.add_doctor_prompt);
        iv_add_doctor=(ImageView)view.findViewById(R.id.iv_add_doctor);
        iv_add_doctor.setOnClickListener(this);
        swipe_refresh_layout.setOnRefreshListener(this);
        swipe_refresh_layout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // mAdapter is a field initializer, so it already exists before onCreateView runs and is
        // never null here.
        listView.setAdapter(mAdapter);
        pager = (ViewPager) view.findViewById(R.id.pager);
        //开始问资询按钮
        ib_start_consult = (ImageButton) view.findViewById(R.id.ib_start_consult);

        // The receiver is registered for each created view and unregistered in onDestroyView, so
        // registrations stay paired with the view's lifetime.
        receiver = new StartVetResultReceiver();
        IntentFilter filter = new IntentFilter(StartVetResultReceiver.ACTION);
        getActivity().registerReceiver(receiver, filter);

        return view;
    }

    /**
     * Swipe-to-refresh reloads records only on a doctor page. On the add page there is nothing to
     * load, so the spinner is stopped at once.
     */
    @Override
    public void onRefresh() {
        if (pager.getCurrentItem() < defaultDoctors.size()) listVet(pager.getCurrentItem());
        else swipe_refresh_layout.setRefreshing(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the current page's records when the user returns. It skips the first resume,
        // which loads everything below, and a pending picker result, whose change reloads
        // everything anyway. It also skips the add page and the case with no doctors.
        if (!isFirst
                && docIds == null
                && defaultDoctors.size() > 0
                && defaultDoctors.size() != pager.getCurrentItem()) {
            listVet(pager.getCurrentItem());
        }

        // First resume only: the flag is cleared before the request so later resumes never reload
        // the whole doctor list here.
        if (docIds == null && isFirst) {
            isFirst = false;
            listDefaultDoctors();
        }
        // Joins the picked ids with commas and drops the trailing one. ["a","b"] becomes "a,b,"
        // and then "a,b". An empty list leaves "", which the length check keeps as "".
        if (docIds != null) {
            doctorIds = "";
            for (String id : docIds) {
                doctorIds += id + ",";
            }
            doctorIds = doctorIds.length() == 0 ? "" : doctorIds.substring(0, doctorIds.length() - 1);
            //修改接口
            changeDefaultDoctors();
        }
        // Reset on every resume so a picker result is applied only on the resume right after it
        // arrives.
        docIds = null;
    }

    /**
     * Sends the comma-joined doctorIds with the token and patient id. On code "00" it reloads the
     * doctor list so the pager shows the new set. Any other code, or a transport failure, only
     * shows a toast and logs.
     */
    private void changeDefaultDoctors() {
        RequestParams params = new RequestParams();
        params.add("oprToken", MyPreference.getToken());
        params.add("sickId", MyPreference.getId());
        params.add("sickId", MyPreference.getId());
        params.add("doctorIds", doctorIds);
        AsyncHttpUtils.post("/doctor/changeDefaultDoctors", params, new AsyncHttpHandler() {
            @Override
            public void onSuccess(String code, String codeMsg, JSONObject response) {
                if ("00".equals(code)) {
                    ToastUtils.showToast("修改成功");
                    listDefaultDoctors();
                } else {
                    ToastUtils.showToast("修改失败");
                    Log.e(TAG, "changeDefaultDoctors():::code=" + code);
                    Log.e(TAG, "changeDefaultDoctors():::codeMsg=" + codeMsg);
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable) {
                throwable.printStackTrace();
                ToastUtils.showToast("修改失败");
                Log.e(TAG, "changeDefaultDoctors():::statusCode=" + statusCode);
            }
        });
    }

    /**
     * Collects the doctorId of each current default doctor in pager order. The list goes to the
     * picker as the "ids" extra.
     */
    private ArrayList<String> getIds() {
        ArrayList<String> ids = new ArrayList<>();
        for (int i = 0; i < defaultDoctors.size(); i++) {
            ids.add(defaultDoctors.get(i).doctorId);
        }
        return ids;
    }

    /**
     * All four view ids open the doctor picker with request 1001. The request is started on the
     * activity, not the fragment, so the result reaches this fragment's onActivityResult only if
     * the host activity passes it on.
     */
    @Override
    public void onClick(View v) {
        Activity context = getActivity();
        if (context != null) {
            switch (v.getId()) {
                case R.id.add_now://  修改问诊医生
                case R.id.tv_change:
                case R.id.default_doctor_add:
                case R.id.iv_add_doctor:
                    //edit，到查找医生的页面
                    Intent intent = new Intent(getActivity(), PickMyDoctorActivity.class);
                    intent.putStringArrayListExtra("ids", getIds());
                    context.startActivityForResult(intent, 1001);
                    break;
            }
        }
    }

    /**
     * Given to each page fragment through setListener. Its edit action starts the picker the same
     * way onClick does.
     */
    Listener listener = new Listener() {
        @Override
        public void onEditClick() {
            Intent intent = new Intent(getActivity(), PickMyDoctorActivity.class);
            intent.putStringArrayListExtra("ids", getIds());
            getActivity().startActivityForResult(intent, 1001);
        }
    };
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Checks pager.getCurrentItem() against the add-page index instead of using position.
            // On the add page it hides the list and the start button and shows the prompt. On a
            // doctor page it restores them and loads that doctor's records.
            if (pager.getCurrentItem() == defaultDoctors.size()) {
                add_doctor_prompt.setVisibility(View.VISIBLE);
                ib_start_consult.setVisibility(View.INVISIBLE);
                swipe_refresh_layout.setVisibility(View.GONE);
            } else {
                add_doctor_prompt.setVisibility(View.GONE);
                ib_start_consult.setVisibility(View.VISIBLE);
                no_content.setVisibility(View.GONE);
                listVet(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only stores the results here. For 1001 the ids take effect in onResume, which Android
        // calls after onActivityResult when returning to a resumed screen.
        switch (requestCode) {
            case 1001://PickMyDoctorActivity
                if (data != null) {
                    docIds = data.getStringArrayListExtra("docIds");
                    Log.d(TAG, "docIds.size()=" + docIds.size());
                }
                break;
            case 1002://开始咨询。在这个页面，如果成功的提交了，就会返回回来
                if (data != null) {
                    // Kept until StartVetResultReceiver sees the result broadcast. Until then
                    // listVet shows it first in its doctor's list.
                    mVetDetail = (VetDetail) data.getSerializableExtra("vetDetail");
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 获取默认问诊的医生
     */
    private void listDefaultDoctors() {
        //重置原来的显示
        vets.clear();
        // Empties both adapters before the request so old records and pages are not shown while
        // the new list loads.
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
        defaultDoctors.clear();
        if (pagerAdapter != null)
            pagerAdapter.notifyDataSetChanged();
        RequestParams params = new RequestParams();
        params.add("oprToken", MyPreference.getToken());
        params.add("sickId", MyPreference.getId());
        AsyncHttpUtils.post("/doctor/listDefaultDoctors", params, new AsyncHttpHandler() {
            @Override
            public void onSuccess(String code, String codeMsg, JSONObject response) {
                Log.d(TAG, "listDefaultDoctors():::reponse = " + response);
                if ("00".equals(code)) {
                    // Creates a new MyAdapter and sets it on the pager instead of notifying the
                    // old one, so the page count and fragments follow the new list. The pager then
                    // goes back to page 0.
                    defaultDoctors = GsonUtils.parseByName(response, "defaultDoctors", new TypeToken<ArrayList<DefaultDoc>>() {
                    }.getType());
                    pagerAdapter = new MyAdapter(getChildFragmentManager());
                    pager.setAdapter(pagerAdapter);
                    pager.setCurrentItem(0);
                    // With no doctors the pager holds only the add page, so the list and start
                    // button are hidden and no_content is shown. Otherwise records for page 0 are
                    // loaded.
                    if (defaultDoctors.size() > 0) {
                        listVet(0);
                        swipe_refresh_layout.setVisibility(View.VISIBLE);
                        ib_start_consult.setVisibility(View.VISIBLE);
                        no_content.setVisibility(View.GONE);
                    } else {
                        swipe_refresh_layout.setVisibility(View.GONE);
                        ib_start_consult.setVisibility(View.GONE);
                        no_content.setVisibility(View.VISIBLE);
                    }
                } else {
                    ToastUtils.showToast("加载默认诊疗师失败");
                    Log.e(TAG, "listDefaultDoctors():::code=" + code);
                    Log.e(TAG, "listDefaultDoctors():::codeMsg=" + codeMsg);
                }
            }

            @Override
            public void onFailure(int stausCode, Throwable throwable) {
                // A transport failure is only logged here, with no toast, and the cleared views
                // stay empty.
                Log.e(TAG, "listDefaultDoctors():::statusCode=" + stausCode);
                throwable.printStackTrace();
            }
        });
    }

    /**
     * 获取问诊记录
     */
    private void listVet(int position) {
        // Empties the list and refreshes the view at once, so the previous doctor's records
        // disappear while the request is in flight.
        if (vets != null)
            vets.clear();
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
        RequestParams params = new RequestParams();
        params.add("title", "");
        params.add("oprToken", MyPreference.getToken());
        params.add("sickId", MyPreference.getId());
        // position must be a doctor page index below defaultDoctors.size(); the add page index would
        // throw here.
        params.add("doctorId", defaultDoctors.get(position).doctorId);
        AsyncHttpUtils.post("/vet/listVet", params, new AsyncHttpHandler() {
            @Override
            public void onSuccess(String code, String codeMsg, JSONObject response) {
                Log.d(TAG, "listVet():::response===" + response);
                // Stops the refresh spinner before checking the result code, so it stops on
                // success and on error alike.
                swipe_refresh_layout.setRefreshing(false);
                if ("00".equals(code)) {
                    //再次判断
                    if (defaultDoctors.size() == pager.getCurrentItem())
                        return;
                    // The response replaces vets as a new list. The user moving to a different
                    // doctor page is not checked, only moving to the add page.
                    vets = GsonUtils.parseByName(response, "vetInfo", new TypeToken<ArrayList<Vet>>() {
                    }.getType());
                    //如果刚刚发起的咨询属于当前页面的医生，就把它插到列表最前面
                    if (mVetDetail != null &&

                            mVetDetail.doctorId.equals(defaultDoctors.get(position).doctorId)) {
                        Vet vet = new Vet();
                        vet.ctime = mVetDetail.sendTime;
                        vet.title = mVetDetail.title;
                        vet.state = mVetDetail.state;
                        vets.add(0, vet);
                    }
                    // An empty result, even after the insert, shows empty_view and hides the list.
                    // Otherwise the list is shown and redrawn.
                    if (vets.size() == 0) {
                        empty_view.setVisibility(View.VISIBLE);
                        swipe_refresh_layout.setVisibility(View.GONE);
                    } else {
                        empty_view.setVisibility(View.GONE);
                        swipe_refresh_layout.setVisibility(View.VISIBLE);
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    ToastUtils.showToast("加载诊疗列表失败");
                    Log.e(TAG, "listVet():::code==" + code);
                    Log.e(TAG, "listVet():::codeMsg==" + codeMsg);
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable) {
                swipe_refresh_layout.setRefreshing(false);
                ToastUtils.showToast("加载诊疗列表失败");
                Log.e(TAG, "listVet():::statusCode==" + statusCode);
                throwable.printStackTrace();
            }
        });

    }

    /**
     * List adapter over the vets field. It reads the field on every call, so it sees the list each
     * time listVet replaces it.
     */
    private BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return vets.size();

        }

        @Override
        public Object getItem(int i) {
            return vets.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            Vet vet = vets.get(i);
            // Inflates a row only when there is no view to recycle. The holder stored in the tag
            // saves repeated findViewById calls.
            if (view == null) {
                holder = new ViewHolder();
                view = getLayoutInflater(null).inflate(R.layout.kf_item, null);
                holder.consultantImageView = (ImageView) view.findViewById(R.id.im_circle);
                holder.title = (TextView) view.findViewById(R.id.tv_title);
                holder.time = (TextView) view.findViewById(R.id.tv_time);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // State "0" shows the red circle and "2" the green one. Any other value, including
            // null, shows the ash circle.
            if ("0".equals(vet.state)) {
                holder.consultantImageView.setImageResource(R.drawable.circle_red);
            } else if ("2".equals(vet.state)) {
                holder.consultantImageView.setImageResource(R.drawable.circle_green);
            } else {
                holder.consultantImageView.setImageResource(R.drawable.circle_ash);
            }
            holder.title.setText(vet.title);
            holder.time.setText(vet.ctime);
            return view;
        }

        class ViewHolder {
            ImageView consultantImageView;
            TextView title;
            TextView time;
        }
    };

    /**
     * Pager adapter with one page per default doctor plus a final add page at index
     * defaultDoctors.size().
     */
    class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            Fragment fragment;
            // The last index gets the add-doctor fragment. Each other index gets a
            // DefaultDocFragment whose "doc" argument is that doctor, and both kinds get the
            // shared edit listener.
            if (i == defaultDoctors.size()) {
                fragment = new DefaultDocFragmentAdd();
                ((DefaultDocFragmentAdd) fragment).setListener(listener);
            } else {
                fragment = new DefaultDocFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("doc", defaultDoctors.get(i));
                fragment.setArguments(bundle);
                ((DefaultDocFragment) fragment).setListener(listener);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return defaultDoctors.size() + 1;
        }

        /**
         * FragmentPagerAdapter builds each fragment's tag from this id and reuses any fragment it
         * finds under that tag. A new value on each call means no old fragment is found, so
         * getItem runs again and pages follow the reloaded defaultDoctors.
         */
        @Override
        public long getItemId(int position) {
            return currentId++;
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView.
        getActivity().unregisterReceiver(receiver);
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position-0 check applies only while mVetDetail belongs to the doctor on the
                // current page.
                if (position == 0 && mVetDetail != null
                        && mVetDetail.doctorId.equals(defaultDoctors.get(pager.getCurrentItem()).doctorId)) {
                    // The just-submitted consultation has no id until the server list replaces it.
                    return;
                }
                Intent intent = new Intent(getActivity(), ConsultDetailActivity.class);
                // The row's id is sent as the "id" extra to the detail screen.
                intent.putExtra("id", vets.get(position).id);
                startActivity(intent);
            }
        });

        //监听ViewPager的页面切换事件
        pager.addOnPageChangeListener(pageChangeListener);
        // Starts a consultation with the current page's doctor under request 1002. The button is
        // hidden on the add page, so the index points at a real doctor when it is visible.
        ib_start_consult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //开始问诊按钮
                Intent intent = new Intent(getActivity(), StartConsultActivity.class);
                Log.d(TAG, "doctorId=" + defaultDoctors.get(pager.getCurrentItem()).doctorId);
                intent.putExtra("doctorId", defaultDoctors.get(pager.getCurrentItem()).doctorId);
                getActivity().startActivityForResult(intent, 1002);
            }
        });
    }

    /**
     * RecyclerView adapter over defaultDoctors. Each row shows the doctor's name, and tapping the
     * avatar opens the picker with request 1001.
     */
    public class DefaultDoctorAdapter extends RecyclerView.Adapter<DefaultDoctorViewHolder> {

        @Override
        public DefaultDoctorViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

            View view = getLayoutInflater(null).inflate(R.layout.kf_default_doctor, viewGroup, false);
            // Replaces the inflated layout params so each row fills the parent's width and wraps
            // its height.
            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new DefaultDoctorViewHolder(view);
        }

        @Override
        public void onBindViewHolder(DefaultDoctorViewHolder viewHolder, int i) {
            DefaultDoc defaultDoc = defaultDoctors.get(i);
            viewHolder.tv_name.setText(defaultDoc.doctorName);
            viewHolder.default_doc_headimg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), PickMyDoctorActivity.class);
                    intent.putStringArrayListExtra("ids", getIds());
                    getActivity().startActivityForResult(intent, 1001);
                }
            });


        }

        @Override
        public int getItemCount() {
            return defaultDoctors.size();
        }
    }

    /**
     * Holds the name text and the avatar image that onBindViewHolder fills in and makes clickable.
     */
    public class DefaultDoctorViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_name;
        private ImageView default_doc_headimg;

        public DefaultDoctorViewHolder(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            default_doc_headimg = (ImageView) itemView.findViewById(R.id.default_doc_headimg);
        }
    }

    /**
     * Listens for ACTION, which onCreateView uses as its filter, to learn that a started
     * consultation has finished. The extras are read from the broadcast intent.
     */
    public class StartVetResultReceiver extends BroadcastReceiver {
        public static final String ACTION = "com.sec.health.health.patient.startvet.result";

        @Override
        public void onReceive(Context context, Intent intent) {
            // With no pending consultation, or on the add page, it returns and leaves mVetDetail
            // unchanged.
            if (mVetDetail == null || defaultDoctors.size() == pager.getCurrentItem()) {
                return;
            }
            boolean isSuccess = intent.getBooleanExtra("isSuccess", false);
            // If the pending consultation belongs to the current doctor, mVetDetail is cleared
            // before the reload, so listVet builds the list only from the server response.
            if (mVetDetail.doctorId.equals(defaultDoctors.get(pager.getCurrentItem()).doctorId)) {
                mVetDetail = null;
                listVet(pager.getCurrentItem());
            }
            // Cleared for any doctor, so the pending entry is never prepended after this
            // broadcast.
            mVetDetail = null;
        }
    }
}
