/*
 * Shows a set of option photos in a swipeable pager, lets the user add photos through a cropping
 * screen and delete them by long-press, then returns the edited lists to the caller. Photos arrive
 * as a parcelable MyContentInfo array and are kept in three lists: the current photos, the deleted
 * ones and the ones added during this session. onActivityResult appends each cropped photo to the
 * current and added lists. The adapter's long-press confirmation moves the selected photo from the
 * current list to the deleted list. The done button packs all three lists into the result intent,
 * while the back button or back key cancels with no data.
 */
package com.pelvelix.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvelix.dddd.R;
import com.pelvelix.interfaces.DialogButtonsClickEventBack;
import com.pelvelix.model.MyContentInfo;
import com.pelvelix.util.AppConfig;
import com.pelvelix.view.AtlasViewPager;
import com.pelvelix.view.ConfirmDialog;
import com.pelvelix.view.ProgressDialogCustom;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class QuSetPhotoActivity extends AbstractFragmentActivity
        implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private final String TAG = QuSetPhotoActivity.class.getSimpleName();
    /**
     * Request code used for every cropper launch; onActivityResult only handles results that carry
     * it.
     */
    private final int EDIT_PHOTO = 90;
    /**
     * Photos in pager order; the adapter reads this list directly, so each change must be followed
     * by notifyDataSetChanged.
     */
    private List<MyContentInfo> contentInfoList = new ArrayList<MyContentInfo>();
    /**
     * Photos removed by long-press, including ones added in this session; returned as
     * option_content_photo_del.
     */
    private List<MyContentInfo> deleteList = new ArrayList<MyContentInfo>();
    /**
     * Photos received from the cropper in this session; at done-time, entries that were deleted
     * again are pruned from it.
     */
    private List<MyContentInfo> addList = new ArrayList<MyContentInfo>();

    private ProgressDialogCustom myProgressDialog;
    private AtlasViewPager mViewPager;
    private SamplePagerAdapter adapter;
    private TextView navTextView;
    private Button cameraBtn;
    private Button atlasBtn;
    /**
     * Stays -1 when the caller gave no "from" extra; any other value opens the cropper immediately
     * in onCreate.
     */
    private int comeFrom = -1;
    /**
     * Index of the selected page, written by onPageSelected; long-press deletion acts on this
     * index, not on the pressed view.
     */
    private int position = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.q_option_setup_photo);
        if (getIntent() != null) {
            // A missing extra leaves the list empty, and each element is cast to MyContentInfo.
            Parcelable[] parcelables = getIntent().getParcelableArrayExtra("option_content_photo");
            if (parcelables != null) {
                for(Parcelable parcelable : parcelables){
                    contentInfoList.add((MyContentInfo)parcelable);
                }
            }
            comeFrom = getIntent().getIntExtra("from", -1);
        }
        // Views must be looked up before the counter text below can be set.
        findViewById();
        // The counter is the 1-based current page over the total, so three photos start as "1/3"
        // and an empty list shows "0/0".
        if(contentInfoList.size() == 0) {
            navTextView.setText("0/0");
        }else{
            navTextView.setText("1/" + contentInfoList.size());
        }

        if(comeFrom != -1){
            // The timestamp gives each capture its own file name in the temp directory, so earlier
            // crops are not overwritten.
            String path = AppConfig.QUESTION_PHOTOT_TEMP_DIR + "/q_o_c_"
                    + System.currentTimeMillis() + ".jpg";
            Intent mIntent = new Intent(QuSetPhotoActivity.this, CropperPhotoActivity.class);
            mIntent.putExtra("from", comeFrom);
            mIntent.putExtra("is_square", false);
            mIntent.putExtra("max_size", 1000);
            mIntent.putExtra("path", path);
            startActivityForResult(mIntent, EDIT_PHOTO);
        }
    }

    /**
     * No-argument overload that wires the header back and done buttons, the camera and album
     * buttons, and the pager with its adapter.
     */
    public void findViewById() {
        ImageView back = (ImageView)findViewById(R.id.btn_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        Button doneButton = (Button)findViewById(R.id.btn_right);
        doneButton.setVisibility(View.VISIBLE);
        doneButton.setBackgroundResource(R.drawable.transparent);
        doneButton.setText(getResources().getString(R.string.btn_done));
        doneButton.setOnClickListener(this);
        cameraBtn = (Button)findViewById(R.id.cameraBtn);
        cameraBtn.setOnClickListener(this);
        atlasBtn = (Button)findViewById(R.id.altasBtn);
        atlasBtn.setOnClickListener(this);
        navTextView = (TextView)findViewById(R.id.nav);
        mViewPager = (AtlasViewPager)findViewById(R.id.view_pager);
        mViewPager.setOnPageChangeListener(this);

        adapter = new SamplePagerAdapter();
        mViewPager.setAdapter(adapter);
        TextView title = (TextView)findViewById(R.id.title);
        title.setText("选项图片");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back: {
                setResult(RESULT_CANCELED);
                finish();
                break;
            }
            // The camera button passes from = 1 and the album button from = 0; otherwise the two
            // launches are identical to the one in onCreate.
            case R.id.cameraBtn: {
                String path = AppConfig.QUESTION_PHOTOT_TEMP_DIR + "/q_o_c_"
                        + System.currentTimeMillis() + ".jpg";
                Intent mIntent = new Intent(QuSetPhotoActivity.this, CropperPhotoActivity.class);
                mIntent.putExtra("from", 1);
                mIntent.putExtra("is_square", false);
                mIntent.putExtra("max_size", 1000);
                mIntent.putExtra("path", path);
                startActivityForResult(mIntent, EDIT_PHOTO);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            }
            case R.id.altasBtn: {
                String path = AppConfig.QUESTION_PHOTOT_TEMP_DIR + "/q_o_c_"
                        + System.currentTimeMillis() + ".jpg";
                Intent mIntent = new Intent(QuSetPhotoActivity.this, CropperPhotoActivity.class);
                mIntent.putExtra("from", 0);
                mIntent.putExtra("is_square", false);
                mIntent.putExtra("max_size", 1000);
                mIntent.putExtra("path", path);
                startActivityForResult(mIntent, EDIT_PHOTO);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            }
            case R.id.btn_right: {
                Intent mIntent = new Intent();

                // The list is copied into a typed array because the extra is stored as a
                // Parcelable array, the same form onCreate reads.
                MyContentInfo[] contentArray = new MyContentInfo[contentInfoList.size()];
                for (int i = 0; i < contentInfoList.size(); i++) {
                    contentArray[i] = contentInfoList.get(i);
                }
                mIntent.putExtra("option_content_photo", contentArray);

                contentArray = new MyContentInfo[deleteList.size()];
                for (int i = 0; i < deleteList.size(); i++) {
                    contentArray[i] = deleteList.get(i);
                }
                mIntent.putExtra("option_content_photo_del", contentArray);

                // Photos that were added and then deleted again are not reported as added
                List<MyContentInfo> addList2 = new ArrayList<MyContentInfo>();

                // For each deleted photo, every added entry with equal content is collected. For
                // example, add A, add B, delete A gives addList2 = [A], so only B is reported as
                // added, while A stays in the deleted array.
                for (int j = 0; j < deleteList.size(); j++) {
                    for (MyContentInfo con : addList) {
                        if (deleteList.get(j).getContent().equals(con.getContent())) {
                            addList2.add(con);
                        }
                    }
                }

                // removeAll uses equals on the collected objects and changes addList itself.
                addList.removeAll(addList2);
                contentArray = new MyContentInfo[addList.size()];
                for (int i = 0; i < addList.size(); i++) {
                    contentArray[i] = addList.get(i);
                }
                mIntent.putExtra("option_content_photo_add", contentArray);
                setResult(RESULT_OK, mIntent);
                finish();
                break;
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed crop leaves all lists and the pager unchanged.
        if(resultCode != RESULT_OK){
            return;
        }
        if(requestCode == EDIT_PHOTO){
            // With RESULT_OK, the cropper's intent is expected to carry the saved file path under
            // photo_path.
            String path = data.getStringExtra("photo_path");
            MyContentInfo con = new MyContentInfo();
            con.setContentType("IMAGE");
            con.setContent(path);
            contentInfoList.add(con);
            addList.add(con);
            adapter.notifyDataSetChanged();
            int index = mViewPager.getCurrentItem();
            // The counter is first set from the current page. setCurrentItem then jumps to the new
            // last page, and if the page changes, onPageSelected rewrites the counter. For
            // example, being on page 2 of 2 and adding one gives "2/3", then "3/3".
            navTextView.setText((index + 1) + "/" + contentInfoList.size());
            mViewPager.setCurrentItem(contentInfoList.size() - 1);
        }
    }

    @Override
    public void startProgressDialog(int id) {
        // The dialog is created once and reused. The id argument is ignored, and show is skipped
        // while the dialog is already visible.
        if (myProgressDialog == null) {
            myProgressDialog = new ProgressDialogCustom(this);
            myProgressDialog.setMessage("");
        }
        if (!myProgressDialog.isShowing()) {
            myProgressDialog.show();
        }
    }
    @Override
    public void stopProgressDialog(int id) {
        if (myProgressDialog != null) {
            myProgressDialog.dismiss();
        }
    }
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back cancels the screen just like the header back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED);
            finish();
        }
        return false;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }
    @Override
    public void onPageSelected(int index) {
        // Stored so a later long-press deletes the photo on this page.
        position = index;
        navTextView.setText((index + 1) + "/"+ contentInfoList.size());
    }
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    class SamplePagerAdapter extends PagerAdapter implements View.OnLongClickListener {
        @Override
        public int getCount() {
            return contentInfoList == null?0:contentInfoList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, which is
            // needed because a deletion shifts the indices of later photos.
            return POSITION_NONE;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            LayoutInflater photoInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            PhotoView photoView = (PhotoView)photoInflater.inflate(R.layout.q_set_photo, null, false);
            MyContentInfo con = contentInfoList.get(position);
            String url = con.getContent();
            // The whole file is decoded from its stored path. If the file cannot be decoded, the
            // result is null and the placeholder drawable is shown instead.
            Bitmap bt = BitmapFactory.decodeFile(url);
            if(bt == null) {
                photoView.setImageResource(R.drawable.ic_question_camera);
            }else{
                photoView.setImageBitmap(bt);
            }
            // Each page gets its own attacher with zoom from 0.5x to 3x and 1x as the medium step,
            // shown centred and unscaled, and long presses are routed to this adapter.
            PhotoViewAttacher mAttacher = new PhotoViewAttacher(photoView);
            mAttacher.setMinimumScale(0.5f);
            mAttacher.setMaximumScale(3.0f);
            mAttacher.setMediumScale(1.0f);
            mAttacher.setScaleType(ImageView.ScaleType.CENTER);
            mAttacher.setOnLongClickListener(this);
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public boolean onLongClick(View view) {
            // Guards against a stale index, for example after the photo at the last position has
            // been deleted.
            if(position < contentInfoList.size()){
                Dialog mDialog = new ConfirmDialog(QuSetPhotoActivity.this, new DialogButtonsClickEventBack() {
                    @Override
                    public void okClick(Dialog dialog, Object obj) {
                        dialog.dismiss();
                        // The photo is recorded in deleteList before it is removed, because
                        // removal shifts later items down into this index.
                        deleteList.add(contentInfoList.get(position));
                        contentInfoList.remove(position);

                        adapter.notifyDataSetChanged();
                        if(contentInfoList.size() == 0) {
                            navTextView.setText("0/0");
                        }else{
                            // The counter reads the pager's current item after the refresh rather
                            // than the stored position.
                            navTextView.setText((mViewPager.getCurrentItem() + 1) + "/" + contentInfoList.size());
                        }
                    }

                    @Override
                    public void cancelClick(Object obj) {

                    }
                } , "是否删除图片？", "");
                mDialog.show();
            }
            // Returning false leaves the long press unconsumed.
            return false;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the PhotoView that instantiateItem added for this page.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its view, as returned by instantiateItem.
            return view == object;
        }
    }
}
