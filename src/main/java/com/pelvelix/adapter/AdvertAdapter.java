/*
 * Supplies a pager with one AdvertFragment per AdInfo, putting the image URL, link URL, target
 * width and height, and the page position into each fragment's argument Bundle. A null or empty
 * array still yields one page, which gets the built-in banner drawable. getItemPosition returns
 * POSITION_NONE, so notifyDataSetChanged makes the pager rebuild every page instead of keeping old
 * fragments. clearCache removes each non-null fragment the manager lists, so stale pages can be
 * dropped before a refresh.
 */
package com.pelvelix.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;

import com.pelvelix.dddd.R;
import com.pelvelix.fragment.AdvertFragment;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.mivevan.pelvelix.api.infos.AdInfo;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.List;

/**
 * 网页广告pager
 */
public class AdvertAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
    private AdInfo[] imgList;
    private ImageSize size;
    private FragmentManager fm;
    public AdvertAdapter(FragmentManager fm,AdInfo[] imgList,ImageSize size) {
        super(fm);
        this.imgList = imgList;
        this.size=size;
        this.fm=fm;
    }

    @Override
    public Fragment getItem(int position) {
        AdvertFragment fragment = null;
        Bundle bundle=new Bundle();
        // This branch matches getCount returning 1 for an empty list, so position 0 gets the
        // fallback drawable instead of indexing an empty array.
        if(imgList!=null&&imgList.length>0){
            bundle.putString("image_url", imgList[position].getUrl());
            bundle.putString("image_linkurl", imgList[position].getLinkUrl());
        }else{
            bundle.putInt("image_id",R.drawable.banner);
        }
        // size is dereferenced on every call, including the fallback page.
        bundle.putInt("width",size.getWidth());
        bundle.putInt("height",size.getHeight());
        bundle.putInt("position",position);
        fragment=new AdvertFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public void clearCache(){
        List<Fragment> fragments=fm.getFragments();
        if(fragments!=null){
            FragmentTransaction ft=fm.beginTransaction();
            for (Fragment f:fragments){
                if (f!=null){
                    ft.remove(f);
                }
            }
            // Removals are applied synchronously by executePendingTransactions, so the next
            // rebuild starts from an empty manager.
            ft.commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        // Never below 1: a null or empty list still shows the single fallback banner page.
        return imgList==null || imgList.length==0?1:imgList.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }

    @Override
    public int getIconResId(int index) {
        return 0;
    }
}
