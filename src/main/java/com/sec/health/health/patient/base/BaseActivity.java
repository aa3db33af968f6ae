/*
 * Base for pages with a toolbar. onCreate registers the page with ReHaApplication and calls
 * initView so the subclass sets its layout. It then looks up text_title and the toolbar in that
 * layout, installs the toolbar as the action bar with its own title hidden, and adds a back icon
 * that finishes the page unless mIsShowNavigationIcon is false. The title field is null until this
 * lookup, so subclasses set its text only after super.onCreate.
 */
package com.sec.health.health.patient.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.sec.health.health.patient.R;

/**
 * 带标题栏的页面基类：子类在initView中设置布局（布局包含title_bar），标题栏随后绑定
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected TextView title;
    /**
     * 是否显示返回按钮，须在super.onCreate之前设置
     */
    protected boolean mIsShowNavigationIcon = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReHaApplication.push(this);
        // Runs first, so the lookups below search the layout the subclass has just set.
        initView();
        title = (TextView) findViewById(R.id.text_title);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        if (mIsShowNavigationIcon) {
            toolbar.setNavigationIcon(R.drawable.ic_menu_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    public void initView() {
    }

    @Override
    protected void onDestroy() {
        ReHaApplication.pop(this);
        super.onDestroy();
    }
}
