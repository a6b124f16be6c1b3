/*
 * Shows a picture as the background of this layout, scaled to the screen width minus two side
 * margins, and places small tag views on it at positions stored in the picture's content info.
 * initView starts the image load through Glide, and scaleBitMap then sizes the layout and builds
 * one tag view per stored label. The touch listener turns raw events into long press, single
 * click, double click and drag by posting delayed runnables to one handler. The handler turns each
 * gesture into a dialog or a call on the PictureTagEvent listener. Label coordinates are kept in
 * source-image pixels and converted with scalRatio whenever a tag view is placed or moved.
 */
package com.pelvelix.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.pelvelix.dddd.R;
import com.pelvelix.interfaces.DialogActionClickEventBack;
import com.pelvelix.interfaces.DialogButtonsClickEventBack;
import com.pelvelix.view.ConfirmDialog;
import com.pelvelix.view.MarkerChoiceDialog;
import com.pelvelix.view.PictureTagView;
import com.mivevan.pelvelix.api.infos.ContentInfo;
import com.mivevan.pelvelix.api.infos.LabelInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：图片层的自定义大布局容器
 */
@SuppressLint("NewApi")
public class PictureTagLayout extends RelativeLayout implements View.OnTouchListener {

    /**
     * Set by hasView on each press to the child under the finger, or null for the background; the
     * long-press and click runnables read it to choose between tag actions and picture actions.
     */
    private View touchView;//点击的标记view
    /**
     * Press position in this layout's own coordinates, used as the drag origin and as the spot for
     * a new tag.
     */
    int startX = 0;
    int startY = 0;
    /**
     * Left and top of touchView at the press; moveView adds the finger's offset to these.
     */
    int startTouchViewLeft = 0;
    int startTouchViewTop = 0;
    /**
     * Filled by initView and needed by scaleBitMap, so initView must run before the bitmap
     * arrives.
     */
    int screenWidth = 0;//整个屏幕的宽度
    int srcWidth = 0;//原图宽
    int srcHeight = 0;//原图高
    int outWidth = 0;//展示的宽
    int outHeight = 0;//展示的高
    /**
     * Display width divided by source width, so source coordinates times this give layout pixels.
     * Example: a 2000 px wide image shown at 1000 px gives 0.5, and a label at x 400 is drawn at
     * 200.
     */
    float scalRatio = 1;//实际展示宽相对于原图宽缩放比例
    /**
     * EDIT enables dragging, adding and removing tags and deleting the picture; NORMAL only
     * reports clicks.
     */
    private Status status = Status.NORMAL;
    private BelongTo belongTo = BelongTo.TEACHER;
    private PictureTagEvent tagEvent;
    /**
     * Each ACTION_DOWN adds one. A move, a long press or a run of the click runnable sets it back
     * to 0, so 2 or more when the click runnable runs means a double click.
     */
    private int mClickCount = 0;
    // 记录ACTION_DOWN时的时间
    private long mCurrentClickTime;
    /**
     * Last action kind: 0 down, 2 move, 1 up or cancel. The long-press runnable does nothing once
     * it is 1.
     */
    private int motionEvent;

    /**
     * Both are pending on mBaseHandler. The click runnable is removed on the next ACTION_DOWN, so
     * two quick taps give one delayed double-click check instead of two single clicks.
     */
    private LongPressedThread mLongPressedThread;
    private ClickPressedThread mPrevClickThread;
    // 手指按在屏幕上的
    private int mDownInScreenX, mDownInScreenY;

    // 手指当前按在屏幕上的
    private int mCurrentInScreenX, mCurrentInScreenY;

    /**
     * Menu entries for the tag-type dialog, each holding a drawable id and a caption. Their order
     * matters because choiseItemType maps index 1 to image and 2 to voice.
     */
    private List<Map<String, Object>> actList;
    private ContentInfo contentInfo = new ContentInfo();
    /**
     * Kept in the same order as the labels array in contentInfo, which is rebuilt from it after
     * each change. Indexes into it come from the tags of child views.
     */
    private List<LabelInfo> labelInfoList = new ArrayList<>();

