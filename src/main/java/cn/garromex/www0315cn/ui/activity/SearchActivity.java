/*
 * Runs a search when the user types or taps the search icon, and lists the mixed item and user
 * results. Both inputs post a message with what 100 and the query text to searchHandler. Typing
 * first removes pending messages and delays the new one by 500 ms, so only the last keystroke in a
 * burst starts a request. The handler clears the list, calls SearchHelper, and refills results on
 * the UI thread. SearchResultAdapter draws each result by its type string, and a tap opens the
 * matching detail screen or user home page.
 */
package cn.garromex.www0315cn.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garromex.www0315cn.R;
import cn.garromex.www0315cn.helper.SearchHelper;
import cn.garromex.www0315cn.model.Item;
import cn.garromex.www0315cn.model.SearchResult;
import cn.garromex.www0315cn.model.User;
import cn.garromex.www0315cn.util.TimeAgoFormatter;
import cn.garromex.www0315cn.util.TimeUtil;
import cn.garromex.www0315cn.widget.IFTextView;
import cn.garromex.www0315cn.widget.transform.CircleCropTransformation;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 搜索页面
 * */
public class SearchActivity extends BaseActivity {

    private IFTextView closeButton;
    private IFTextView searchButton;
    private EditText searchInput;
    private RelativeLayout titleBar;
    private ListView resultList;
    private TextView emptyView;

    private ArrayList<SearchResult> results = new ArrayList<>();
    private SearchHelper searchRepository;
    private SearchResultAdapter resultAdapter;

