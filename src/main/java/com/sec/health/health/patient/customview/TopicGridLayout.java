/*
 * Adds nothing to GridLayout, so topic images use the same three-column square grid.
 * RecommendTopicActivity fills this grid's children and hides the unused ones.
 */
package com.sec.health.health.patient.customview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 话题的图片网格，排法同 GridLayout
 */
public class TopicGridLayout extends GridLayout {

    public TopicGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
