/*
 * Hosts the paged list of all recommended topics for one tag, built on RecommendListFragment like
 * the doctor list. Once its view exists, the fragment also fetches the full tag list and stores it
 * in littleTag. Each topic row turns its tag ids into labels with that list, and the adapter is
 * refreshed when the list arrives. Rows show creator, time, title, excerpt, kind, up to four
 * labels, image thumbnails and praise, collect and comment counts. Tapping a row opens
 * TopicDetailActivity for that topic.
 */
package com.sec.health.health.patient.check;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.sec.health.health.patient.R;
import com.sec.health.health.patient.base.AbstractContainerActivity;
import com.sec.health.health.patient.beans.Tag;
import com.sec.health.health.patient.customview.TopicGridLayout;
import com.sec.health.health.patient.customview.WordWrapView;
import com.sec.health.health.patient.my.fragment.TopicContainerFragment;
import com.sec.health.health.patient.topic.activities.TopicDetailActivity;
import com.sec.health.health.patient.util.ImageUtils;
import com.sec.health.health.patient.util.ToastUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 某标签的全部推荐话题，由RecommendTreatmentActivity的"更多话题"打开
 */
public class RecommendTopicActivity extends AbstractContainerActivity {

    @Override
    public Fragment getFragment(String param1, String param2) {
        RecommendTopicFragment fragment = new RecommendTopicFragment();
        // The base fragment later reads these arguments as tagId and tagName for /tag/recommended.
        fragment.acceptArgs(param1, param2);
        return fragment;
    }

    public static class RecommendTopicFragment extends RecommendListFragment<RecommendTreatmentActivity.Topic> {

        /**
         * Null until queryTagInfoList calls back, so rows bound before then pass null to
         * loadLabels.
         */
        private ArrayList<Tag> littleTag;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // super builds the list and sends the first page request before the tag query starts,
            // so either reply may arrive first.
            View view = super.onCreateView(inflater, container, savedInstanceState);
            // 全部标签（有缓存），行中的标签id按它显示为名称
            TopicContainerFragment.queryTagInfoList(new TopicContainerFragment.TagsListener() {
                @Override
                public void onTags(ArrayList<Tag> tags) {
                    // On a null result littleTag keeps its previous value and rows go on rendering
                    // with it.
                    if (tags != null) {
                        littleTag = tags;
                        // Rebinds the rows already on screen so their labels use the tag list just
                        // received.
                        mAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.showToast("加载标签失败");
                    }
                }
            });
            return view;
        }

        @Override
        protected String title() {
            return "推荐话题";
        }

        @Override
        protected String listName() {
            return "topicList";
        }

        @Override
        protected Type listType() {
            // The TypeToken subclass keeps the generic element type, so Gson builds
            // RecommendTreatmentActivity.Topic objects from the "topicList" array.
            return new TypeToken<ArrayList<RecommendTreatmentActivity.Topic>>() {
            }.getType();
        }

        @Override
        protected View row(RecommendTreatmentActivity.Topic topic, View view, ViewGroup parent) {
            // This row keeps no holder: a recycled view is reused as is, and each child is looked
            // up again on every bind.
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_topic, parent, false);
            }
            ImageUtils.loadPortrait((ImageView) view.findViewById(R.id.creator_head_img), topic.tpCreatorHeadQiniukey, 30);
            ((TextView) view.findViewById(R.id.creator_name)).setText(topic.tpCreatorName);
            ((TextView) view.findViewById(R.id.ctime)).setText(topic.tpTime);
            ((TextView) view.findViewById(R.id.title)).setText(topic.tpTitle);
            ((TextView) view.findViewById(R.id.content)).setText(topic.tpContentFragment);
            TopicContainerFragment.loadTopicKind((TextView) view.findViewById(R.id.topic_kind), topic.tpKinds);

            // 最多4个标签
            TopicContainerFragment.loadLabels((WordWrapView) view.findViewById(R.id.label_container),
                    topic.tpTagIds == null ? null : topic.tpTagIds.subList(0, Math.min(4, topic.tpTagIds.size())), littleTag);

            // The grid has a fixed set of ImageView children. Only as many are shown as there are
            // image keys, and GONE children take no cell in GridLayout.
            TopicGridLayout img_container = (TopicGridLayout) view.findViewById(R.id.img_container);
            // For example, with 9 slots and 2 keys, slots 0 and 1 load thumbnails and slots 2 to 8
            // are hidden. Keys beyond the slot count are not shown.
            int size = topic.tpImgsQiniuKey == null ? 0 : topic.tpImgsQiniuKey.size();
            // With no images the whole grid is hidden, so it adds no height to the row.
            img_container.setVisibility(size > 0 ? View.VISIBLE : View.GONE);
            for (int i = 0; i < img_container.getChildCount(); i++) {
                ImageView img = (ImageView) img_container.getChildAt(i);
                img.setVisibility(i < size ? View.VISIBLE : View.GONE);
                if (i < size) ImageUtils.loadThumbnail(img, topic.tpImgsQiniuKey.get(i));
            }

            TextView praise = (TextView) view.findViewById(R.id.praise);
            TextView collect = (TextView) view.findViewById(R.id.collect);
            // Each icon shows the checked state only when the flag equals "1"; anything else, null
            // included, shows the normal icon.
            praise.setCompoundDrawablesWithIntrinsicBounds("1".equals(topic.isPraised) ? R.drawable.ic_praise_small_checked : R.drawable.ic_praise_small_normal, 0, 0, 0);
            collect.setCompoundDrawablesWithIntrinsicBounds("1".equals(topic.isCollected) ? R.drawable.ic_collect_small_checked : R.drawable.ic_collect_small_normal, 0, 0, 0);
            // A null count is shown as "0", so recycled rows never keep the previous topic's
            // number.
            praise.setText(topic.tpPraiseNum == null ? "0" : topic.tpPraiseNum);
            collect.setText(topic.tpCollectionNum == null ? "0" : topic.tpCollectionNum);
            ((TextView) view.findViewById(R.id.comment)).setText(topic.tpCommentNum == null ? "0" : topic.tpCommentNum);
            return view;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(getActivity(), TopicDetailActivity.class);
            // tpId comes from the same mList position the adapter drew the row from.
            intent.putExtra("topicId", mList.get(position).tpId);
            startActivity(intent);
        }
    }
}
