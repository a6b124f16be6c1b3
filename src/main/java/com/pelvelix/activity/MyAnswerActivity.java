/*
 * Shows the user's answers in three tabs, encrypted, reward and public, and adds a sliding drawer
 * for filtering the current tab by course. Each tab is a map holding its title, category id and
 * chosen course id; the page index is also the index into tabList. loadCourseTask fetches the
 * course list for each category in the background and puts an "all" entry with id -1 at the front.
 * Opening the drawer fills the radio group with the current tab's courses. Checking one stores its
 * id in the tab map and broadcasts it, tagged with the page index, so the matching list can
 * filter. A local broadcast reloads the courses.
 */
package com.pelvelix.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvelix.dddd.R;
import com.pelvelix.fragment.MyAnsweredListFragment;
import com.pelvelix.http.CallEarliest;
import com.pelvelix.http.Callable;
import com.pelvelix.http.Callback;
import com.pelvelix.view.ProgressDialogCustom;
import com.pelvelix.widget.MultiLineRadioGroup;
import com.pelvelix.widget.SlidingDrawer;
import com.mivevan.pelvelix.api.client.model.ServiceResponse;
import com.mivevan.pelvelix.api.client.model.TuestServiceRequest;
import com.mivevan.pelvelix.api.client.model.study.QueryCourseRequest;
import com.mivevan.pelvelix.api.client.support.DefaultApiService;
import com.mivevan.pelvelix.api.infos.CourseInfo;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 我的回答活动类
public class MyAnswerActivity extends AbstractFragmentActivity implements View.OnClickListener, MultiLineRadioGroup.OnCheckedChangedListener,ViewPager.OnPageChangeListener {

    private ProgressDialogCustom myProgressDialog;
    private final String TAG = MyAnswerActivity.class.getSimpleName();
    /**
     * A course_id of -1 means no course filter and matches the "all" entry that loadCourseTask
     * puts first in each course list.
     */
    private List<Map<String,Object>> tabList =  new ArrayList<Map<String,Object>>(); //列表tab列表
    private SlidingDrawer slidingDrawer; //抽屉视图
    private TabPageIndicator indicator; // 上方分类切换指示器
    private LinearLayout courseLy; // 课程视图布局
    private TextView courseView; // 课程标题视图
    private MultiLineRadioGroup radioGroup;// 多项选择处理组件
    private ImageView arrowView; // 课程抽屉按钮
    private Button panLy; // 课程抽屉滑动区域
    private ViewPager pager;
    private MyPageAdapter adapter;
    private CourseUpateReceiver receiver;

