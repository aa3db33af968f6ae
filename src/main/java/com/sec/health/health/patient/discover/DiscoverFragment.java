/*
 * The Discover tab. It inflates fragment_discover, makes tv_my_friends open MyFriendListActivity,
 * and embeds a DeAdressListFragment in fragment_container as a child fragment.
 */
package com.sec.health.health.patient.discover;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sec.health.health.patient.R;
import com.sec.health.health.patient.fragment.DeAdressListFragment;

/**
 * "发现"页：通讯录（新的朋友、我的医生、添加朋友、群聊），标题栏右侧进入我的好友
 */
public class DiscoverFragment extends Fragment {

    /**
     * Both params are ignored, so this is the same as the no-argument constructor.
     */
    public static DiscoverFragment newInstance(String param1, String param2) {
        return new DiscoverFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discover, container, false);
        view.findViewById(R.id.tv_my_friends).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MyFriendListActivity.class));
            }
        });
        // The child is added only when the container is empty. After recreation the child fragment
        // manager restores the earlier child, and adding again would put a second copy on top of
        // it.
        if (getChildFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            getChildFragmentManager().beginTransaction().add(R.id.fragment_container, new DeAdressListFragment()).commit();
        }
        return view;
    }
}
