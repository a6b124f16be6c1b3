package com.pelvelix.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.pelvelix.dddd.R;
import com.pelvelix.fragment.FragmentFactory;
import com.pelvelix.fragment.MeMainFragment;
import com.pelvelix.fragment.MessageMainFragment;
import com.pelvelix.fragment.QuestionMainFragment;
import com.pelvelix.fragment.QuestonPushMainFragment;
import com.pelvelix.sqlite.DataBaseManager;
import com.pelvelix.sqlite.MessageUtils;
import com.pelvelix.sqlite.MySQLiteOpenHelper;
import com.pelvelix.util.AppConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * The main screen: question, publish, message and me tabs over one content container. The
 * message tab shows the number of unread local messages.
 */
public class MainTabActivity extends AbstractFragmentActivity implements View.OnClickListener {
    private final String TAG = MainTabActivity.class.getSimpleName();

    private static final int TAB_MESSAGE = 2;

    private final String[] tabTags = {QuestionMainFragment.FRAGMENT_TAG, QuestonPushMainFragment.FRAGMENT_TAG,
            MessageMainFragment.FRAGMENT_TAG, MeMainFragment.FRAGMENT_TAG};

    private TextView[] tabViews;

    /** 消息未读数 */
    private TextView messageCountView;

    private int currentIndex = -1;

    private MessageNewReceiver messageReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tab);

        tabViews = new TextView[]{(TextView) findViewById(R.id.tab_question), (TextView) findViewById(R.id.tab_push),
                (TextView) findViewById(R.id.tab_message), (TextView) findViewById(R.id.tab_me)};
        for (TextView tabView : tabViews) {
            tabView.setOnClickListener(this);
        }
        messageCountView = (TextView) findViewById(R.id.tab_message_count);

        // MessageMainFragment and the push receiver ask for fresh counts with this global broadcast.
        messageReceiver = new MessageNewReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AppConfig.BroadCastAction.MESSAGE_NEW_RECEIVER);
        registerReceiver(messageReceiver, intentFilter);

        // Opened from a push notification: go straight to the messages.
        boolean isNotifyLauncher = getIntent().getBooleanExtra("isNotifyLauncher", false);
        showTab(isNotifyLauncher ? TAB_MESSAGE : 0);
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabViews.length; i++) {
            if (tabViews[i] == v) {
                showTab(i);
                break;
            }
        }
    }

    /**
     * Shows the tab's fragment (created through FragmentFactory the first time) and hides the
     * others. The visible hint tells the fragments which one the user is looking at.
     */
    private void showTab(int index) {
        if (index == currentIndex) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < tabTags.length; i++) {
            Fragment fragment = fm.findFragmentByTag(tabTags[i]);
            if (i == index) {
                if (fragment == null) {
                    fragment = FragmentFactory.getFragmentByTag(tabTags[i]);
                    ft.add(R.id.main_content, fragment, tabTags[i]);
                } else {
                    ft.show(fragment);
                    fragment.setUserVisibleHint(true);
                }
            } else if (fragment != null) {
                ft.hide(fragment);
                fragment.setUserVisibleHint(false);
            }
            tabViews[i].setSelected(i == index);
        }
        ft.commit();
        currentIndex = index;
    }

    /**
     * Counts the unread messages per type, shows the total on the message tab and passes the
     * counts to the message fragment once its views exist.
     */
    private void updateMessageStat() {
        MySQLiteOpenHelper helper = MySQLiteOpenHelper.getInstance(getApplicationContext(), AppConfig.DB_VERSION);
        DataBaseManager manager = DataBaseManager.getInstance(helper);
        SQLiteDatabase db = manager.openDatabase();
        Map<String, Integer> messageMap = MessageUtils.statMessage(db);
        manager.closeDatabase();

        int total = 0;
        if (messageMap != null) {
            for (Integer count : messageMap.values()) {
                total += count;
            }
        }
        messageCountView.setText(String.valueOf(total));
        messageCountView.setVisibility(total > 0 ? View.VISIBLE : View.GONE);

        MessageMainFragment messageFragment = (MessageMainFragment) getSupportFragmentManager()
                .findFragmentByTag(MessageMainFragment.FRAGMENT_TAG);
        if (messageFragment != null && messageFragment.getView() != null) {
            messageFragment.setMessageNewStat(messageMap);
        }
    }

    class MessageNewReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateMessageStat();
        }
    }

    @Override
    public void startProgressDialog(int pageIndex) {
    }

    @Override
    public void stopProgressDialog(int pageIndex) {
    }

    /**
     * The back key leaves the app: the exit broadcast closes every screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            systemExit();
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        updateMessageStat();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (messageReceiver != null) {
            unregisterReceiver(messageReceiver);
        }
    }
}
