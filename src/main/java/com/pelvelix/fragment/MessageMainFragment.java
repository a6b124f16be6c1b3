/*
 * Shows the message tab: four rows, one per message type, each with a count badge, and opens the
 * message list for the tapped type. The type codes "4", "3", "2" and "1" tie three things
 * together: the map keys setMessageNewStat reads, the type extra that onClick sends, and the rows
 * and badges they belong to. Each time the tab resumes or the list returns OK, it sends a
 * "message_new" broadcast. The public setMessageNewStat sets the badges from whatever count map it
 * is given.
 */
package com.pelvelix.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvelix.activity.MyMessageListActivity;
import com.pelvelix.dddd.R;

import java.util.Map;

public class MessageMainFragment extends BaseFragment implements View.OnClickListener{

    public static String FRAGMENT_TAG=MessageMainFragment.class.getSimpleName();

    /**
     * Request code for the message list, matched in onActivityResult to recognise that list's
     * result.
     */
    private final int SHOW_MESSAGE = 110;

    private View rootView;
    private TextView msgSystemCount;
    private TextView msgAnswerCount;
    private TextView msgInquiryCount;
    private TextView msgAcceptCount;

    private LinearLayout msgSystemLy;
    private LinearLayout msgAnswerLy;
    private LinearLayout msgInquiryLy;
    private LinearLayout msgAcceptLy;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once and cached. Each view is looked up and given its listener only while its
        // field is null, so reopening the tab reuses the same tree and its badges.
        if(rootView == null){
            rootView = inflater.inflate(R.layout.fragment_tab_message,null);
        }
        if(msgSystemCount == null){
            msgSystemCount = (TextView)rootView.findViewById(R.id.msgSystem_count);
        }
        if(msgAnswerCount == null){
            msgAnswerCount = (TextView)rootView.findViewById(R.id.msgAnswer_count);
        }
        if(msgInquiryCount == null){
            msgInquiryCount = (TextView)rootView.findViewById(R.id.msgInquiry_count);
        }
        if(msgAcceptCount == null){
            msgAcceptCount = (TextView)rootView.findViewById(R.id.msgAccept_count);
        }
        if(msgSystemLy == null){
            msgSystemLy = (LinearLayout)rootView.findViewById(R.id.msgSystem);
            msgSystemLy.setOnClickListener(this);
        }
        if(msgAnswerLy == null){
            msgAnswerLy = (LinearLayout)rootView.findViewById(R.id.msgAnswer);
            msgAnswerLy.setOnClickListener(this);
        }
        if(msgAcceptLy == null){
            msgAcceptLy = (LinearLayout)rootView.findViewById(R.id.msgAccept);
            msgAcceptLy.setOnClickListener(this);
        }
        if(msgInquiryLy == null){
            msgInquiryLy = (LinearLayout)rootView.findViewById(R.id.msgInquiry);
            msgInquiryLy.setOnClickListener(this);
        }
        return rootView;
    }

    /**
     * Maps the type keys to badges: "4" system, "3" answer, "2" accept and "1" inquiry. A null map
     * or a missing key counts as 0. Each badge shows its count and is hidden when the count is 0
     * or less; for example, a map holding only "3" to 2 shows 2 on the answer badge and hides the
     * other three. It writes to the badge views directly, so onCreateView must have run first.
     */
    public void setMessageNewStat(Map<String, Integer> messageMap) {
        int sysMessageCount = 0,
                answerMessageCount = 0,
                acceptMessageCount = 0,
                questionMessageCount = 0;
        if(messageMap != null){
            if(messageMap.get("4") == null)
                sysMessageCount = 0;
            else
                sysMessageCount = messageMap.get("4");
            if(messageMap.get("3") == null)
                answerMessageCount = 0;
            else
                answerMessageCount = messageMap.get("3");
            if(messageMap.get("2") == null)
                acceptMessageCount = 0;
            else
                acceptMessageCount = messageMap.get("2");
            if(messageMap.get("1") == null)
                questionMessageCount = 0;
            else
                questionMessageCount = messageMap.get("1");
        }
        msgSystemCount.setText(String.valueOf(sysMessageCount));
        msgAnswerCount.setText(String.valueOf(answerMessageCount));
        msgAcceptCount.setText(String.valueOf(acceptMessageCount));
        msgInquiryCount.setText(String.valueOf(questionMessageCount));

        msgSystemCount.setVisibility(sysMessageCount > 0 ? View.VISIBLE : View.GONE);
        msgAcceptCount.setVisibility(acceptMessageCount > 0 ? View.VISIBLE : View.GONE);
        msgAnswerCount.setVisibility(answerMessageCount > 0 ? View.VISIBLE : View.GONE);
        msgInquiryCount.setVisibility(questionMessageCount > 0 ? View.VISIBLE : View.GONE);
    }


    @Override
    public void onClick(View v) {
        // One intent is built for every click, and the switch only adds the type extra that
        // matches the tapped row.
        Intent intent = new Intent(getActivity(), MyMessageListActivity.class);
        switch (v.getId()){
            case R.id.msgSystem:
                intent.putExtra("type","4");
                break;
            case R.id.msgAnswer:
                intent.putExtra("type","3");
                break;
            case R.id.msgAccept:
                intent.putExtra("type","2");
                break;
            case R.id.msgInquiry:
                intent.putExtra("type","1");
                break;
            default:
                break;
        }
        // Started for result so that a returning list can trigger a refresh in onActivityResult.
        startActivityForResult(intent, SHOW_MESSAGE);
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Activity activity = getActivity();
        // On RESULT_OK from the list, it sends the same message_new broadcast as onResume, so the
        // counts are asked for again after the list closes.
        if (resultCode == activity.RESULT_OK) {
            if(requestCode == SHOW_MESSAGE){
                //更新消息状态
                Intent intent = new Intent("message_new");
                getActivity().sendBroadcast(intent);
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        //更新消息状态
        Intent intent = new Intent("message_new");
        // Sent on every resume, so receivers of message_new get a fresh trigger each time the tab
        // comes back.
        getActivity().sendBroadcast(intent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the cached rootView from its old parent so the next onCreateView can return the
        // same view.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }
}
