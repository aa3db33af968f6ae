/*
 * Lets the user pick up to a limit of local images. startSelect passes the limit and already
 * chosen paths. onCreate scans the DCIM and Pictures folders recursively into images and shows
 * them in a three-way-sized grid. Tapping a cell toggles its path in selected, and the header
 * button shows the count and returns selected under select_result with RESULT_OK. The adapter
 * reads both lists, so every change to selected is followed by notifyDataSetChanged and showCount.
 */
package com.sec.health.health.patient.multiSelector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sec.health.health.patient.R;
import com.sec.health.health.patient.base.BaseActivity;
import com.sec.health.health.patient.util.ScreenUtil;
import com.sec.health.health.patient.util.ToastUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * 多图选择：列出外部存储DCIM和Pictures目录下的jpg/png图片，最多选max_select_count张，
 * 以RESULT_OK和"select_result"返回所选路径
 */
public class MultiImageSelectorActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Intent extra carrying the selection limit.
     */
    private static final String EXTRA_MAX_COUNT = "max_select_count";
    /**
     * Intent extra carrying paths already chosen by the caller.
     */
    private static final String EXTRA_DEFAULT_LIST = "default_list";
    private int maxCount;
    /**
     * Absolute paths of the image files found, in scan order; index equals grid position.
     */
    private ArrayList<String> images = new ArrayList<>();
    /**
     * Chosen paths in the order picked. It may start with caller paths that are not among the
     * scanned images; those count toward the limit and are returned but have no cell.
     */
    private ArrayList<String> selected = new ArrayList<>();
    private TextView action_right_txt;

    /**
     * mode为1时多选（调用处都是1）
     */
    public static void startSelect(Activity activity, int requestCode, int maxCount, int mode, ArrayList<String> selected) {
        // The result comes back to the caller's onActivityResult with the given requestCode.
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
        intent.putExtra(EXTRA_MAX_COUNT, maxCount);
        intent.putStringArrayListExtra(EXTRA_DEFAULT_LIST, selected);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("选择图片");
        // The limit is 9 when the caller passed none.
        maxCount = getIntent().getIntExtra(EXTRA_MAX_COUNT, 9);
        if (getIntent().getStringArrayListExtra(EXTRA_DEFAULT_LIST) != null) {
            // The caller's paths are copied into this activity's own list.
            selected.addAll(getIntent().getStringArrayListExtra(EXTRA_DEFAULT_LIST));
        }
        // Scan order sets grid order: the camera folder comes first, then Pictures.
        findImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        findImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        action_right_txt = (TextView) findViewById(R.id.action_right_txt);
        // The header's right text acts as the done button.
        action_right_txt.setVisibility(View.VISIBLE);
        action_right_txt.setOnClickListener(this);
        GridView grid = (GridView) findViewById(R.id.grid);
        // mAdapter is a field initializer, so it already exists when onCreate runs.
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(this);
        // The starting count includes the preselected paths.
        showCount();
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_multi_image_selector);
    }

    /**
     * Depth-first walk. listFiles returns null for a missing or unreadable directory, which just
     * ends that branch.
     */
    private void findImages(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                findImages(file);
            } else if (file.getName().toLowerCase().matches(".+\\.(jpg|jpeg|png)")) {
                images.add(file.getAbsolutePath());
            }
        }
    }

    private void showCount() {
        // For example, 2 chosen with a limit of 9 shows 完成(2/9).
        action_right_txt.setText("完成(" + selected.size() + "/" + maxCount + ")");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String path = images.get(position);
        // A chosen image can always be unselected. A new pick at the limit only shows a toast:
        // with a limit of 9 and 9 chosen, the tenth tap changes nothing.
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() >= maxCount) {
            ToastUtils.showToast("最多只能选择" + maxCount + "张图片");
            return;
        } else {
            selected.add(path);
        }
        mAdapter.notifyDataSetChanged();
        showCount();
    }

    @Override
    public void onClick(View v) {
        Intent data = new Intent();
        // selected is returned as is, possibly empty; leaving with back sets no result here, so
        // the caller gets the default cancel.
        data.putStringArrayListExtra("select_result", selected);
        setResult(RESULT_OK, data);
        finish();
    }

    private BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_select_image, parent, false);
            }
            // Bitmaps are resized to a third of the screen width and center-cropped to a square.
            int size = ScreenUtil.getScreenWidth(MultiImageSelectorActivity.this) / 3;
            // Picasso cancels an earlier request on a recycled ImageView, so a reused cell does
            // not show the old image after this load.
            Picasso.with(MultiImageSelectorActivity.this).load(new File(images.get(position))).resize(size, size).centerCrop()
                    .into((ImageView) convertView.findViewById(R.id.image));
            ((CheckBox) convertView.findViewById(R.id.check)).setChecked(selected.contains(images.get(position)));
            return convertView;
        }
    };
}