    /**
     * Message codes that mBaseHandler dispatches on.
     */
    private static final int LONG_PRESS_REMOVE_TAG_EVENT = 1;
    private static final int LONG_PRESS_DELETE_EVENT = 2;
    private static final int CLICK_PRESS_EVENT = 3;
    private static final int SHOW_PICTURE_TAG_CONTENT_EVENT = 4;
    private static final int ADD_PICTURE_TAG_EVENT = 5;
    private static final int DOUBLE_PRESS_EVENT = 6;

    /**
     * 长按的时间阈值
     */
    private static final long LONG_PRESS_TIME = 500;
    /**
     * 连续点击阈值
     */
    private static final long CLICK_SPACING_TIME = 250;

    /**
     * 可滑动的像素范围
     */
    private static final int CLICKRANGE = 5;

    /**
     * Both constructors call init so the layout receives its own touches.
     */
    public PictureTagLayout(Context context) {
        super(context, null);
        init();
    }

    public PictureTagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnTouchListener(this);
    }

    /**
     * Records the screen width, mode, owner and listener, builds the tag-type menu and starts the
     * asynchronous image load. The layout is sized and its tags are created only later, when the
     * bitmap arrives.
     */
    public void initView(Activity context, ContentInfo contentInfo, Status sts, BelongTo belongTo, PictureTagEvent tagEvent) {
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        this.status = sts;
        this.belongTo = belongTo;
        this.contentInfo = contentInfo;
        this.tagEvent = tagEvent;

        actList = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();
        map.put("id", R.drawable.ic_picture_marker_txt);
        map.put("txt", "文字");
        actList.add(map);

        map = new HashMap<>();
        map.put("id", R.drawable.ic_picture_marker_photo);
        map.put("txt", "图片");
        actList.add(map);

        map = new HashMap<>();
        map.put("id", R.drawable.ic_picture_marker_voice);
        map.put("txt", "语音");
        actList.add(map);

        // With no URL in contentInfo, its text field is taken as the image location.
        String url = "";
        if (TextUtils.isEmpty(this.contentInfo.getUrl())) {
            url = this.contentInfo.getText();
        } else {
            url = this.contentInfo.getUrl();
        }

        // Strings under external storage are loaded as local files with disk caching off. Anything
        // else goes to Glide as a URL with the source data cached on disk. Both targets hand the
        // decoded bitmap to scaleBitMap.
        if (url.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())) {
            Glide.with(context).load(new File(url)).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(
                    R.drawable.ic_question_camera).error(R.drawable.ic_question_camera).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    scaleBitMap(resource);
                }
            });
        } else {
            Glide.with(context).load(url).asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(
                    R.drawable.ic_question_camera).error(R.drawable.ic_question_camera).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    scaleBitMap(resource);
                }
            });
        }
    }

    /**
     * Returns true for every event so the layout keeps receiving the whole gesture.
     */
    @Override
    public boolean onTouch(View v, MotionEvent arg1) {
        // ---调用getRawX()即可
        mCurrentInScreenX = (int) arg1.getRawX();
        mCurrentInScreenY = (int) arg1.getRawY();

        switch (arg1.getAction()) {
            case MotionEvent.ACTION_DOWN:
                motionEvent = 0;
                mDownInScreenX = (int) arg1.getRawX();
                mDownInScreenY = (int) arg1.getRawY();
                mCurrentClickTime = Calendar.getInstance().getTimeInMillis();
                // The count goes up before the previous click runnable is removed. A second tap
                // inside CLICK_SPACING_TIME of the first release therefore leaves a count of 2 for
                // the next runnable.
                mClickCount++;
                if (mPrevClickThread != null) {
                    mBaseHandler.removeCallbacks(mPrevClickThread);
                }

                // The long press fires LONG_PRESS_TIME ms after the press unless a move beyond
                // CLICKRANGE or a quick release removes it first.
                mLongPressedThread = new LongPressedThread();
                mBaseHandler.postDelayed(mLongPressedThread, LONG_PRESS_TIME);
                touchView = null;//点击的位置判断是否存在标签点，如果有会设置此对象
                // View-relative coordinates are used here, while isMoved works on the raw screen
                // coordinates taken above.
                startX = (int) arg1.getX();
                startY = (int) arg1.getY();
                // hasView sets touchView and stores the view's child index as its tag. Its
                // starting left and top are saved for the drag.
                if (hasView(startX, startY)) {
                    startTouchViewLeft = touchView.getLeft();
                    startTouchViewTop = touchView.getTop();
                    break;
                }
                break;
            case MotionEvent.ACTION_MOVE:// 移动
                motionEvent = 2;
                // Moving more than CLICKRANGE from the press cancels both the long press and the
                // click count, which turns the gesture into a drag.
                if (isMoved()) {
                    mClickCount = 0;
                    mBaseHandler.removeCallbacks(mLongPressedThread);
                    Log.d("=======", "moved ->cancel long click");
                }
                // Only edit mode drags. moveView does nothing when the press did not land on a
                // tag.
                if (status == Status.EDIT) {
                    moveView((int) arg1.getX(), (int) arg1.getY(), v);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                motionEvent = 1;
                // Releases the intercept block that moveView requested, so parent containers can
                // handle touches again.
                v.getParent().requestDisallowInterceptTouchEvent(false);

                // A drag has ended. The listener is told to save positions, and touchView is
                // cleared so no pending runnable acts on it.
                if (isMoved()) {
                    // 放置位置
                    mClickCount = 0;
                    mBaseHandler.removeCallbacks(mLongPressedThread);
                    touchView = null;
                    if (tagEvent != null)
                        tagEvent.updateTagPosition(this);
                    break;
                }

                // 单击或双击
                if (Calendar.getInstance().getTimeInMillis() - mCurrentClickTime <= LONG_PRESS_TIME) {
                    mBaseHandler.removeCallbacks(mLongPressedThread);
                    mPrevClickThread = new ClickPressedThread();
                    mBaseHandler.postDelayed(mPrevClickThread, CLICK_SPACING_TIME);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 判断 手指在屏幕上移动的距离是否大于5px
     *
     * @return
     */
    private boolean isMoved() {
        // Raw screen positions are compared, so a drift of more than 5 px on either axis counts as
        // a move.
        return Math.abs(mDownInScreenX - mCurrentInScreenX) > CLICKRANGE
                || Math.abs(mDownInScreenY - mCurrentInScreenY) > CLICKRANGE;
    }

    /**
     * 描述：展示标签内容
     *
     * @param labelInfo 标签信息
     */
    private void showPictureTagConent(LabelInfo labelInfo) {
        if (tagEvent != null)
            tagEvent.showPictureTagContent(this, labelInfo);
    }

    /**
     * 描述：点击背景图片层
     */
    private void clickBgView() {
        if (tagEvent != null)
            tagEvent.onClickBgView(this);
    }

    /**
     * 描述：双击背景
     */
    private void doublePicture() {
        if (tagEvent != null)
            tagEvent.doubleClickBgView(this);
    }

    /**
     * 描述：选择标签类型对话框
     *
     * @param x
     * @param y
     */
    private void choiseItemType(final int x, final int y) {
        // The menu maps index 1 to an image tag, 2 to a voice tag and any other index to text. The
        // type string and the press position in layout pixels go to the listener through addItem.
        // Cancelling does nothing.
        Dialog dialog = new MarkerChoiceDialog(getContext(), actList,
                new DialogActionClickEventBack() {
                    @Override
                    public void cancelClick(Dialog dialog) {
                    }

                    @Override
                    public void actionClick(Dialog dialog, int index) {
                        dialog.dismiss();
                        PictureTagView.Type type = PictureTagView.Type.TEXT;
                        String t = "TEXT";
                        if (index == 1)
                            type = PictureTagView.Type.IMAGE;
                        else if (index == 2)
                            type = PictureTagView.Type.VOICE;

                        if (type == PictureTagView.Type.TEXT)
                            t = "TEXT";
                        else if (type == PictureTagView.Type.IMAGE)
                            t = "IMAGE";
                        else if (type == PictureTagView.Type.VOICE)
                            t = "VOICE";

                        LabelInfo labelInfo = new LabelInfo();
                        labelInfo.setType(t);
                        labelInfo.setX(x);
                        labelInfo.setY(y);

                        // Only hands the label to the listener; no view is added to this layout
                        // here.
                        addItem(labelInfo);
                    }
                });
        dialog.show();
    }

    /**
     * 描述：添加标签项目
     *
     * @param labelInfo
     */
    private void addItem(LabelInfo labelInfo) {
        if (tagEvent != null)
            tagEvent.addPictureTag(this, labelInfo);
    }


    /**
     * 描述：删除图片对话框
     */
    private void deletePicture() {
        // On confirm, delete only notifies the listener; nothing is removed locally.
        Dialog dialog = new ConfirmDialog(getContext(),
                new DialogButtonsClickEventBack() {

                    @Override
                    public void okClick(Dialog dialog, Object value) {
                        dialog.dismiss();
                        delete();
                    }

                    @Override
                    public void cancelClick(Object value) {
                    }
                }, "确定要删除图片？", "");
        dialog.show();
    }

    /**
     * 描述：删除图片
     */
    private void delete() {
        if (tagEvent != null)
            tagEvent.deletePicture(this);
    }

    /**
     * 描述：移除标签对话框
     *
     * @param viewIndex
     */
    private void removeTagDialog(final Integer viewIndex) {
        // The index comes from the pressed view's tag, which hasView set to its child index.
        Dialog dialog = new ConfirmDialog(getContext(),
                new DialogButtonsClickEventBack() {

                    @Override
                    public void okClick(Dialog dialog, Object value) {
                        dialog.dismiss();
                        removeTag(viewIndex);
                    }

                    @Override
                    public void cancelClick(Object value) {
                    }
                }, "确定要移除标签？", "");
        dialog.show();
    }

    /**
     * 描述：长按移除标签view
     */
    private void removeTag(Integer viewIndex) {

        boolean isDel = false;
        // The index must be valid for both the children and the label list; otherwise nothing
        // changes and the failure toast is shown. The same index removes child and label, so child
        // i is taken to pair with label i.
        if (viewIndex >= getChildCount() || viewIndex >= labelInfoList.size()) {
            isDel = false;
        } else {
            removeViewAt(viewIndex);
            // intValue() selects List.remove(int) by position; passing the Integer would call
            // remove(Object) and search for an equal element.
            labelInfoList.remove(viewIndex.intValue());

            LabelInfo[] labels = new LabelInfo[labelInfoList.size()];
            for (int i = 0; i < labelInfoList.size(); i++) {
                labels[i] = labelInfoList.get(i);
            }
            contentInfo.setLabels(labels);
            isDel = true;

            if (tagEvent != null) {
                tagEvent.deleteTag(this);
            }
        }

        if (isDel) {
            touchView = null;
            Toast.makeText(getContext(),
                    getContext().getString(R.string.success_remove),
                    Toast.LENGTH_SHORT).show();

            // Renumbers the remaining tag views from 1 in child order, skipping children that are
            // not PictureTagView.
            int i = 1;

            for (int m = 0; m < getChildCount(); m++) {
                View view = getChildAt(m);
                if (view instanceof PictureTagView) {
                    ((PictureTagView) view).setIndex(i);
                    i++;
                }
            }
        } else {
            Toast.makeText(getContext(),
                    getContext().getString(R.string.err_remove),
                    Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 描述：添加标签点
     *
     * @param labelInfo
     */
    public void addPictureTag(LabelInfo labelInfo) {
        // Takes x and y in layout pixels, shifts them so the marker sits beside the point and
        // stays inside the picture, then stores them in source pixels.
        int x = labelInfo.getX();
        int y = labelInfo.getY();

        //x轴左右居中调整
        if (x > outWidth * 0.5) {// []
            x = x - PictureTagView.getViewWidth();//标签点向x轴负方向偏移
        } else {//****[]********
            x = x - PictureTagView.getViewWidth() / 2;//标签点尽量居中
        }

        // A marker that would cross the right edge is moved left by one more marker width.
        if (x < 0) {
            //标签点超越负方向屏幕，则调整为原点
            x = 0;
        } else if (x + PictureTagView.getViewWidth() > outWidth) {
            //标签点超越正方向宽度，则再向左偏移一个标签宽度
            x = x - PictureTagView.getViewWidth();
        }

        //y轴居中调整
        y = y - PictureTagView.getViewHeight() / 2;
        // After centering on the marker height, y is clamped at 0, or moved up by one marker
        // height when it would cross the bottom.
        if (y < 0) {
            y = 0;
        } else if (y + PictureTagView.getViewHeight() > outHeight) {
            y = y - PictureTagView.getViewHeight();
        }
        //换算成真实图片位置
        int realX = (int) Math.rint(x / scalRatio);
        int realY = (int) Math.rint(y / scalRatio);

        // Dividing by scalRatio maps back to source pixels, and createTag multiplies again. At
        // ratio 0.5, x 201 is stored as 402 and redrawn at 201. Math.rint rounds halves to the
        // even neighbour.
        labelInfo.setX(realX);
        labelInfo.setY(realY);
        // The label is added before createTag, so the new view's index equals the new list size.
        labelInfoList.add(labelInfo);
        LabelInfo[] labels = new LabelInfo[labelInfoList.size()];
        for (int i = 0; i < labelInfoList.size(); i++) {
            labels[i] = labelInfoList.get(i);
        }
        contentInfo.setLabels(labels);
        createTag(labelInfo);
    }

    // 移动标签
    private void moveView(int x, int y, View v) {
        // New margins are the tag's starting position plus the finger's movement since the press.
        // If an axis would leave the picture, it keeps the view's current left or top, so the tag
        // stops at the edge. Asking the parent not to intercept keeps the drag with this layout.
        if (touchView != null) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            layoutParams.leftMargin = x - startX + startTouchViewLeft;
            layoutParams.topMargin = y - startY + startTouchViewTop;

            if (layoutParams.leftMargin < 0 || layoutParams.leftMargin + touchView.getWidth() > outWidth) {
                layoutParams.leftMargin = touchView.getLeft();
            }
            if (layoutParams.topMargin < 0 || layoutParams.topMargin + touchView.getHeight() > outHeight) {
                layoutParams.topMargin = touchView.getTop();
            }
            touchView.setLayoutParams(layoutParams);

            // The tag holds the child index from hasView, which is used here as the label index.
            // The label gets the new position in source pixels; the listener hears of it only on
            // release.
            int indexTag = (Integer) touchView.getTag();
            if (indexTag >= 0 && indexTag < labelInfoList.size()) {
                LabelInfo labelInfo = labelInfoList.get(indexTag);

                int realX = (int) Math.rint(layoutParams.leftMargin / scalRatio);
                int realY = (int) Math.rint(layoutParams.topMargin / scalRatio);

                labelInfo.setX(realX);
                labelInfo.setY(realY);
            }
        }
    }

    /**
     * Walks the children in order and takes the first whose bounds contain the point, storing its
     * child index as the view's tag. With no hit, touchView becomes null.
     */
    private boolean hasView(int x, int y) {
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);

            int left = (int) view.getX();// view左侧相对父布局的X位置
            int top = (int) view.getY();// view上侧相对父布局的Y位置
            // Right and bottom edges in parent coordinates, used as the rectangle's far corner.
            int width = view.getRight();
            int height = view.getBottom();
            Rect rect = new Rect(left, top, width, height);
            if (rect.contains(x, y)) {
                touchView = view;
                touchView.setTag(i);
                return true;
            }
        }
        touchView = null;
        return false;
    }

    /**
     * Runs on the handler's thread after LONG_PRESS_TIME and only acts in edit mode. A press on a
     * tag asks to remove that tag, and a press on the background asks to delete the picture. It is
     * skipped once the finger is up.
     */
    public class LongPressedThread implements Runnable {

        @Override
        public void run() {
            // Clearing the count stops the eventual release from being read as part of a double
            // click.
            mClickCount = 0;
            if (motionEvent != 1) {
                if (status == Status.EDIT) {
                    Log.d("=====", "longclick");
                    if (touchView != null && touchView.getTag() != null) {
                        Message msg = new Message();
                        msg.what = LONG_PRESS_REMOVE_TAG_EVENT;
                        msg.obj = touchView.getTag();
                        mBaseHandler.sendMessage(msg);
                    } else if (touchView == null) {
                        Message msg = new Message();
                        msg.what = LONG_PRESS_DELETE_EVENT;
                        mBaseHandler.sendMessage(msg);
                    }
                }
            }
        }
    }

    // 手指抬起
    public class ClickPressedThread implements Runnable {

        /**
         * Runs CLICK_SPACING_TIME after a tap's release. Two or more taps give a double click,
         * whatever was touched. A single tap on the background adds a tag in edit mode or reports
         * a click otherwise. A single tap on a tag shows its label, found by the child index in
         * the tag.
         */
        @Override
        public void run() {
            if (mClickCount >= 2) {
                mClickCount = 0;
                Log.d("=====", "double click");
                Message msg = new Message();
                msg.what = DOUBLE_PRESS_EVENT;
                mBaseHandler.sendMessage(msg);
            } else {
                Log.d("=====", "sign click");
                Message msg = new Message();
                if (touchView == null) {
                    if (status == Status.EDIT) {
                        msg.what = ADD_PICTURE_TAG_EVENT;
                    } else {
                        msg.what = CLICK_PRESS_EVENT;
                    }
                    mBaseHandler.sendMessage(msg);
                } else if (touchView.getTag() != null) {
                    LabelInfo labelInfo = labelInfoList.get((Integer) touchView.getTag());
                    msg.obj = labelInfo;
                    msg.what = SHOW_PICTURE_TAG_CONTENT_EVENT;
                    mBaseHandler.sendMessage(msg);
                }
            }
            mClickCount = 0;
        }

    }

    /**
     * A Handler built with no Looper binds to the thread that creates this view, normally the main
     * thread, so all dialogs and listener calls run there.
     */
    private Handler mBaseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LONG_PRESS_REMOVE_TAG_EVENT:
                    //长按标签
                    removeTagDialog((Integer) msg.obj);
                    break;
                case LONG_PRESS_DELETE_EVENT:
                    //长按后确认删除
                    deletePicture();
                    break;
                case CLICK_PRESS_EVENT:
                    //点击图片
                    clickBgView();
                    break;
                case DOUBLE_PRESS_EVENT:
                    //双击图片
                    doublePicture();
                    break;
                case SHOW_PICTURE_TAG_CONTENT_EVENT:
                    //点击标签
                    showPictureTagConent((LabelInfo) msg.obj);
                    break;
                case ADD_PICTURE_TAG_EVENT:
                    //添加标签
                    choiseItemType(startX, startY);
                    break;
            }
        }
    };

    /**
     * 描述：创建标签点
     *
     * @param labelInfo
     */
    private void createTag(LabelInfo labelInfo) {
        // Labels without a type are skipped. Source pixels are converted to layout pixels and
        // clamped so the whole marker lies inside the picture; unlike addPictureTag, an overflow
        // is pinned to the edge. Type strings other than IMAGE or VOICE give a text tag.
        if (labelInfo != null && !TextUtils.isEmpty(labelInfo.getType())) {
            int x = (int) Math.rint(labelInfo.getX() * scalRatio);
            int y = (int) Math.rint(labelInfo.getY() * scalRatio);
            PictureTagView.Type type = PictureTagView.Type.TEXT;
            if (labelInfo.getType().equals("IMAGE"))
                type = PictureTagView.Type.IMAGE;
            else if (labelInfo.getType().equals("VOICE"))
                type = PictureTagView.Type.VOICE;

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            PictureTagView tagView = new PictureTagView(getContext(), type, belongTo);
            layoutParams.leftMargin = x;
            if (layoutParams.leftMargin < 0) {
                layoutParams.leftMargin = 0;
            } else if (layoutParams.leftMargin + PictureTagView.getViewWidth() > outWidth) {
                layoutParams.leftMargin = outWidth - PictureTagView.getViewWidth();
            }
            layoutParams.topMargin = y;
            if (layoutParams.topMargin < 0) {
                layoutParams.topMargin = 0;
            } else if (layoutParams.topMargin + PictureTagView.getViewHeight() > outHeight) {
                layoutParams.topMargin = outHeight - PictureTagView.getViewHeight();
            }
            // Callers add the label before calling this, so the first tag is numbered 1.
            tagView.setIndex(labelInfoList.size());
            addView(tagView, layoutParams);
        }
    }

    /**
     * 描述：处理原图
     *
     * @param bmp
     */
    private void scaleBitMap(Bitmap bmp) {
        // Runs when Glide delivers the bitmap. Example: a 1080 px screen with 30 px side margins
        // gives outWidth 1020, and a 2040 by 1530 image then gets ratio 0.5 and outHeight 765.
        if (bmp != null) {
            srcWidth = bmp.getWidth();
            srcHeight = bmp.getHeight();
            outWidth = screenWidth - this.getResources().getDimensionPixelSize(R.dimen.com_margin_left_right) * 2;//图片输出展示宽
            scalRatio = outWidth * 1f / srcWidth;

            Matrix matrix = new Matrix();
            matrix.postScale(scalRatio, scalRatio);
            // The matrix produces a scaled copy, and that copy's height becomes outHeight.
            bmp = Bitmap.createBitmap(bmp, 0, 0, srcWidth, srcHeight, matrix,
                    true);
            outHeight = bmp.getHeight();

            BitmapDrawable bd = new BitmapDrawable(null, bmp);
            setBackground(bd);

            // Requires layout params to exist already, meaning the view must have been given them
            // by its parent or by inflation.
            ViewGroup.LayoutParams layoutParams = getLayoutParams();

            layoutParams.width = outWidth;
            layoutParams.height = outHeight;

            setLayoutParams(layoutParams);

            // Stored labels replace the list and each gets a view. With no stored labels, the
            // existing list is kept.
            LabelInfo[] labels = contentInfo.getLabels();
            if (labels != null && labels.length > 0) {
                labelInfoList = new ArrayList<LabelInfo>();
                for (LabelInfo labelInfo : labels) {
                    labelInfoList.add(labelInfo);
                    createTag(labelInfo);
                }
            }
        } else {
            // With no bitmap, the layout falls back to NORMAL, so editing gestures stop.
            this.status = Status.NORMAL;
        }
    }

    /**
     * Every call is made only when a listener was passed to initView.
     */
    public interface PictureTagEvent {
        //点击图片背景
        void onClickBgView(PictureTagLayout pictureTagLayout);

        //双击图片背景
        void doubleClickBgView(PictureTagLayout pictureTagLayout);

        //展示标签信息
        void showPictureTagContent(PictureTagLayout pictureTagLayout, LabelInfo labelInfo);

        //添加标签
        void addPictureTag(PictureTagLayout pictureTagLayout, LabelInfo labelInfo);

        //删除标签
        void deleteTag(PictureTagLayout pictureTagLayout);

        //更新标签位置
        void updateTagPosition(PictureTagLayout pictureTagLayout);

        //删除原图
        void deletePicture(PictureTagLayout pictureTagLayout);
    }

    /**
     * Returns the same object whose labels array this layout rewrites on every add or removal.
     */
    public ContentInfo getContentInfo() {
        return contentInfo;
    }

    /**
     * Returns the live list, which drags update in place.
     */
    public List<LabelInfo> getLabelInfoList() {
        return labelInfoList;
    }

    /**
     * Replaces only the list. Tag views and the labels array in contentInfo are left as they were,
     * while later gestures pair views and labels by position.
     */
    public void setLabelInfoList(List<LabelInfo> labelInfoList) {
        this.labelInfoList = labelInfoList;
    }

    /**
     * 描述：编辑状态
     */
    public enum Status {
        /**
         * 正常
         */
        NORMAL,
        /**
         * 编辑模式
         */
        EDIT
    }

    /**
     * 描述：从属学生还是老师
     */
    public enum BelongTo {
        /**
         * 学生
         */
        STUDENT,
        /**
         * 老师
         */
        TEACHER
    }
}
