/*
 * First-run guide: four full-screen images are shown in a ViewPager, and tapping the last image
 * opens IndexActivity and closes the guide. Setup also clears the first-open flag that
 * SplashActivity checks, so the guide is not offered again on the next launch.
 */
package com.minobex.landabex.base;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.minobex.landabex.R;
import com.minobex.landabex.utils.LogUtil;
import com.minobex.landabex.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.guide)
public class GuideActivity extends BaseActivity {

    @ViewById(R.id.guide_viewpager)
    public ViewPager mViewPager;
    ListItemPageAdapter mPageAdapter;

	@ViewById(R.id.guide_viewpager_action)
	public TextView mViewPagerAction;

    /**
     * The same list object is handed to the adapter by setData, so the activity and the adapter
     * share it.
     */
    List<ImageView> mViewList = new ArrayList<ImageView>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void initArgs() {
    }

    @Override
    public void clear() {

    }

    @AfterViews
    public void gotoMain() {

        // The adapter starts with an empty list; setData below fills it and calls
        // notifyDataSetChanged so the pager picks up the pages.
        mPageAdapter = new ListItemPageAdapter();
        mViewPager.setAdapter(mPageAdapter);
        int[] screens = new int[] { R.drawable.guide_01, R.drawable.guide_02,
                R.drawable.guide_03, R.drawable.guide_04 };
        ImageView imageView;
        for (int i = 0; i < screens.length; i++) {
            imageView = new ImageView(BaseApplication.mContext);
            imageView.setImageResource(screens[i]);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);

            // Only the last page gets a click listener; the earlier pages are simply swiped past.
            if (i == screens.length - 1) {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IndexActivity.show(false, true);
                        finish();
                    }
                });
            }
            // 关联数据源
            mViewList.add(imageView);
        }
        mPageAdapter.setData(mViewList);
        // The flag is cleared as soon as the pages are built, not when the guide is finished.
        SharedPreferencesUtil.setFirstOpen(false);
    }

    /**
     * Not calling super skips the Activity's default key handling, including Back, so keys cannot
     * dismiss the guide; returning false reports the key as unhandled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * The pages are the ImageViews themselves: instantiateItem adds the view for a position and
     * returns it as the page key, and isViewFromObject matches by identity.
     */
    class ListItemPageAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
        List<ImageView> mViewList = new ArrayList<ImageView>();

        public void setData(List<ImageView> viewList) {
            this.mViewList = viewList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mViewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view by position from the list, matching the view that was added for
            // that position.
            container.removeView(mViewList.get(position));
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mViewList.get(position));
            return mViewList.get(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Page selection is only logged.
            LogUtil.d("----onpageselected   position==" + position);

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

    }

}
