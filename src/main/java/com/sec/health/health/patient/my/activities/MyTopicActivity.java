/*
 * Shows the signed-in user's own topics by placing a topic list fragment in the screen's
 * container. The fragment gets kind 0, the stored user id as the search target and an empty search
 * tag.
 */
package com.sec.health.health.patient.my.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.sec.health.health.patient.R;
import com.sec.health.health.patient.base.BaseActivity;
import com.sec.health.health.patient.base.MyPreference;
import com.sec.health.health.patient.my.fragment.TopicContainerFragment;

/**
 * 我的话题
 */
public class MyTopicActivity extends BaseActivity {


    private FrameLayout topic_container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        title.setText("我的话题");
        topic_container = (FrameLayout) findViewById(R.id.fragment_container);
        // A new fragment and argument bundle are built on every creation but attached only on the
        // first, so on recreation this instance is discarded.
        TopicContainerFragment topicContainerFragment = new TopicContainerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("topic_kind", 0);//我的话题
        bundle.putString("search_target_id", MyPreference.getId());
        bundle.putString("search_tag", "");
        topicContainerFragment.setArguments(bundle);
        // setArguments must come before this add, because arguments cannot be replaced once the
        // fragment is attached. A recreated screen gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, topicContainerFragment).commit();
        }
    }


    @Override
    public void initView() {
        setContentView(R.layout.activity_my_topic);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items, and the handler below consumes every selection, so
        // the menu does nothing.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return true;
    }

}
