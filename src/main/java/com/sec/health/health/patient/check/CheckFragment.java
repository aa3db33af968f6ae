/*
 * Shows the check screen: a CheckView that reports taps as integer keys, and a popup that lets the
 * user pick a tag. A negative key opens RecommendTreatmentActivity directly with the key's name
 * from MetaData.diseases; any other key filters the category tags cached by DataManager and lists
 * them in the popup, where a tap opens the same activity for that tag. The popup layout is
 * inflated once per view creation and refilled on each tap, while a new PopupWindow is created
 * each time and stored in popupWindow, which the row and cancel listeners read when clicked.
 */
package com.sec.health.health.patient.check;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sec.health.health.patient.R;
import com.sec.health.health.patient.beans.TagInfo;
import com.sec.health.health.patient.common.DataManager;
import com.sec.health.health.patient.customview.CheckView;
import com.sec.health.health.patient.util.Log;
import com.sec.health.health.patient.util.ToastUtils;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link CheckFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CheckFragment extends Fragment {

    /**
     * Tappable view whose DIY click listener, set in onCreateView, drives all navigation from this
     * screen.
     */
    private CheckView img;
    private int img_width;
    private int img_height;
    private TextView text_title;
    /**
     * Root layout passed to showAtLocation as the popup's anchor.
     */
    private LinearLayout layout;
    private static final String TAG = CheckFragment.class.getSimpleName();
    /**
     * Cleared in onDetach; onButtonPressed forwards only while it is non-null.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Argument keys shared by newInstance, which writes them, and onCreate, which reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Popup content inflated once in onCreateView and reused by every PopupWindow this fragment
     * creates.
     */
    private LinearLayout layout_pop_window;
    /**
     * Most recently created popup; listeners read this field at click time, so they dismiss
     * whichever popup was shown last.
     */
    private PopupWindow popupWindow;
    /**
     * Column inside the popup that holds one row per matching tag.
     */
    private LinearLayout item_container;
    private TextView cancel;
    private String mParam1;
    private String mParam2;


    /**
     * The framework recreates fragments through an empty public constructor, so values go in
     * through newInstance instead.
     */
    public CheckFragment() {
    }

    /**
     * Stores both parameters in the argument Bundle, which Android keeps when the fragment is
     * recreated.
     */
    public static CheckFragment newInstance(String param1, String param2) {
        CheckFragment fragment = new CheckFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the plain constructor instead of
        // newInstance, so both params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_check, container, false);
        img = (CheckView) view.findViewById(R.id.img);
        text_title = (TextView) view.findViewById(R.id.text_title);
        layout = (LinearLayout) view.findViewById(R.id.layout);
        //弹出栏
        layout_pop_window = (LinearLayout) getLayoutInflater(null).inflate(R.layout.layout_pop_window, null);
        item_container = (LinearLayout) layout_pop_window.findViewById(R.id.container);
        cancel = (TextView) layout_pop_window.findViewById(R.id.cancel);

        img.setDIYOnClickListener(new CheckView.DIYOnClickListener() {

            @Override
            public void onClick(final Integer key) {
                Log.d(TAG, "key==" + key);
                if (key < 0) {
                    // Example: key -3 sends tagId "3" (0 - key, made text by the empty-string
                    // prefix) and the name mapped to -3; a negative key missing from the map sends
                    // a null tagName.
                    Intent intent = new Intent(getActivity(), RecommendTreatmentActivity.class);
                    intent.putExtra("tagId", "" + (0 - key));
                    intent.putExtra("tagName", MetaData.diseases.get(key));
                    CheckFragment.this.startActivity(intent);
                } else {
                    // Emptied before each refill so rows from an earlier key don't pile up in the
                    // reused layout.
                    item_container.removeAllViews();
                    //从内存中获取分类标签
                    ArrayList<TagInfo> category_tag = DataManager.get().getCategoryTag();
                    // A null or empty cache ends the tap with a toast and no popup; a non-empty
                    // cache with no tag in this category still opens the popup, just with no rows.
                    if (category_tag != null && category_tag.size() != 0) {
                        ArrayList<TagInfo> my_category_tag = new ArrayList<TagInfo>();
                        //分类
                        for (int j = 0; j < category_tag.size(); j++) {
                            TagInfo item = category_tag.get(j);
                            // Matches on the key's decimal text: key 7 keeps tags whose category
                            // is exactly "7", and a null category never matches.
                            if (("" + key).equals(item.category)) {
                                my_category_tag.add(item);
                            }
                        }
                        //显示
                        for (int i = 0; i < my_category_tag.size(); i++) {
                            // A divider goes before every row but the first, so n rows get n - 1
                            // dividers.
                            if (i != 0) {
                                //生成分割线
                                TextView divider = new TextView(getActivity());
                                //重点：divider.setHeight（1）不能用，必须使用px值
                                divider.setHeight(getResources().getDimensionPixelSize(R.dimen.divider_height_1dp));
                                divider.setBackgroundColor(Color.parseColor("#7f7f7f"));
                                item_container.addView(divider);
                            }
                            TagInfo item = my_category_tag.get(i);
                            TextView tagView = new TextView(getActivity());
                            tagView.setHeight(getResources().getDimensionPixelSize(R.dimen.size_45_dp));
                            tagView.setGravity(Gravity.CENTER);
                            tagView.setText(item.tagName);
                            tagView.setTextSize(18f);
                            // The listener reads the TagInfo back from the clicked view through
                            // getTag, so each row carries its own tag.
                            tagView.setTag(item);
                            tagView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Guarded by isShowing so dismiss runs only on a popup that is
                                    // still open, before the next activity starts.
                                    if (popupWindow.isShowing()) {
                                        popupWindow.dismiss();
                                    }
                                    TagInfo tagInfo = (TagInfo) v.getTag();
                                    Intent intent = new Intent(getActivity(), RecommendTreatmentActivity.class);
                                    intent.putExtra("tagId", tagInfo.tagId);
                                    intent.putExtra("tagName", tagInfo.tagName);
                                    startActivity(intent);

                                }
                            });
                            item_container.addView(tagView);
                        }
                    } else {
                        ToastUtils.showToast("加载失败");
                        return;
                    }
                    // Reassigned on every tap; it reads popupWindow when clicked, so it closes the
                    // popup created just below.
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                        }
                    });
                    // A fresh PopupWindow wraps the same content view each time, full width and
                    // with height fitted to its rows.
                    popupWindow = new PopupWindow(layout_pop_window, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                    //背景为空时，点击PopupWindons外部可关闭弹出窗口
                    //下面两个必须同时设定
                    popupWindow.setBackgroundDrawable(new BitmapDrawable());
                    popupWindow.setOutsideTouchable(true);
                    // layout only supplies the window to attach to; the popup sits centred with
                    // zero offset.
                    popupWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);
                }
            }
        });

        return view;
    }

    /**
     * Forwards a URI to the listener and does nothing when mListener is null.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the listener here stops the fragment from calling into an activity it is no
        // longer attached to.
        mListener = null;
    }

    /**
     * Callback for interaction events of this fragment.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives each URI passed to onButtonPressed.
         */
        void onFragmentInteraction(Uri uri);
    }
}
