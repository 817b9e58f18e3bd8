/*
 * Full-screen image viewer. onCreate copies the image list and start index from the intent extras,
 * clamps the index and sets up a ViewPager whose adapter builds one ImageView per page. A
 * current/total label shows the position. currentIndex is shared state: page selection writes it,
 * and both the label and the save button read it. The save button passes the current image to
 * ImageSaver. Tapping any image closes the screen.
 */
package com.cyralin.eastfirst.business.newsdetail.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyralin.eastfirst.business.newsdetail.presentation.detailpage.ImageSaver;
import com.cyralin.eastfirst.common.domain.model.Image;
import com.cyralin.eastfirst.common.view.activity.base.BaseActivity;
import com.cyralin.eastnews.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 详情页点击图片后的大图浏览，extras: "index" 当前第几张，"imagelist" 图片列表
 */
public class NewsDetailImageGalleryActivity extends BaseActivity {

    private ViewPager viewPager;
    private TextView indexText;
    /**
     * Starts empty and is only appended to, so the adapter never sees null, even without extras.
     */
    private List<Image> images = new ArrayList<>();
    private int currentIndex = 0;
    private ImageSaver imageSaver;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_image_gallery);
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            currentIndex = bundle.getInt("index", 0);
            // The extra must be a List of Image. The cast is unchecked, so a wrong element type
            // shows up only when an element is used.
            List<Image> list = (List<Image>) bundle.getSerializable("imagelist");
            if (list != null) {
                images.addAll(list);
            }
        }
        // Negative or out-of-range indexes fall back to the first image. Example: index 7 with 5
        // images becomes 0. With an empty list the index is 0 and the label stays blank.
        if (currentIndex < 0 || currentIndex >= images.size()) {
            currentIndex = 0;
        }
        imageSaver = new ImageSaver(this);

        viewPager = (ViewPager) findViewById(R.id.vp_image_gallery);
        indexText = (TextView) findViewById(R.id.tv_gallery_index);
        viewPager.setAdapter(new GalleryAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                updateIndex();
            }
        });
        // Selecting the page that is already current, such as index 0, does not fire
        // onPageSelected, so the label is filled directly afterwards.
        viewPager.setCurrentItem(currentIndex);
        updateIndex();

        findViewById(R.id.tv_gallery_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards the empty list, where currentIndex is 0 but there is no image to save.
                if (currentIndex < images.size()) {
                    imageSaver.saveImage(images.get(currentIndex));
                }
            }
        });
    }

    private void updateIndex() {
        if (images.isEmpty()) {
            indexText.setText("");
        } else {
            // Shows a one-based position; the third of eight images reads 3/8.
            indexText.setText((currentIndex + 1) + "/" + images.size());
        }
    }

    private static String urlOf(Image image) {
        // Prefers original_src and falls back to src when it is null or empty.
        return TextUtils.isEmpty(image.getOriginal_src()) ? image.getSrc() : image.getOriginal_src();
    }

    private class GalleryAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is keyed by its own ImageView, which instantiateItem returns.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // Each page gets a new ImageView that destroyItem removes again, so only the pages the
            // ViewPager keeps alive hold views.
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            Glide.with(NewsDetailImageGalleryActivity.this).load(urlOf(images.get(position))).into(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
