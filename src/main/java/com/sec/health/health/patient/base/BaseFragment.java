/*
 * Base for fragments with a toolbar. The subclass inflates its view in initView, and onCreateView
 * then binds text_title and always adds a back icon. That icon finishes the hosting activity, not
 * just the fragment. acceptArgs stores two strings under "param1" and "param2", the same names
 * AbstractContainerActivity reads from its intent.
 */
package com.sec.health.health.patient.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sec.health.health.patient.R;

/**
 * 带标题栏的Fragment基类：initView返回的布局须包含title_bar
 */
public abstract class BaseFragment extends Fragment {

    protected TextView text_title;

    /**
     * Call this before the fragment is added, because setArguments on a fragment that is already
     * added or has saved its state throws.
     */
    public void acceptArgs(String param1, String param2) {
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = initView(inflater, container);
        text_title = (TextView) view.findViewById(R.id.text_title);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        return view;
    }

    public abstract View initView(LayoutInflater inflater, ViewGroup container);
}
