/*
 * Shows the size of the cached files, clears the offline cache, and opens the per-package cache
 * screen. Each onResume asks the request pool for the cache size. The result string is split into
 * a number and a unit label on the UI thread. Clearing starts the offline-cache deletion and then
 * counts the shown number down to zero over two seconds. The manager button opens
 * ClearCacheDetailActivity.
 */
package com.dalteto.zhdc_mobile.activity.center;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;

import com.dalteto.mobile.pjcd.cmms.live.R;
import com.dalteto.zhdc_mobile.base.BaseFragment;
import com.dalteto.zhdc_mobile.callback.JsonResultListener;
import com.dalteto.zhdc_mobile.service.BaseRequestDataThreadPool;

import org.json.JSONException;
import org.json.JSONObject;

public class ClearCacheFragment extends BaseFragment implements View.OnClickListener {
    @BindView(R.id.tv_cache_file_size)
    TextView tvCacheFileSize;
    @BindView(R.id.btn_clear_data)
    Button btnClearData;
    @BindView(R.id.btn_cache_manager)
    Button btnManagerCache;
    @BindView(R.id.tv_cache_file_byte)
    TextView tvCacheFileByte;

    /**
     * Returns a new fragment on each call; no instance is shared.
     */
    public static ClearCacheFragment getInstance() {
        return new ClearCacheFragment();
    }

    @Override
    protected int setLayout() {
        return R.layout.fg_clear_cache;
    }

    @Override
    protected void initView(View rootView) {
        btnClearData.setOnClickListener(this);
        btnManagerCache.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_clear_data:
                BaseRequestDataThreadPool.getInstance().writeEventTrackingFunc("点击缓存清理");
                clearCache();
                break;
            case R.id.btn_cache_manager:
                startActivity(new Intent(getActivity(), ClearCacheDetailActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The size is fetched again on every resume, so it is up to date after returning from the
        // detail screen.
        BaseRequestDataThreadPool.getInstance().getCacheFileSizeFunc(new JsonResultListener() {
            @Override
            public void onResult(boolean isSuccess, JSONObject resultObj) {
                //页面已脱离activity时不处理
                if (getActivity() == null) {
                    return;
                }
                if (isSuccess) {
                    try {
                        String strFileSize = resultObj.getString("Result");
                        // The view updates are posted with runOnUiThread because the TextViews
                        // must be changed on the UI thread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Units are tested from longest to shortest because "GB", "MB" and
                                // "KB" all contain "B". For "3.2KB", testing "B" first would show
                                // "3.2K". For "12.5MB" the number view gets "12.5" and the unit
                                // view "MB". A string with no B leaves both views unchanged.
                                if (strFileSize.contains("GB")) {
                                    tvCacheFileSize.setText(strFileSize.substring(0, strFileSize.indexOf("GB")));
                                    tvCacheFileByte.setText("GB");
                                } else if (strFileSize.contains("MB")) {
                                    tvCacheFileSize.setText(strFileSize.substring(0, strFileSize.indexOf("MB")));
                                    tvCacheFileByte.setText("MB");
                                } else if (strFileSize.contains("KB")) {
                                    tvCacheFileSize.setText(strFileSize.substring(0, strFileSize.indexOf("KB")));
                                    tvCacheFileByte.setText("KB");
                                } else if (strFileSize.contains("B")) {
                                    tvCacheFileSize.setText(strFileSize.substring(0, strFileSize.indexOf("B")));
                                    tvCacheFileByte.setText("B");
                                }
                            }
                        });
                    } catch (JSONException e) {
                        // A missing "Result" key is only logged, and the previously shown size
                        // stays.
                        BaseRequestDataThreadPool.getInstance().writeLog("ClearCacheFragment:" + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 清理缓存
     */
    private void clearCache() {
        // The deletion is started here, and the countdown below does not wait for it to finish.
        BaseRequestDataThreadPool.getInstance().deleteOfflineCacheFunc();
        // The shown number is parsed as a float and truncated: "12.5" starts the animation at 12.
        // It then animates down to 0 over 2000 ms, and the unit label is left as it was.
        int startNum = (int) Float.parseFloat(tvCacheFileSize.getText().toString());
        ValueAnimator animator = ValueAnimator.ofInt(startNum, 0);
        animator.setDuration(2000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                tvCacheFileSize.setText(animation.getAnimatedValue() + "");
            }
        });
        animator.start();
    }
}
