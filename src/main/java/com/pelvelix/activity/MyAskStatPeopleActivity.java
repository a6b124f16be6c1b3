/*
 * Shows the people counted in one asked-question statistic as pages in a ViewPager. There is one
 * page per result id, or a single page when an option is given. onCreate reads the topic,
 * question, result ids, page names, option and open-answer flag from the launching Intent and sets
 * the title. findViewById then builds one map per page and passes the list, both ids and an
 * isOption flag to MyAskStatPeoplePageAdapter. The tab strip stays visible only for open answers.
 */
package com.pelvelix.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvelix.adapter.MyAskStatPeoplePageAdapter;
import com.pelvelix.dddd.R;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyAskStatPeopleActivity extends AbstractFragmentActivity implements
        View.OnClickListener {
    private final String TAG = MyAskStatPeopleActivity.class.getSimpleName();
    // 统计信息
    private String ids;
    /**
     * Both default to 0 when the Intent lacks them, and every page receives the same pair through
     * the adapter.
     */
    private long topicId, questionId;
    // 选项
    private String option;
    // 选项名
    private String pageNames;
    // 开放
    private boolean isOpenAnswer = false;
    private ViewPager pager;
    private TabPageIndicator indicator;
    private FragmentPagerAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_tab_indicator);

        // parse
        if (getIntent() != null) {
            // Missing extras leave the ids at 0, the strings null and isOpenAnswer false.
            topicId = getIntent().getLongExtra("topic_id", 0);
            questionId = getIntent().getLongExtra("question_id", 0);
            ids = getIntent().getStringExtra("result");
            pageNames = getIntent().getStringExtra("page_name");
            option = getIntent().getStringExtra("option");
            isOpenAnswer = getIntent().getBooleanExtra("is_open", false);
        }

        TextView topTitleView = (TextView) findViewById(R.id.title);
        topTitleView.setText(getResources().getString(
                R.string.my_ask_stat_people));

        // Must follow setContentView, because it looks up views in that layout, and the extras
        // parsing, because the page list is built from them.
        findViewById();
    }

    public void findViewById() {
        ImageView btnView = (ImageView) findViewById(R.id.btn_back);
        btnView.setVisibility(View.VISIBLE);
        btnView.setOnClickListener(this);

        this.pager = (ViewPager) findViewById(R.id.tab_pager);
        this.indicator = (TabPageIndicator) findViewById(R.id.tab_indicator);

        // 隐藏tab
        if (!isOpenAnswer) {
            indicator.setVisibility(View.GONE);
        }

        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Map<String, Object> map = new HashMap<String, Object>();
        // Tells the adapter whether each map's "result" value is an Integer id or the raw option
        // String.
        boolean isOption = false;
        // 判断是选项或结果
        if (TextUtils.isEmpty(option)) {
            // Result mode needs both "result" and "page_name" extras, with at least as many names
            // as ids, since names are read by the same index. For ids "3,7" and names "A,B" it
            // builds two pages: {result 3, name A} and {result 7, name B}.
            String[] idArr = ids.split(",");
            String[] nameArr = pageNames.split(",");
            for (int i = 0; i < idArr.length; i++) {
                map = new HashMap<String, Object>();
                map.put("result", Integer.parseInt(idArr[i]));
                map.put("name", nameArr[i]);
                list.add(map);
            }
        } else {
            isOption = true;
            // Option mode always yields exactly one page, whose result value stays the option
            // String.
            map.put("result", option);
            map.put("name", "选项");
            list.add(map);
        }

        this.adapter = new MyAskStatPeoplePageAdapter(getSupportFragmentManager(), list, topicId, questionId, isOption);
        this.pager.setAdapter(this.adapter);
        this.indicator.setViewPager(this.pager);
        // Keeps every page alive, e.g. three results keep three fragments, so swiping back does
        // not rebuild them.
        this.pager.setOffscreenPageLimit(list.size());
        this.pager.setCurrentItem(0);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            this.finish();
            break;
        }

    }

    @Override
    public void startProgressDialog(int resId) {

    }

    @Override
    public void stopProgressDialog(int resId) {

    }

    @Override
    public void finish() {
        super.finish();
        // Set after super.finish so that closing plays the back animations; the back key and the
        // back button both end up here.
        overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }
}
