package cn.garromex.www0315cn.ui.activity;

import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garromex.www0315cn.R;
import cn.garromex.www0315cn.util.FileCopier;
import cn.garromex.www0315cn.util.FileDownloadTask;
import cn.garromex.www0315cn.util.MediaScanner;
import cn.garromex.www0315cn.util.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.xiaopan.sketch.SketchImageView;
import me.xiaopan.sketch.feature.zoom.ImageZoomer;

public class BrowseImageActivity extends BaseActivity {
    private RelativeLayout rootLayout;
    private ViewPager viewPager;
    private ArrayList<String> photoList = new ArrayList<>();
    private TextView indicatorText;
    private static ExecutorService executor = null;
    public PopupWindow popupWindow;

    private int position;

    public ArrayList<String> getPhotoList() {
        return photoList;
    }

    /**
     * The executor is static and shared by all instances. It is created lazily and runs tasks one
     * at a time in submission order.
     */
    public void runOnExecutor(Runnable r) {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.submit(r);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The field's initial empty list is replaced by the "photoList" extra. "which" picks the
        // starting page, defaulting to 0.
        photoList = (ArrayList<String>) getIntent()
                .getSerializableExtra("photoList");
        position = getIntent().getIntExtra("which", 0);
        initView();
        initPager();
        bindPageListener();
    }

    private void initView() {
        setContentView(R.layout.activity_browse);
        rootLayout = (RelativeLayout) findViewById(R.id.layout_root);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        indicatorText = (TextView) findViewById(R.id.text_indicator);
    }

    private void initPager() {
        // The popup must exist before the adapter, whose tap callback shows popupWindow.
        initPopup();
        PhotoPagerAdapter adapter = new PhotoPagerAdapter(this);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);
        // Pages are 0-based and the indicator is 1-based, so position 0 of 5 shows "1/5".
        indicatorText.setText(position + 1 + "/" + photoList.size());
    }

    private void bindPageListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                indicatorText.setText(position + 1 + "/" + photoList.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    private void initPopup() {
        View popupView = LayoutInflater.from(this).inflate(R.layout.popup_image_browser, null);
        TextView downText = (TextView) popupView.findViewById(R.id.text_download);
        downText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes first. The download then runs on the shared executor, not on
                // the UI thread.
                popupWindow.dismiss();
                FileDownloadTask task = new FileDownloadTask(BrowseImageActivity.this, photoList.get(viewPager.getCurrentItem()), new FileDownloadTask.DownloadCallback() {
                    @Override
                    public void onSuccess(File entity) {
                        long time = System.currentTimeMillis();
                        // Saved under external storage in /ExampleAPP/Image, named by the
                        // millisecond timestamp, for example 1500000000000.jpg.
                        File file = new File(StorageUtil.getExternalStoragePath() + "/ExampleAPP/Image/" + time + ".jpg");
                        FileCopier.copyFile(entity, file);
                        // The media scan makes the copied file visible to gallery apps.
                        MediaScanner mediaScanner = new MediaScanner(BrowseImageActivity.this);
                        mediaScanner.scanFiles(new String[]{
                                file.getAbsolutePath()
                        }, new String[]{
                                MimeTypeMap.getSingleton().getMimeTypeFromExtension("jpg"),
                                MimeTypeMap.getSingleton().getMimeTypeFromExtension("png")
                        });

                        // onSuccess can run off the main thread, so the toast is posted to it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(BrowseImageActivity.this, "文件保存在" + file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onError() {

                    }
                });
                runOnExecutor(task);

            }
        });
        Display display = getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        int mWidth = outSize.x;
        int mHeight = outSize.y;
        // Width is three quarters of the screen, so 1080 px gives 810. The height wraps the
        // content.
        popupWindow = new PopupWindow(popupView, mWidth*3/4, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        //设置弹出窗体显示时的动画
        popupWindow.setAnimationStyle(R.style.centerPopupWindow);
        // A background is set so that touches outside the popup dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
    }

    static class PhotoPagerAdapter extends PagerAdapter {
        BrowseImageActivity activity;
        List<String> photos;

        public PhotoPagerAdapter(BrowseImageActivity activity) {
            this.activity = activity;
            this.photos = activity.getPhotoList();
        }

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the view itself, so identity is enough here.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final SketchImageView sketchImageView = new SketchImageView(activity);
            sketchImageView.setSupportLargeImage(true);
            sketchImageView.setSupportZoom(true);
            container.addView(sketchImageView, new ViewPager.LayoutParams());
            ImageZoomer imageZoomer = sketchImageView.getImageZoomer();
            imageZoomer.setReadMode(true);
            // The callback shows the download popup centred on screen.
            imageZoomer.setOnViewTapListener(new ImageZoomer.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    //设置Popupwindow显示位置
                    activity.popupWindow.showAtLocation(LayoutInflater.from(activity).inflate(R.layout.activity_main, null),
                            Gravity.CENTER, 0, 0);
                }
            });
            sketchImageView.displayImage(photos.get(position));
            return sketchImageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem added for this page.
            container.removeView((View) object);
        }
    }
}
