/*
 * Drives an endless image carousel. The URLs are loaded into n+2 pages: page 0 repeats the last
 * image, page n+1 repeats the first, and the page-change listener silently jumps off those copies
 * to their real twins. A row of dots mirrors the real position. A Handler posts a self-repeating
 * task that advances one page per interval and pauses while a finger is down. Callers construct
 * it, may set a click listener, then call start() once; release() drops any pending scrolls.
 */
package cn.garromex.www0315cn.widget.AdViewPager;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.garromex.www0315cn.R;

import com.bumptech.glide.Glide;

public class AdViewPagerController {

    /**
     * Direction of the last page change, set in onPageSelected. Forward wraps are handled when
     * scrolling settles; backward wraps are handled while the offset nears zero.
     */
    private boolean forward = true;
    private boolean autoPlay = true;

    private ViewPager viewPager;
    private LinearLayout dotContainer;
    private AdImageViewPagerAdapter adapter;

    private ImageView[] pageViews;
    private ImageView[] dotViews;

    private String[] imageUrls;

    /**
     * Both start at 1 because page 1 holds the first real image and start() opens there.
     */
    private int previousPosition = 1;
    private int currentPosition = 1;
    private int dotPosition = 0;
    /**
     * Number of real images, n; also used as the offscreen page limit.
     */
    private int realCount;

    private int intervalMillis = 5000;
    /**
     * Padded page count n+2 once images are loaded. It stays 0 when the URL array is empty, which
     * keeps the auto-scroll task from reposting.
     */
    private int pageCount = 0;
    private int dotSize = 8;
    private int dotMargin = 4;

    /**
     * Stops the auto-scroll task from being posted twice; the touch listener also sets it
     * directly.
     */
    private boolean timerRunning = false;
    private Context context;

    private PageChangeListener pageListener;
    private ItemClickListener itemClickListener;

    /**
     * Created while the controller is constructed, so scroll tasks run on that thread's looper.
     */
    Handler handler = new Handler();

    public AdViewPagerController(Context ctx, ViewPager viewPager, LinearLayout dotView,
                                 int dotSize, int intervalMillis, String[] imageUrls) {
        this.context = ctx;
        this.viewPager = viewPager;
        this.dotContainer = dotView;
        this.dotSize = dotSize;
        this.imageUrls = imageUrls;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface PageChangeListener {
        void onPageStateChanged(int state);

        void onPageScrolled2(int position, float positionOffset,
                             int positionOffsetPixels);

        void onPageSelected2(int position);
    }

    public interface ItemClickListener {
        void onItemClick(View v, int position);
    }

    private void initViews(String[] imageUrls) {

        // Two extra slots hold the wrap-around copies, so 3 URLs build 5 views.
        int imageCount = imageUrls.length + 2;
        realCount = imageCount - 2;

        pageViews = new ImageView[imageCount];

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        for (int i = 0; i < imageCount; i++) {
            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            pageViews[i] = imageView;
        }
        setImageUrls(imageCount, imageUrls);
    }

    /**
     * The first argument is the padded count n+2. Real image i goes into view i+1 with a click
     * listener that reports i, the zero-based URL index; then the two edge copies are filled. With
     * URLs A, B, C the pages read C, A, B, C, A. Nothing is loaded for an empty array.
     */
    private void setImageUrls(int realCount, final String[] imageUrlDatas) {

        if (imageUrlDatas.length > 0) {

            pageCount = realCount;
            for (int i = 0; i < realCount; i++) {
                final int position = i;
                // The last two iterations are skipped because only n real images exist.
                if (i < realCount - 2) {
                    Glide.with(context).load(imageUrlDatas[i]).into(pageViews[i + 1]);
                    pageViews[i + 1].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (itemClickListener != null) {
                                itemClickListener.onItemClick(pageViews[position + 1], position);
                            }
                        }
                    });
                }
            }

