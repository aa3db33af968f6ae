/*
 * Shows the user's favourite topics by hosting TopicContainerFragment with collect set to true.
 * That switches it to the favourites endpoint and makes it reload on every resume.
 */
package com.sec.health.health.patient.my.activities;

import android.os.Bundle;

import com.sec.health.health.patient.R;
import com.sec.health.health.patient.base.BaseActivity;
import com.sec.health.health.patient.my.fragment.TopicContainerFragment;

/**
 * 我的收藏
 */
public class MyCollectionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("我的收藏");
        TopicContainerFragment topicContainerFragment = new TopicContainerFragment();
        Bundle bundle = new Bundle();
        // Only collect is set, so the other arguments read as 0 or null: all categories, no author
        // or tag filter.
        bundle.putBoolean("collect", true);
        topicContainerFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, topicContainerFragment).commit();
    }

    @Override
    public void initView() {
        // Reuses the my-topic layout, which provides fragment_container.
        setContentView(R.layout.activity_my_topic);
    }
}
