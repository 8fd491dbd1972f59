package com.selrifen.v5.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selrifen.v5.R;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.selrifen.v5.libs.picasso.Callback;
import com.selrifen.v5.libs.picasso.Picasso;
import com.selrifen.v5.model.SlideModel;

import java.util.ArrayList;

/**
 * Pages of the slide popup. Each page's root is tagged "viewParent" + position and its mask
 * (a RelativeLayout over the image) "bannerMask" + position; PopupSlideFragment finds them by
 * these tags. A loaded image posts "LoadBannerSuccess" so the popup hides its spinner.
 */
public class SlideAdapter extends PagerAdapter {

    private Context mContext;
    private ArrayList<SlideModel> slides;

    public SlideAdapter(Context context, ArrayList<SlideModel> slides) {
        this.mContext = context;
        this.slides = slides;
    }

    @Override
    public int getCount() {
        return slides.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = LayoutInflater.from(mContext).inflate(R.layout.com_gamota_item_slide, container, false);
        page.setTag("viewParent" + position);
        page.findViewById(R.id.com_gamota_slide_mask).setTag("bannerMask" + position);
        ImageView image = page.findViewById(R.id.com_gamota_slide_image);
        Picasso.with(mContext).load(slides.get(position).getUrl()).into(image, new Callback() {
            @Override
            public void onSuccess() {
                EventBus.getDefault().post(true, "LoadBannerSuccess");
            }

            @Override
            public void onError(Exception e) {
            }
        });
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