            // The edge copies get no click listener.
            Glide.with(context).load(imageUrlDatas[imageUrlDatas.length - 1]).into(pageViews[0]);
            Glide.with(context).load(imageUrlDatas[0]).into(pageViews[realCount - 1]);
        }
    }

    public void start() {

        // Order matters: views and dots must exist before the adapter is built, and the listener
        // must be set before page 1 is selected so that onPageSelected updates the dots and
        // positions.
        initViews(imageUrls);
        createDots(imageUrls.length);

        adapter = new AdImageViewPagerAdapter(context, pageViews);
        viewPager.setAdapter(adapter);
        // Keeps up to n pages on each side attached, so nearly all prebuilt views stay in the
        // pager.
        viewPager.setOffscreenPageLimit(realCount);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

                if (forward) {
                    // State 1 is dragging. Once the finger lifts or the scroll settles, landing on
                    // an edge copy jumps without animation to its twin: with 5 pages, page 0 goes
                    // to 3 and page 4 goes to 1.
                    if (state != 1) {
                        if (previousPosition == 0) {
                            viewPager.setCurrentItem(pageCount - 2, false);
                        } else if (previousPosition == pageCount - 1) {
                            viewPager.setCurrentItem(1, false);
                        }
                    }
                }
                if (pageListener != null)
                    pageListener.onPageStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                if (!forward) {
                    // When moving backward, the jump happens as soon as the page is nearly
                    // aligned, before the settled state arrives.
                    if (positionOffset < 0.01) {
                        if (position == 0) {
                            viewPager.setCurrentItem(pageCount - 2, false);
                        } else if (position == pageCount - 1) {
                            viewPager.setCurrentItem(1, false);
                        }
                    }
                }
                if (pageListener != null)
                    pageListener.onPageScrolled2(position, positionOffset,
                            positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                // Moving to a higher index counts as forward unless the move starts from page 0,
                // and leaving the last copy always counts as forward. The lower-index rule mirrors
                // this, so a wrap jump is not read as a change of direction.
                if (previousPosition < position
                        && previousPosition != 0) {
                    forward = true;
                } else if (previousPosition == pageCount - 1) {
                    forward = true;
                }

                if (previousPosition > position
                        && previousPosition != pageCount - 1) {
                    forward = false;
                } else if (previousPosition == 0) {
                    forward = false;
                }

                previousPosition = position;

                // Maps an edge copy to its twin's 1-based index; dots are zero-based, hence
                // dotPosition - 1 below. With 5 pages, page 4 selects dot 0 and page 0 selects dot
                // 2.
                if (position == 0) {
                    dotPosition = pageCount - 2;
                } else if (position == pageCount - 1) {
                    dotPosition = 1;
                } else {
                    dotPosition = position;
                }

                for (int i = 0; i < dotViews.length; i++) {
                    if (i == dotPosition - 1) {
                        dotViews[i].setSelected(true);
                    } else {
                        dotViews[i].setSelected(false);
                    }
                }

                if (pageListener != null)
                    pageListener.onPageSelected2(position);
            }
        });

        // Opens on the first real image rather than on its copy at page 0.
        viewPager.setCurrentItem(1);

        if (autoPlay) {
            startAutoScroll();
            viewPager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    switch (event.getAction()) {

                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_MOVE:

                            // The flag is set to true first because stopAutoScroll only removes
                            // the task when it is set; stopAutoScroll then clears it, which lets
                            // the release case restart the timer.
                            timerRunning = true;
                            stopAutoScroll();
                            break;
                        case MotionEvent.ACTION_CANCEL:

                        case MotionEvent.ACTION_UP:
                            timerRunning = false;
                            startAutoScroll();
                            break;
                    }
                    // Returning false leaves the touch to the ViewPager, so swiping still works.
                    return false;
                }
            });
        }
    }

    /**
     * Builds one dot per real image with the first one selected. Earlier dots are removed first,
     * so repeated calls don't stack. Nothing is built when there is no dot container.
     */
    public void createDots(int count) {
        if (dotContainer != null) {
            dotContainer.removeAllViews();

            LinearLayout.LayoutParams paramsDot = new LinearLayout.LayoutParams(dpToPx(context, dotSize), dpToPx(context, dotSize));
            paramsDot.setMargins(dpToPx(context, dotMargin), 0, dpToPx(context, dotMargin), 0);


            dotViews = new ImageView[count];
            for (int i = 0; i < count; i++) {
                ImageView imageView = new ImageView(context);
                imageView.setLayoutParams(paramsDot);
                imageView.setImageResource(R.drawable.selector_dot);
                if (i == 0) {
                    imageView.setSelected(true);
                } else {
                    imageView.setSelected(false);
                }
                dotViews[i] = imageView;
                dotContainer.addView(imageView);
            }
        }
    }

    Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            // 没有图片时 pageCount 为 0，不再自动滚动
            if (viewPager.getChildCount() > 0 && pageCount > 0) {
                // Reposts itself before moving, so the chain keeps a fixed interval until it is
                // removed.
                handler.postDelayed(this, intervalMillis);
                currentPosition++;
                // The modulo keeps the index in range. Landing on the last copy triggers the jump
                // back to page 1, and onPageSelected then resets currentPosition.
                viewPager.setCurrentItem(currentPosition % pageCount, true);
            }
        }
    };

    private void startAutoScroll() {
        if (!timerRunning && viewPager != null) {
            handler.postDelayed(autoScrollTask, intervalMillis);
            timerRunning = true;
        }
    }

    private void stopAutoScroll() {
        if (timerRunning && viewPager != null) {
            handler.removeCallbacks(autoScrollTask);
            timerRunning = false;
        }
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 4 dp at density 2.625 gives
     * 10.5 + 0.5 = 11 px.
     */
    public int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Clears every pending task and message on the handler, including the auto-scroll chain.
     */
    public void release() {
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }
}
