package com.talnoria.esocialbike.mobileapp.viewmodel.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.talnoria.esocialbike.mobileapp.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Pages of a slideshow, one per {@link SlideshowSlideItem} of a list that the caller may refill in
 * place and then notify. A slide with a layout is shown in it: the views with the ids
 * {@code slide_image}, {@code slide_icon}, {@code slide_title} and {@code slide_description} get
 * the slide's content, and a {@code slide_finish} view, shown on the last slide only, ends the
 * slideshow. Other slides get a page built here.
 */
public class SlideshowPagerAdapter extends PagerAdapter {

    private final Context context;
    private final List<SlideshowSlideItem> items;
    private final OnSlideshowFinishedListener finishedListener;

    public interface OnSlideshowFinishedListener {
        void onSlideshowFinished();
    }

    public SlideshowPagerAdapter(Context context, List<SlideshowSlideItem> items) {
        this(context, items, null);
    }

    public SlideshowPagerAdapter(Context context, List<SlideshowSlideItem> items, OnSlideshowFinishedListener finishedListener) {
        this.context = context;
        this.items = items;
        this.finishedListener = finishedListener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    /**
     * Every page is rebuilt on a notify, because the list is replaced rather than changed item by
     * item.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        SlideshowSlideItem item = items.get(position);
        View page = item.getLayoutResId() != 0
                ? LayoutInflater.from(context).inflate(item.getLayoutResId(), container, false)
                : buildPage();

        loadImage(page.findViewById(R.id.slide_image), item.getImageLink());
        loadImage(page.findViewById(R.id.slide_icon), item.getIconLink());
        TextView title = page.findViewById(R.id.slide_title);
        if (title != null) {
            title.setText(item.getTitle());
        }
        TextView description = page.findViewById(R.id.slide_description);
        if (description != null) {
            description.setText(item.getDescription());
        }
        View finish = page.findViewById(R.id.slide_finish);
        if (finish != null) {
            finish.setVisibility(finishedListener != null && position == items.size() - 1 ? View.VISIBLE : View.GONE);
            finish.setOnClickListener(v -> finishedListener.onSlideshowFinished());
        }

        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    private void loadImage(ImageView imageView, String link) {
        if (imageView != null && !TextUtils.isEmpty(link)) {
            Picasso.with(context).load(link).into(imageView);
        }
    }

    /**
     * The page of a slide without a layout: the image fills it, and the icon, title and description
     * are stacked at its bottom.
     */
    private View buildPage() {
        FrameLayout page = new FrameLayout(context);

        ImageView image = new ImageView(context);
        image.setId(R.id.slide_image);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        page.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        ImageView icon = new ImageView(context);
        icon.setId(R.id.slide_icon);
        texts.addView(icon);
        TextView title = new TextView(context);
        title.setId(R.id.slide_title);
        title.setGravity(Gravity.CENTER);
        texts.addView(title);
        TextView description = new TextView(context);
        description.setId(R.id.slide_description);
        description.setGravity(Gravity.CENTER);
        texts.addView(description);
        page.addView(texts, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        return page;
    }
}