    /**
     * These three lists stay null until the first loadCourseTask callback and are replaced by new
     * lists on every reload.
     */
    private List<CourseInfo> courseEncryptList; //加密课程列表
    private List<CourseInfo> coursePublicList; // 公共课程列表
    private List<CourseInfo> courseRewardList; // 悬赏课程列表


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.my_answer);
        findViewById();
    }

    public void findViewById(){
        ImageView btnView = (ImageView)findViewById(R.id.btn_back);
        btnView.setVisibility(View.VISIBLE);
        btnView.setOnClickListener(this);
        if(getIntent() != null){
            String title = getIntent().getStringExtra("title");
            TextView topTitleView =(TextView)findViewById(R.id.title);
            topTitleView.setText(title == null ? "" : title);
        }
        // The tab order sets the page order: index 0 is category 1 (encryption), index 1 is
        // category 2 (reward), index 2 is category 0 (public).
        Map<String,Object> map = new HashMap<String,Object>();
        map.put("title",this.getString(R.string.tab_encryption));
        map.put("category_id", 1);
        map.put("course_id",-1l);
        tabList.add(map);
        Map<String,Object> map1 = new HashMap<String,Object>();
        map1.put("title",this.getString(R.string.tab_reward));
        map1.put("category_id",2);
        map1.put("course_id",-1l);
        tabList.add(map1);
        Map<String,Object> map2 = new HashMap<String,Object>();
        map2.put("title",this.getString(R.string.tab_public));
        map2.put("category_id",0);
        map2.put("course_id",-1l);
        tabList.add(map2);

        slidingDrawer = (SlidingDrawer)findViewById(R.id.drawer);
        panLy = (Button)findViewById(R.id.outsid);
        panLy.setOnClickListener(this);
        arrowView = (ImageView)findViewById(R.id.course_arrow);
        courseView = (TextView)findViewById(R.id.course);
        courseLy = (LinearLayout)findViewById(R.id.courseLy);
        courseLy.setOnClickListener(this);
        radioGroup = (MultiLineRadioGroup)findViewById(R.id.radiogroup);
        radioGroup.setOnCheckChangedListener(this);
        // The first choice starts checked; after courses load, that position holds the "all"
        // entry.
        radioGroup.setItemChecked(0);

        //初始化tab
        adapter = new MyPageAdapter(getSupportFragmentManager());
        pager = (ViewPager) findViewById(R.id.tab_pager);
        pager.setAdapter(adapter);
        indicator = (TabPageIndicator)findViewById(R.id.tab_indicator);
        indicator.setViewPager(pager);
        // With a limit of 3, the two pages beside the current one are kept alive, so no tab's
        // fragment is rebuilt when the user switches tabs.
        pager.setOffscreenPageLimit(tabList.size());
        pager.setOnPageChangeListener(this);
        pager.setCurrentItem(0);
        //load course info;
        loadCourseTask();
        // Any local "update_course_receiver" broadcast reloads the course lists; onDestroy
        // unregisters this receiver.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("update_course_receiver");
        receiver = new CourseUpateReceiver();
        localBroadcastManager.registerReceiver(receiver, filter);

    }

    /**
     * Opens or closes the course drawer and turns the arrow to match. Opening first rebuilds the
     * choices for the current tab, so the drawer shows that tab's courses.
     */
    private void slidingToggle(){
        RotateAnimation rotateAnimation = null;
        if(slidingDrawer.isOpened()){
            rotateAnimation  = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, (float)0.5, Animation.RELATIVE_TO_SELF, (float)0.5);
        }else {
            courseOnPan();
            rotateAnimation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, (float) 0.5, Animation.RELATIVE_TO_SELF, (float) 0.5);
        }
        rotateAnimation.setDuration(100);
        // fillAfter keeps the arrow at its end angle after the 100 ms rotation instead of snapping
        // back.
        rotateAnimation.setFillAfter(true);
        arrowView.startAnimation(rotateAnimation);
        slidingDrawer.animateToggle();
    }

    /**
     * Fills the radio group with the current tab's course titles and checks the one whose id
     * equals the tab's stored course_id.
     */
    private void courseOnPan(){
        Map<String,Object> map = tabList.get(pager.getCurrentItem());
        int categoryId = (Integer) map.get("category_id");
        long cId = (Long) map.get("course_id");
        List<String> tmp = new ArrayList<String>();
        int position = 0;
        List<CourseInfo> courseList = null;
        // Category 1 uses the encrypted list, 2 the reward list, and anything else, including 0,
        // the public list.
        if(categoryId == 1){
            courseList = courseEncryptList;
        }else if (categoryId ==2){
            courseList = courseRewardList;
        }else {
            courseList = coursePublicList;
        }
        // If no id matches, position stays 0. For example, a stored course_id of -1 matches the
        // "all" entry at index 0. When the list is still null the loop is skipped and the group is
        // left empty.
        for(int i=0;courseList != null && i<courseList.size();i++){
            if(cId == courseList.get(i).getId())
                position = i;
            tmp.add(courseList.get(i).getTitle());
        }
        radioGroup.removeAll();
        radioGroup.addAll(tmp);
        radioGroup.setItemChecked(position);
    }

    @Override
    public void onItemChecked(MultiLineRadioGroup group, int id, boolean checked) {
        if(checked){
            //此处改变tab index 下的courseId
            Map<String,Object> map = tabList.get(pager.getCurrentItem());
            int categoryId = (Integer) map.get("category_id");
            List<CourseInfo> courseList = null;
            if(categoryId == 1){
                courseList = courseEncryptList;
            }else if(categoryId == 2 ){
                courseList = courseRewardList;
            }else {
                courseList = coursePublicList;
            }
            // The checked index maps directly into the course list; an index past its end is
            // ignored.
            CourseInfo courseInfo = id < courseList.size() ? courseList.get(id) : null;
            if(courseInfo != null){
                // Saving the id in the tab map lets courseOnPan re-check it and onPageSelected
                // show its title after a tab switch.
                map.put("course_id",courseInfo.getId());
                courseView.setText(courseInfo.getTitle());
                //过滤课程
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
                Intent intent = new Intent();
                intent.setAction("my_answer_course_change_receiver");
                intent.putExtra("course_id",courseInfo.getId());
                // "tag" carries the same page index that getItem puts in the fragment's arguments,
                // so a receiver can match the broadcast to a single page.
                intent.putExtra("tag",pager.getCurrentItem());
                localBroadcastManager.sendBroadcast(intent);
            }
        }
        // The drawer toggles on every change event, whether the item was checked or unchecked.
        slidingToggle();
    }

    public void onClick(View v)
    {
        switch (v.getId()){
            case R.id.btn_back:
                finish();
                break;
            case R.id.courseLy:
                slidingToggle();
                break;
            case R.id.outsid:
                slidingToggle();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered only if it was created.
        if(receiver != null){
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
            localBroadcastManager.unregisterReceiver(receiver);
        }
    }


    /**
     * Builds one MyAnsweredListFragment per tab from that tab's map.
     */
    class MyPageAdapter extends FragmentPagerAdapter {
        private FragmentManager fm;
        public MyPageAdapter(FragmentManager fm) {
            super(fm);
            this.fm = fm;
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            MyAnsweredListFragment fragment = null;
            // With an empty or null tabList no fragment is built and null is returned.
            if(tabList != null && tabList.size() >0){
                Map<String,Object> map = tabList.get(position);
                Bundle bundle = new Bundle();
                // The fragment gets the course_id the tab held when it was created; later changes
                // reach it only through the broadcast.
                bundle.putLong("course_id", (Long) map.get("course_id"));
                bundle.putInt("category_id", (Integer) map.get("category_id"));
                //Filter将要使用
                bundle.putInt("tag", position);
                fragment = new MyAnsweredListFragment();
                fragment.setArguments(bundle);
            }
            return fragment;
        }

        /**
         * Removes every fragment the manager holds in a single transaction and runs it at once, so
         * the pages are gone before the method returns.
         */
        public void clearCache() {
            List<android.support.v4.app.Fragment> list = fm.getFragments();
            if (list != null) {
                FragmentTransaction ft = fm.beginTransaction();
                for (android.support.v4.app.Fragment f : list) {
                    if (f != null) {
                        ft.remove(f);
                    }
                }
                // commitAllowingStateLoss lets the removal go through even after the activity
                // state has been saved.
                ft.commitAllowingStateLoss();
                fm.executePendingTransactions();
            }
        }
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the ViewPager treat every page as removed when
            // notifyDataSetChanged is called, so all pages are rebuilt through getItem.
            return POSITION_NONE;
        }
        @Override
        public int getCount() {
            return tabList == null ? 0 : tabList.size();
        }
        @Override
        public CharSequence getPageTitle(int position) {
            // The indicator uses this title as the tab label.
            return (String)tabList.get(position).get("title");
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }
    @Override
    public void onPageSelected(int currItem) {
        // Keeps the indicator in step when the page is changed by swiping.
        indicator.setCurrentItem(currItem);
        Map<String,Object> map = tabList.get(currItem);
        int categoryId = (Integer)map.get("category_id");
        long courseId = (Long)map.get("course_id");
        List<CourseInfo> courseList = null;
        if(categoryId == 1){
            courseList = courseEncryptList;
        }else if(categoryId == 2 ){
            courseList = courseRewardList;
        }else {
            courseList = coursePublicList;
        }
        // Shows the title of the course stored for the new tab. If no entry matches, or the list
        // is not loaded yet, courseView keeps its previous text.
        for(int i=0;courseList !=null && i<courseList.size();i++){
            if(courseId == courseList.get(i).getId()){
                courseView.setText(courseList.get(i).getTitle());
            }
        }
    }
    @Override
    public void onPageScrollStateChanged(int arg0) {
    }


    /**
     * Fetches the encrypted, public and reward course lists one after another on the background
     * thread, then publishes them in the callback.
     */
    private void loadCourseTask(){
        final List<CourseInfo> encryptList = new ArrayList<CourseInfo>();
        final List<CourseInfo> publicList = new ArrayList<CourseInfo>();
        final List<CourseInfo> rewardList = new ArrayList<CourseInfo>();
        doAsync(null,this,new CallEarliest<String>() {
            @Override
            public void onCallEarliest() throws Exception {
                startProgressDialog(0);
            }
        },new Callable<ServiceResponse<CourseInfo[]>,String>(){
            @Override
            public ServiceResponse<CourseInfo[]> call(String... params) throws Exception {
                QueryCourseRequest courseRequest = new QueryCourseRequest();
                // Type 1 fills the encrypted list and type 0 the public list; queryDefCourse fills
                // the reward list. A failed call leaves its list empty, and the other calls still
                // run.
                courseRequest.setType(1);
                ServiceResponse<CourseInfo[]> response = DefaultApiService.getDefaultApiService().queryCourse(courseRequest);
                if(response != null && response.getCode() != null && response.getCode() == 0 && response.getData()!=null){
                    for(int i=0;i<response.getData().length;i++)
                        encryptList.add(response.getData()[i]);
                }
                courseRequest.setType(0);
                response = DefaultApiService.getDefaultApiService().queryCourse(courseRequest);
                if(response != null && response.getCode() != null && response.getCode() == 0 && response.getData()!=null){
                    for(int i=0;i<response.getData().length;i++)
                        publicList.add(response.getData()[i]);
                }

                TuestServiceRequest request = new TuestServiceRequest();
                response = DefaultApiService.getDefaultApiService().queryDefCourse(request);
                if(response != null && response.getCode() != null && response.getCode() == 0 && response.getData() != null){
                    for(int i=0;i<response.getData().length;i++)
                        rewardList.add(response.getData()[i]);
                }
                // Only the last response is returned; the callback does not read it, because the
                // lists are filled here.
                return response;
            }
        },new Callback<ServiceResponse<CourseInfo[]>>(){
            @Override
            public void onCallback(ServiceResponse<CourseInfo[]> serviceResponse) {
                stopProgressDialog(0);
                // Each list gets its own "all" entry with id -1 at index 0, so a tab whose
                // course_id is -1 resolves to it.
                CourseInfo courseInfo = new CourseInfo();
                courseInfo.setTitle("全部");
                courseInfo.setId(-1l);
                encryptList.add(0,courseInfo);
                // The fields are assigned only after the background work is finished, so the
                // drawer sees either the old lists or the complete new ones.
                courseEncryptList = encryptList;
                CourseInfo courseInfo2 = new CourseInfo();
                courseInfo2.setTitle("全部");
                courseInfo2.setId(-1l);
                publicList.add(0,courseInfo2);
                coursePublicList = publicList;
                CourseInfo courseInfo3 = new CourseInfo();
                courseInfo3.setTitle("全部");
                courseInfo3.setId(-1l);
                rewardList.add(0,courseInfo3);
                courseRewardList = rewardList;
            }
        });
    }


    @Override
    public void startProgressDialog(int pageIndex) {
        // The dialog is created once and reused; the isShowing check prevents a second show.
        if(myProgressDialog == null){
            myProgressDialog = new ProgressDialogCustom(this);
            myProgressDialog.setMessage("");
        }
        if(!myProgressDialog.isShowing()){
            myProgressDialog.show();
        }
    }

    @Override
    public void stopProgressDialog(int pageIndex) {
        if(myProgressDialog != null){
            myProgressDialog.dismiss();
        }
    }
    @Override
    public void finish() {
        super.finish();
        // Every finish path plays the reverse slide animation.
        overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key closes the screen; the method returns false for every key, including
            // back.
            finish();
        }
        return false;
    }
    class CourseUpateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast runs a full reload of all three course lists.
            loadCourseTask();
        }
    }

}
