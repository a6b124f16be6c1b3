/*
 * Image gallery: onCreate parses the "atlas" extra as a JSON array of objects with "url" and "alt"
 * entries. A pager then shows one zoomable image per entry, with an n/total label and the entry's
 * alt text as caption. Images load through Glide, and PhotoViewAttacher adds zoom and tap
 * handling. A view tap, the back button or the back key closes the activity. An options-menu item
 * toggles whether the pager can be swiped, and that lock is kept across recreation through the
 * saved instance state.
 */
package com.pelvelix.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.pelvelix.dddd.R;
import com.pelvelix.util.StringUtil;
import com.pelvelix.view.AtlasViewPager;
import com.pelvelix.view.ProgressDialogCustom;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoViewAttacher;

public class AtlasShowActivity extends AbstractFragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener{

	/**
	 * Stays null when the extra is missing, empty or not valid JSON, and getCount then reports 0
	 * pages.
	 */
	private JSONArray jsonArray;
	private TextView textView; 
	private AtlasViewPager mViewPager;
	private MenuItem menuLockItem;
	/**
	 * Bundle key for the pager lock, written in onSaveInstanceState and read back in onCreate.
	 */
	private static final String ISLOCKED_ARG = "isLocked";
	private ProgressDialogCustom myProgressDialog;
	private TextView navTextView;
	
	private ImageView moreView;
	private PopupWindow popupWindow = null;
	private LinearLayout  moreLayout = null;

