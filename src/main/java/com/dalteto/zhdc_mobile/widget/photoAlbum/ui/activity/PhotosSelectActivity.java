package com.dalteto.zhdc_mobile.widget.photoAlbum.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalteto.mobile.pjcd.cmms.live.R;
import com.dalteto.zhdc_mobile.base.BaseActivity;
import com.dalteto.zhdc_mobile.utils.ImageUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 相册多选：extra "IMAGES" 传入已选路径；完成时以结果码 2 返回 "IMAGES"（所选路径）
 */
public class PhotosSelectActivity extends BaseActivity {

    public static final String EXTRA_IMAGES = "IMAGES";
    public static final int RESULT_SELECTED = 2;
    private static final int SPAN_COUNT = 3;
    private static final int PERMISSION_REQUEST_CODE = 0x11;   // 与BaseActivity处理的请求码一致

    private final List<String> mPhotos = new ArrayList<>();
    private final ArrayList<String> mSelected = new ArrayList<>();
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final LruCache<String, Bitmap> mThumbCache = new LruCache<String, Bitmap>(
            (int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private TextView tvDone;
    private PhotoAdapter mAdapter;

    @Override
    protected int setLayout() {
        return R.layout.ac_photos_select;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void init() {
        Serializable chosen = getIntent().getSerializableExtra(EXTRA_IMAGES);
        if (chosen instanceof List) {
            mSelected.addAll((List<String>) chosen);
        }
        findViewById(R.id.tv_photos_back).setOnClickListener(v -> finish());
        tvDone = findViewById(R.id.tv_photos_done);
        tvDone.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_IMAGES, mSelected);
            setResult(RESULT_SELECTED, intent);
            finish();
        });
        RecyclerView recyclerView = findViewById(R.id.rv_photos);
        recyclerView.setLayoutManager(new GridLayoutManager(this, SPAN_COUNT));
        mAdapter = new PhotoAdapter();
        recyclerView.setAdapter(mAdapter);
        updateDone();
        if (checkPermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE)) {
            loadPhotos();
        }
    }

    /**权限获得后加载*/
    @Override
    public void nextHandle() {
        loadPhotos();
    }

    /**按修改时间倒序读取设备上的图片*/
    private void loadPhotos() {
        mPhotos.clear();
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC")) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    if (path != null) {
                        mPhotos.add(path);
                    }
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    private void updateDone() {
        tvDone.setText(getString(R.string.photos_done, mSelected.size()));
        tvDone.setEnabled(!mSelected.isEmpty());
        tvDone.setTextColor(ContextCompat.getColor(this,
                mSelected.isEmpty() ? R.color.done_disabled : R.color.done_enabled));
    }

    @Override
    protected void onDestroy() {
        mExecutor.shutdownNow();
        mHandler.removeCallbacksAndMessages(null);
        mThumbCache.evictAll();
        super.onDestroy();
    }

    private class PhotoAdapter extends RecyclerView.Adapter<PhotoHolder> {

        @NonNull
        @Override
        public PhotoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo_select, parent, false);
            // 方形格子
            view.getLayoutParams().height = parent.getMeasuredWidth() / SPAN_COUNT;
            return new PhotoHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull PhotoHolder holder, int position) {
            String path = mPhotos.get(position);
            boolean checked = mSelected.contains(path);
            holder.cbCheck.setChecked(checked);
            holder.vMask.setVisibility(checked ? View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(v -> {
                if (!mSelected.remove(path)) {
                    mSelected.add(path);
                }
                notifyItemChanged(holder.getAdapterPosition());
                updateDone();
            });
            loadThumb(holder.ivPhoto, path, holder.itemView.getLayoutParams().height);
        }

        @Override
        public int getItemCount() {
            return mPhotos.size();
        }
    }

    /**后台解码缩略图，回到主线程时只设给仍显示该路径的格子*/
    private void loadThumb(ImageView imageView, String path, int size) {
        imageView.setTag(path);
        Bitmap cached = mThumbCache.get(path);
        imageView.setImageBitmap(cached);
        if (cached != null) {
            return;
        }
        int thumbSize = Math.max(size, 100);
        mExecutor.execute(() -> {
            Bitmap bitmap = ImageUtils.decodeThumbnail(path, thumbSize, thumbSize);
            if (bitmap == null) {
                return;
            }
            mHandler.post(() -> {
                mThumbCache.put(path, bitmap);
                if (path.equals(imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                }
            });
        });
    }

    private static class PhotoHolder extends RecyclerView.ViewHolder {
        final ImageView ivPhoto;
        final CheckBox cbCheck;
        final View vMask;

        PhotoHolder(View itemView) {
            super(itemView);
            ivPhoto = itemView.findViewById(R.id.iv_photo);
            cbCheck = itemView.findViewById(R.id.cb_photo);
            vMask = itemView.findViewById(R.id.v_photo_mask);
        }
    }
}
