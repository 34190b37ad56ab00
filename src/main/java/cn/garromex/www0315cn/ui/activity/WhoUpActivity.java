/*
 * Shows a paged list of the Up records of the Item passed in the intent extra "Item", with
 * pull-to-refresh. loadFirstPage fetches page 1 during setup, scrolling to the last adapter
 * position fetches the page held in page and appends it, and a refresh fetches page 1 again and
 * replaces the list. All three flows fill the same ups list, which the adapter displays directly,
 * and share the page counter; the scroll path also uses the loading flag to avoid overlapping
 * requests. UpAdapter leaves negative view types to the base adapter and builds the other rows
 * with a circular avatar, nickname and relative time.
 */
package cn.garromex.www0315cn.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garromex.www0315cn.R;
import cn.garromex.www0315cn.adapter.BaseRecyclerAdapter;
import cn.garromex.www0315cn.helper.ItemHelper;
import cn.garromex.www0315cn.model.Item;
import cn.garromex.www0315cn.model.Up;
import cn.garromex.www0315cn.util.TimeAgoFormatter;
import cn.garromex.www0315cn.widget.IFTextView;
import cn.garromex.www0315cn.widget.transform.CircleCropTransformation;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WhoUpActivity extends BaseActivity {
    private Item item;

    private RelativeLayout titleBar;
    private IFTextView closeButton;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private UpAdapter adapter;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Set before a scroll fetch and cleared in each of its callbacks, so scrolling starts at most
     * one fetch at a time.
     */
    private boolean loading;
    /**
     * Next page to request; it stays 0 until a non-empty first load or a refresh sets it to 2.
     */
    private int page;

    private ItemHelper upLoader;

    /**
     * Handed to the adapter as its data list, so every flow mutates it in place and then notifies
     * the adapter.
     */
    private ArrayList<Up> ups = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The key is "Item"; a missing extra leaves item null and it is passed on as is to every
        // fetch.
        this.item = ((Item) getIntent().getSerializableExtra("Item"));

        initViews();
        setupAdapter();
        bindListeners();
    }

    private void initViews() {
        setContentView(R.layout.activity_who_up);

        this.closeButton = (IFTextView) findViewById(R.id.text_if_close);
        this.titleBar = ((RelativeLayout) findViewById(R.id.layout_title_bar));

        this.recyclerView = ((RecyclerView) findViewById(R.id.recyclerview));
        this.refreshLayout = ((SwipeRefreshLayout) findViewById(R.id.layout_swipe_refresh));
    }

    private void setupAdapter() {
        this.upLoader = new ItemHelper();

        this.adapter = new UpAdapter(this.context, this.ups);
        this.adapter.setFooterHidden(false);

        this.layoutManager = new LinearLayoutManager(context);

        this.recyclerView.setAdapter(this.adapter);
        this.recyclerView.setLayoutManager(layoutManager);

        // Runs from setupAdapter, before bindListeners attaches the scroll and refresh listeners.
        loadFirstPage();
    }

    private void bindListeners() {
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Fires when the last adapter position is visible, for example position 10 with an
                // item count of 11, and no scroll fetch is running.
                if (layoutManager.findLastVisibleItemPosition() + 1 == adapter.getItemCount() && !loading) {
                    loading = true;

                    upLoader.getUps(item, page, new ItemHelper.UpListListener() {
                        @Override
                        public void onLoaded(final List<Up> ups) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // An empty page appends nothing and leaves page unchanged, so
                                    // the next scroll to the end asks for the same page again.
                                    if (ups.size() == 0) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                loading = false;
                                                adapter.notifyItemRemoved(adapter.getItemCount());
                                            }
                                        });
                                    } else {
                                        // Advanced only after a non-empty page, so a failed or
                                        // empty request is retried with the same number.
                                        page++;
                                        loading = false;

                                        WhoUpActivity.this.ups.addAll(ups);

                                        adapter.notifyDataSetChanged();
                                        // Also stops a refresh spinner that may still be showing
                                        // while this page arrives.
                                        refreshLayout.setRefreshing(false);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(String errorMessage) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loading = false;
                                    refreshLayout.setRefreshing(false);
                                }
                            });
                        }
                    });
                }
            }
        });

        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);

                // Always restarts from page 1; on success page becomes 2 so later scroll fetches
                // continue from the second page.
                upLoader.getUps(item, 1, new ItemHelper.UpListListener() {
                    @Override
                    public void onLoaded(final List<Up> ups) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Clearing before adding replaces the list rather than appending
                                // duplicates of page 1.
                                WhoUpActivity.this.ups.clear();
                                WhoUpActivity.this.ups.addAll(ups);

                                adapter.notifyDataSetChanged();
                                refreshLayout.setRefreshing(false);

                                page = 2;
                            }
                        });
                    }

                    @Override
                    public void onError(String errorMessage) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshLayout.setRefreshing(false);
                            }
                        });
                    }
                });
            }
        });
    }

    private void loadFirstPage() {
        upLoader.getUps(item, 1, new ItemHelper.UpListListener() {
            @Override
            public void onLoaded(List<Up> ups) {
                // An empty first page gets a placeholder Up with view type 2 so the list has a
                // row; page stays 0 in this case.
                if (ups.size() == 0) {
                    Up emptyUp = new Up();
                    emptyUp.setViewType(2);

                    WhoUpActivity.this.ups.add(emptyUp);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    // Page 1 is loaded, so the next scroll fetch asks for page 2.
                    page = 2;

                    WhoUpActivity.this.ups.clear();
                    WhoUpActivity.this.ups.addAll(ups);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loading = false;
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }

            @Override
            public void onError(String errorMessage) {
                // Nothing was added or removed: the list is only drawn again, on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                        loading = false;
                    }
                });
            }
        });
    }

    /**
     * Binds rows through the base class, reading its dataPosition right after
     * super.onBindViewHolder to find the matching Up.
     */
    static class UpAdapter extends BaseRecyclerAdapter<Up> {
        public UpAdapter(Context context, List<Up> dataList) {
            super(context, dataList);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;

            // Negative view types are built by the base adapter; every other type, the
            // placeholder's 2 included, gets the user row layout.
            if (viewType < 0) {
                holder = super.onCreateViewHolder(parent, viewType);
            } else {
                View itemView = LayoutInflater.from(context).inflate(R.layout.item_up_user, parent, false);
                holder = new UpViewHolder(itemView);
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);

            // Copied into a final local so the same index is used for every lookup below.
            final int dataPosition = this.dataPosition;

            // The placeholder of an item without ups has no user and stays an empty row.
            if (holder instanceof UpViewHolder && dataList.get(dataPosition).getUser() != null) {
                Up itemData = dataList.get(dataPosition);

                UpViewHolder viewHolder = ((UpViewHolder) holder);

                // The avatar is cropped to a circle, and the same image is shown while loading and
                // on failure.
                Glide.with(context).load(dataList.get(dataPosition).getUser().getAvatar())
                        .bitmapTransform(new CircleCropTransformation(context))
                        .error(R.drawable.image_break)
                        .placeholder(R.drawable.image_break)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(viewHolder.headImage);
                // getCreated is wrapped in a Date, which reads it as milliseconds since the epoch,
                // and then formatted as a relative time.
                viewHolder.timeText.setText(TimeAgoFormatter.format(new Date(itemData.getCreated())));
                viewHolder.nicknameText.setText(dataList.get(dataPosition).getUser().getNickname());
            }
        }
    }

    /**
     * Holds the avatar, nickname and time views of one row so binding does not look them up again.
     */
    static class UpViewHolder extends RecyclerView.ViewHolder {
        public ImageView headImage;
        public TextView nicknameText;
        public TextView timeText;

        UpViewHolder(View itemView) {
            super(itemView);

            bindViews(itemView);
        }

        private void bindViews(View itemView) {
            this.headImage = (ImageView) itemView.findViewById(R.id.image_head);
            this.nicknameText = ((TextView) itemView.findViewById(R.id.text_nickname));
            this.timeText = ((TextView) itemView.findViewById(R.id.text_time));
        }
    }
}
