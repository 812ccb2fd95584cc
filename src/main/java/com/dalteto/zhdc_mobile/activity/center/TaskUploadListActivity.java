/*
 * Two-page screen for one appId, passed in the APP_ID extra: page 0 lists uploads in progress and
 * page 1 lists finished uploads. The radio group and the ViewPager keep each other in step. Each
 * side updates isUploadingList and the toolbar icon, and that flag decides what the toolbar icon
 * does when tapped. Both fragments receive the appId through the same argument Bundle.
 */
package com.dalteto.zhdc_mobile.activity.center;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;

import com.dalteto.mobile.pjcd.cmms.live.R;
import com.dalteto.zhdc_mobile.activity.offlinepackage.NetworkSetActivity;
import com.dalteto.zhdc_mobile.base.BaseActivity;
import com.dalteto.zhdc_mobile.utils.ActivityStack;

import java.util.ArrayList;
import java.util.List;

public class TaskUploadListActivity extends BaseActivity {

    @BindView(R.id.radiogroup_upload_title)
    RadioGroup rgTitle;
    @BindView(R.id.viewpager_task_upload)
    ViewPager viewPager;
    @BindView(R.id.iv_task_upload_set)
    ImageView ivToolBarRight;
    private List<Fragment> listFragments = new ArrayList<>();
    /**
     * Key used both for the launch extra and for the fragments' argument Bundle.
     */
    public static final String APP_ID = "appId";

    /**
     * True while page 0 is shown; it starts true because the pager opens on page 0.
     */
    private boolean isUploadingList = true;
    private String appId;
    private UploadingListFragment2 uploadingListFragment;
    /**
     * May be reassigned in instantiateItem so that clearList reaches the fragment the pager is
     * actually showing.
     */
    private UploadedListFragment uploadedListFragment;

    public static void launch(Activity activity, String appId) {
        Intent intent = new Intent(activity, TaskUploadListActivity.class);
        intent.putExtra(APP_ID, appId);
        activity.startActivity(intent);
    }

    @Override
    protected void init() {
        // appId is null if the activity was started without the extra.
        appId = getIntent().getStringExtra(APP_ID);
        initView();
        initFragmentsAndTitles();
        initAdapter();
    }

    private void initView() {
        findViewById(R.id.iv_toolbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityStack.getInstance().finishActivity(TaskUploadListActivity.this);
            }
        });
        // On the uploading page this opens network settings. On the uploaded page the list's
        // clearList empties the shown list and deletes the completed-upload records of this appId.
        ivToolBarRight.setOnClickListener(v -> {
            if(isUploadingList){
                NetworkSetActivity.launch(TaskUploadListActivity.this, false);
            } else {
                //删除已上传最近数据
                if(uploadedListFragment != null){
                    uploadedListFragment.clearList();
                }

            }
        });

        // Selecting a tab sets the flag and the icon, then moves the pager. The pager's
        // onPageSelected then checks the same button again, which does not fire this listener a
        // second time, so the two listeners do not loop.
        rgTitle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                if(checkedId == R.id.rbtn_task_list_uploading){
                    isUploadingList = true;
                    ivToolBarRight.setImageResource(R.mipmap.icon_set);
                    viewPager.setCurrentItem(0);
                } else if(checkedId == R.id.rbtn_task_list_uploaded){
                    isUploadingList = false;
                    ivToolBarRight.setImageResource(R.mipmap.icon_delete);
                    viewPager.setCurrentItem(1);
                }
            }
        });

    }

    private void initFragmentsAndTitles() {
        uploadedListFragment = UploadedListFragment.getInstance();
        uploadingListFragment = UploadingListFragment2.getInstance();
        // One Bundle object is given to both fragments, so both read the same appId.
        Bundle b = new Bundle();
        b.putString(APP_ID, appId);
        uploadingListFragment.setArguments(b);
        uploadedListFragment.setArguments(b);
        // Insertion order fixes the page index, with uploading at 0 and uploaded at 1. This must
        // match the order of the radio group's children, because onPageSelected uses
        // getChildAt(position).
        listFragments.add(uploadingListFragment);
        listFragments.add(uploadedListFragment);
    }

    private void initAdapter() {
        // With two pages, a limit of 2 keeps both fragments alive while the user switches between
        // them.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Assumes the child at this index is a RadioButton; the cast fails otherwise.
                RadioButton radioButton = (RadioButton) rgTitle.getChildAt(position);
                radioButton.setChecked(true);
                if(position == 0){
                    isUploadingList = true;
                    ivToolBarRight.setImageResource(R.mipmap.icon_set);
                } else {
                    isUploadingList = false;
                    ivToolBarRight.setImageResource(R.mipmap.icon_delete);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Serves fragments from listFragments, so page count and order come from
     * initFragmentsAndTitles.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {
        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return listFragments.get(position);
        }

        @Override
        public int getCount() {
            return listFragments.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a recreation the fragment manager hands back its restored fragment, not getItem's.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Only the uploaded-list fragment is captured here, because it is the only one the
            // toolbar calls into.
            if (fragment instanceof UploadedListFragment) {
                uploadedListFragment = (UploadedListFragment) fragment;
            }
            return fragment;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int setLayout() {
        return R.layout.ac_task_upload_list;
    }
}
