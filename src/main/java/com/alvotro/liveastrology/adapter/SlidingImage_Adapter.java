/*
 * Supplies ViewPager pages of banner images, one per BannerModel, loading each image with Glide
 * into a freshly inflated layout. The page view itself serves as the key object: instantiateItem
 * adds and returns it, isViewFromObject matches it by equality, and destroyItem removes it. No
 * page state is saved or restored.
 */
package com.alvotro.liveastrology.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.alvotro.liveastrology.R;
import com.alvotro.liveastrology.model.BannerModel;

import java.util.ArrayList;

public class SlidingImage_Adapter extends PagerAdapter {


    public ArrayList<BannerModel> imageModelArrayList;
    public LayoutInflater inflater;
    public Context context;


    public SlidingImage_Adapter(Context context,ArrayList<BannerModel> imageModelArrayList){
        this.context=context;
        this.imageModelArrayList=imageModelArrayList;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        return imageModelArrayList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View imageLayout = inflater.inflate(R.layout.slidingimages_layout, container, false);
        final ImageView imageView = imageLayout.findViewById(R.id.image);

        // Each image is decoded at 600 by 250 pixels and center-cropped, with the placeholder
        // shown while loading and kept on failure.
        RequestOptions requestOptions = new RequestOptions().centerCrop().override(600, 250).placeholder(R.drawable.banner_placeholder).error(R.drawable.banner_placeholder);


        Glide.with(context)
                .load(imageModelArrayList.get(position).getImage())
                .apply(requestOptions)
                .into(imageView);


        // Inserting at index 0 is harmless because the pager matches pages by the returned object,
        // not by child order.
        container.addView(imageLayout, 0);

        return imageLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Holds only because instantiateItem returns the same view it added to the container.
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    /**
     * Returning null saves nothing, and restoreState above ignores whatever it is given.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }






}
