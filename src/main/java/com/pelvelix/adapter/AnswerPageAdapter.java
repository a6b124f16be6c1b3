/*
 * Pages through an array of QuestionInfo, creating one AnswerFragment per question with its id,
 * the target image size and the page position in the argument Bundle. A null or empty array gives
 * zero pages, so the pager never asks for an item. POSITION_NONE makes every page be recreated on
 * notifyDataSetChanged. clearCache strips all non-null fragments from the manager and applies the
 * removal at once, ready for such a refresh.
 */
package com.pelvelix.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;

import com.pelvelix.fragment.AnswerFragment;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.mivevan.pelvelix.api.infos.QuestionInfo;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.List;

/**
 * 答案预览页面
 */
public class AnswerPageAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
    private QuestionInfo[] data;
    private ImageSize size;
    private FragmentManager fm;

    public AnswerPageAdapter(FragmentManager fm, QuestionInfo[] data, ImageSize size) {
        super(fm);
        this.data = data;
        this.size = size;
        this.fm = fm;
    }

    @Override
    public Fragment getItem(int position) {
        AnswerFragment fragment = null;
        // getCount is 0 for null or empty data, so only a direct call can reach the null return.
        if (data != null && data.length > 0) {
            QuestionInfo questionInfo = null;
            questionInfo = data[position];
            Bundle bundle = new Bundle();
            bundle.putLong("question_id", questionInfo.getId());
            bundle.putInt("width", size.getWidth());
            bundle.putInt("height", size.getHeight());
            bundle.putInt("position", position);
            fragment = new AnswerFragment();
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    public void clearCache() {
        List<Fragment> fragments = fm.getFragments();
        if (fragments != null) {
            FragmentTransaction ft = fm.beginTransaction();
            for (Fragment f : fragments) {
                if (f != null) {
                    ft.remove(f);
                }
            }
            // commitAllowingStateLoss lets the removal run even after the host has saved its
            // state.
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
        // The page count follows the array length exactly, with no placeholder page.
        return data == null ? 0 : data.length;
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