	private int position = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.altlas_show);
		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.width = screenWidth;
		getWindow().setAttributes(p);
		
		ImageView backView = (ImageView) findViewById(R.id.btn_back);
		moreView = (ImageView) findViewById(R.id.btn_more);
		backView.setOnClickListener(this);
		moreView.setOnClickListener(this);
		
		Intent intent = getIntent();
		if(intent != null) {
			position = intent.getIntExtra("position", 0);
			String s = intent.getStringExtra("atlas");
			if(!StringUtil.isEmpty(s)) {
				try {
					jsonArray = new JSONArray(s);
				} catch (JSONException e) {
					// A parse failure is only logged, so the gallery opens with no pages.
					e.printStackTrace();
				}
			}
		}
		
		textView = (TextView) findViewById(R.id.text);
		navTextView = (TextView) findViewById(R.id.nav);
		mViewPager = (AtlasViewPager) findViewById(R.id.view_pager);
		mViewPager.setOnPageChangeListener(this);
        mViewPager.setAdapter(new SamplePagerAdapter());
        // Restores the swipe lock after recreation; it defaults to unlocked.
        if (savedInstanceState != null) {
            boolean isLocked = savedInstanceState.getBoolean(ISLOCKED_ARG, false);
            mViewPager.setLocked(isLocked);
        }
        
        if(jsonArray != null) {
        	// Only a nonzero start page below the array length moves the pager. Any other value
        	// stays on page 0 with the label 1/N.
        	if(position != 0 && position < jsonArray.length()) {
        		navTextView.setText(position + "/" + jsonArray.length());
        		mViewPager.setCurrentItem(position);
        	} else {
        		navTextView.setText("1/" + jsonArray.length());
        	}
        }
	}


	/**
	 * Builds a plain ImageView per page with a PhotoViewAttacher for zoom, and registers this
	 * adapter as both tap listeners.
	 */
	class SamplePagerAdapter extends PagerAdapter implements PhotoViewAttacher.OnViewTapListener,
			PhotoViewAttacher.OnPhotoTapListener {

		@Override
		public int getCount() {
			return jsonArray == null ? 0 : jsonArray.length();
		}

		@Override
		public View instantiateItem(ViewGroup container, final int position) {
			final ImageView photoView = new ImageView(container.getContext());
			final PhotoViewAttacher attacher = new PhotoViewAttacher(photoView);
			attacher.setOnViewTapListener(this);
			attacher.setOnPhotoTapListener(this);
			
			JSONObject jsonObject = jsonArray.optJSONObject(position);
			String url = "";
			try {
				url = jsonObject.getString("url");
				// The first page's caption is set here, while the pager is still on item 0,
				// because the pager does not call onPageSelected for its initial page.
				if(mViewPager.getCurrentItem() == 0 && position == 0) {
					textView.setText(jsonObject.getString("alt"));
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// A url under the external storage path is loaded as a local File with no disk
			// caching. Any other url is loaded as a remote address with its source data cached on
			// disk.
			if(url.startsWith(Environment.getExternalStorageDirectory().getPath())) {
				Glide.with(context)
			    .load(new File(url))
			    .asBitmap()
			    .diskCacheStrategy(DiskCacheStrategy.NONE)
			    .placeholder(R.drawable.ic_question)
			    .into(new BitmapImageViewTarget(photoView) {
			        @Override
			        protected void setResource(Bitmap resource) {
			            // After the bitmap arrives, update() makes the attacher recompute its zoom
			            // for the new drawable, shown at natural size by CENTER.
			            super.setResource(resource);
			            attacher.setScaleType(ImageView.ScaleType.CENTER);
			            attacher.update(); 
			        }
			    });
			} else {
				Glide.with(context)
			    .load(url)
			    .asBitmap()
			    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
			    .placeholder(R.drawable.ic_question)
			    .into(new BitmapImageViewTarget(photoView) {
			        @Override
			        protected void setResource(Bitmap resource) {
			            super.setResource(resource);
			            attacher.setScaleType(ImageView.ScaleType.CENTER);
			            attacher.update(); 
			        }
			    });
			}
			
			// Now just add the image view to ViewPager and return it
			container.addView(photoView, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view added in instantiateItem; that view is also the page key matched by
			// isViewFromObject.
			container.removeView((View) object);
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void onPhotoTap(View view, float x, float y) {
		}

		@Override
		public void onViewTap(View view, float x, float y) {
			// Any view tap closes the gallery, while photo taps are ignored.
			AtlasShowActivity.this.finish();
		}

	}
	
	// Below methods used to determine which Menu Item Actions to show and handle
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.viewpager_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs each time the menu is prepared, relabelling the lock item and reattaching its
		// listener; a click flips the lock and then relabels the item.
		menuLockItem = menu.findItem(R.id.menu_lock);
		toggleLockBtnTitle();
		menuLockItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				toggleViewPagerScrolling();
				toggleLockBtnTitle();
				return true;
			}
		});
		return super.onPrepareOptionsMenu(menu);
	}

	private void toggleViewPagerScrolling() {
		if (isViewPagerActive()) {
			mViewPager.toggleLock();
		}
	}
	
	private void toggleLockBtnTitle() {
		boolean isLocked = false;
		String title;
		if (isViewPagerActive()) {
			isLocked = mViewPager.isLocked();
		}
		// The title offers the opposite action, so a locked pager shows the unlock label.
		if (isLocked) {
			title = getString(R.string.menu_unlock);
		} else {
			title = getString(R.string.menu_lock);
		}
		if (menuLockItem != null) {
			menuLockItem.setTitle(title);
		}
	}

	private boolean isViewPagerActive() {
		// True whenever mViewPager is non-null, since the field is already declared as
		// AtlasViewPager.
		return (mViewPager != null && mViewPager instanceof AtlasViewPager);
	}

	@Override
	public void onPageScrolled(int position, float v, int i2) {
		
	}

	@Override
	public void onPageSelected(int position) {
		JSONObject jsonObject = jsonArray.optJSONObject(position);
		// One-based label, so index 1 of 3 reads 2/3. An entry without "alt" keeps the previous
		// caption.
		navTextView.setText(position + 1 + "/" + jsonArray.length());
		try {
			String text = jsonObject.getString("alt");
			textView.setText(text);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPageScrollStateChanged(int i) {
		
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
        if (isViewPagerActive()) {
            outState.putBoolean(ISLOCKED_ARG, mViewPager.isLocked());
        }
        super.onSaveInstanceState(outState);
    }
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes directly and is reported as not handled; other keys go to the base class.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void startProgressDialog(int what) {
		if (myProgressDialog == null) {
			myProgressDialog = new ProgressDialogCustom(AtlasShowActivity.this);
			myProgressDialog.setMessage("");
		}
		myProgressDialog.show();
	}

	@Override
	public void stopProgressDialog(int what) {
		if (myProgressDialog != null) {
			myProgressDialog.dismiss();
		}
	}
	
	
}