    /**
     * The Handler is created on the main thread while the activity is constructed, so
     * handleMessage runs there. Code 100 is the only message it acts on.
     */
    private Handler searchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                // Clearing before the request empties the list, which shows emptyView while the
                // search is in flight.
                results.clear();
                resultAdapter.notifyDataSetChanged();
                searchRepository.searchItems(msg.obj.toString(), new SearchHelper.SearchCallback() {
                    @Override
                    public void onSearchResults(final List<SearchResult> searchResults) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Each response replaces the list instead of appending to it, so
                                // when searches overlap, the last response to arrive is what stays
                                // shown. A null response counts as no results.
                                results.clear();
                                if (searchResults != null) {
                                    results.addAll(searchResults);
                                }
                                resultAdapter.notifyDataSetChanged();
                            }
                        });
                    }

                    @Override
                    public void onSearchError(String msg) {

                    }
                });
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initData();
        initListeners();
    }

    private void initViews() {
        setContentView(R.layout.activity_search);
        closeButton = (IFTextView) findViewById(R.id.text_if_close);
        searchButton = (IFTextView) findViewById(R.id.text_if_search);
        searchInput = (EditText) findViewById(R.id.edit_content);
        titleBar = (RelativeLayout) findViewById(R.id.layout_title_bar);
        resultList = (ListView) findViewById(R.id.listview);
        emptyView = (TextView) findViewById(R.id.text_empty);
    }

    private void initData() {
        searchRepository = new SearchHelper();
        resultAdapter = new SearchResultAdapter();
        resultList.setAdapter(resultAdapter);
        // The ListView shows emptyView whenever the adapter count is zero, including the gap
        // during each search.
        resultList.setEmptyView(emptyView);
    }

    private void initListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike typing, the button sends its message at once and does not cancel a
                // pending delayed search.
                Message msg = searchHandler.obtainMessage();
                msg.what = 100;
                msg.obj = searchInput.getText().toString();
                searchHandler.sendMessage(msg);
            }
        });
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An "item" result becomes a new Item holding only the union id and the server
                // type before it is opened. A "user" result opens the home page and also closes
                // this screen, while an item result leaves it open.
                SearchResult result = results.get(position);
                if (result.getType().equals("item")) {
                    Item item = new Item();
                    item.setUnionId(result.getUnionId());
                    item.setItemTypeInServer(result.getItemTypeFromServer());
                    openItemDetail(item);
                }
                if (result.getType().equals("user")) {
                    User user = new User();
                    user.setUserid(result.getUnionId());
                    Intent intent = new Intent(context, UserHomePageActivity.class);
                    intent.putExtra("User", user);
                    startActivity(intent);
                    finish();
                }
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Message msg = searchHandler.obtainMessage();
                msg.what = 100;
                msg.obj = s.toString();
                // Removing all pending messages first debounces typing. For example, typing "abc"
                // quickly leaves only the message for "abc", sent 500 ms after the last key.
                searchHandler.removeCallbacksAndMessages(null);
                searchHandler.sendMessageDelayed(msg, 500);
            }
        });
    }

    private void openItemDetail(Item item) {
        // Values 1 to 4 select the dynamic, report, article and top-list detail screens in turn;
        // any other value starts nothing.
        if (item.getItemTypeWithInt() == 1) {
            Intent intent = new Intent(activity, DetailActivityForDynamic.class);
            intent.putExtra("item", item);
            startActivity(intent);
        }
        if (item.getItemTypeWithInt() == 2) {
            Intent intent = new Intent(activity, DetailActivityForReport.class);
            intent.putExtra("item", item);
            startActivity(intent);
        }
        if (item.getItemTypeWithInt() == 3) {
            Intent intent = new Intent(activity, DetailActivityForArticle.class);
            intent.putExtra("item", item);
            startActivity(intent);
        }
        if (item.getItemTypeWithInt() == 4) {
            Intent intent = new Intent(activity, DetailActivityForTopList.class);
            intent.putExtra("item", item);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping queued messages stops a delayed search from firing after the screen is
        // destroyed.
        searchHandler.removeCallbacksAndMessages(null);
    }


    /**
     * A non-static inner class, so it reads the activity's results list directly; the row count is
     * that list's size.
     */
    class SearchResultAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return results.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are recycled: a view is inflated, and its holder stored as the tag, only when
            // no convertView is offered.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_search, null);
                viewHolder = new ViewHolder(convertView);
                viewHolder.iconView = (ImageView) convertView.findViewById(R.id.image_icon);
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.text_title);
                viewHolder.contentView = (TextView) convertView.findViewById(R.id.text_content);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // An item row shows the photo, the summary rendered from HTML at 12 sp, and the
            // creation time. TimeUtil.toMillis must return a string that parses as a long, which
            // is turned into a Date for TimeAgoFormatter.
            if (results.get(position).getType().equals("item")) {
                Glide.with(context).load(results.get(position).getPhoto())
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .into(viewHolder.iconView);

                viewHolder.titleView.setText(Html.fromHtml(results.get(position).getSimpleContent()));
                viewHolder.titleView.setTextSize(12);
                long timestamp = Long.parseLong(TimeUtil.toMillis(results.get(position).getCreated()));
                viewHolder.contentView.setText(TimeAgoFormatter.format(new Date(timestamp)));
            }

            if (results.get(position).getType().equals("user")) {
                // A user row shows a placeholder while the avatar loads, then crops the avatar to
                // a circle.
                Glide.with(context).load(results.get(position).getAvatar())
                        .placeholder(R.drawable.image_break)
                        .centerCrop()
                        .transform(new CircleCropTransformation(context))
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .into(viewHolder.iconView);

                viewHolder.titleView.setText(results.get(position).getNickname());
                // For example, 5 fans and 3 followed users give "拥有5位粉丝, 正在关注3人".
                viewHolder.contentView.setText("拥有" + results.get(position).getFansCount() + "位粉丝, "
                        + "正在关注" + results.get(position).getFollowCount() + "人");
            }
            return convertView;
        }
    }

    /**
     * Holds a row's three views, so getView looks them up once per inflated row instead of on
     * every bind.
     */
    static class ViewHolder {
        private TextView titleView;
        private TextView contentView;
        private ImageView iconView;

        ViewHolder(View instanceView) {
            bindViews(instanceView);
        }

        private void bindViews(View instanceView) {
            titleView = (TextView) instanceView.findViewById(R.id.text_title);
            contentView = (TextView) instanceView.findViewById(R.id.text_content);
            iconView = (ImageView) instanceView.findViewById(R.id.image_icon);
        }
    }
}
