/*
 * Shows a two-pane picker in which the left list holds circles fetched asynchronously by
 * TopicHelper and the right list shows the topic list of the circle at selectedIndex. Both
 * adapters read the shared circles list and selectedIndex, so changing either and then notifying
 * the adapters is how the panes are kept in step. Clicking a left row moves selectedIndex and
 * restyles the visible rows. Tapping a right row returns that topic as a Serializable extra under
 * extraCircleKey with RESULT_OK. The "no select" text returns RESULT_OK without that extra, and
 * the close button finishes without setting a result.
 */
package cn.garromex.www0315cn.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garromex.www0315cn.R;
import cn.garromex.www0315cn.helper.TopicHelper;
import cn.garromex.www0315cn.model.Circle;
import cn.garromex.www0315cn.widget.IFTextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SelectCircleActivity extends BaseActivity {

    /**
     * Intent extra key under which the chosen topic Circle is returned; callers read the result
     * with this same key.
     */
    public static String extraCircleKey                   = "circle";

    private IFTextView   closeButton;
    private TextView     noSelectText;
    private RelativeLayout titleBar;
    private ListView       leftList;
    private ListView       rightList;

    private LayoutInflater                inflater;
    private TopicAdapter                  topicAdapter;
    /**
     * Filled only by the fetch callback and never cleared, so it is the single source both
     * adapters index into.
     */
    private ArrayList<Circle>             circles;
    private ArrayList<Circle>             topics;
    private CircleAdapter circleAdapter;

    /**
     * Index into circles of the highlighted left row. It starts at 0, so the first circle's topics
     * appear on the right as soon as data arrives.
     */
    private int selectedIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initData();
        initListeners();
    }

    private void initViews() {
        setContentView(R.layout.activity_select_circle);
        closeButton = (IFTextView) findViewById(R.id.text_if_close);
        noSelectText = (TextView) findViewById(R.id.text_no_select);
        titleBar = (RelativeLayout) findViewById(R.id.layout_title_bar);
        leftList = (ListView)findViewById(R.id.list_left);
        rightList = (ListView)findViewById(R.id.list_right);
    }

    private void initData() {
        // The inflater is shared by both adapters' getView, so it must be set before either list
        // is laid out.
        inflater = LayoutInflater.from(context);
        TopicHelper helper = new TopicHelper();
        // The callback uses circles and both adapters, which are assigned further down in this
        // method, so it relies on them being set before it fires. onSuccess may arrive off the
        // main thread, so the update is posted with runOnUiThread, since ListView adapter data
        // must change on the UI thread.
        helper.fetchTopics(new TopicHelper.CircleCallback() {
            @Override
            public void onSuccess(final List<Circle> list) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        circles.addAll(list);
                        // Both adapters are notified because the right pane's count comes from
                        // circles too. For example, with selectedIndex 0, the right list shows
                        // circle 0's topics once the fetch completes.
                        circleAdapter.notifyDataSetChanged();
                        topicAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onError(String response) {

            }
        });
        circles = new ArrayList<>();
        topics = new ArrayList<>();
        circleAdapter = new CircleAdapter();
        topicAdapter = new TopicAdapter();
        leftList.setAdapter(circleAdapter);
        leftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position maps straight to an index in circles because the left list has no
                // header rows. TopicAdapter reads circles.get(selectedIndex) on every count and
                // bind.
                selectedIndex = position;
                List<Circle> temp =  circles.get(selectedIndex).getTopicList();
                if (temp != null) {
                    topics.addAll(temp);
                }
                // Makes the right list recompute getCount and rebind from the newly selected
                // circle.
                topicAdapter.notifyDataSetChanged();

                // Restyle the left list's rows on screen so only the clicked row looks selected
                for (int i = 0; i < leftList.getChildCount(); i++) {
                    View child = leftList.getChildAt(i);
                    // These unselected colours and visibilities match CircleAdapter's else branch,
                    // so rows restyled here and rows bound later look the same.
                    child.setBackgroundColor(Color.parseColor("#f5f5f5"));
                    TextView line = (TextView)child.findViewById(R.id.text_line);
                    line.setVisibility(View.VISIBLE);
                    TextView title = (TextView)child.findViewById(R.id.text_item);
                    title.setTextColor(Color.parseColor("#535353"));
                    TextView selectBar = (TextView)child.findViewById(R.id.text_select_bar);
                    selectBar.setVisibility(View.GONE);

                    // Child index i is only an offset into the visible rows, so the first visible
                    // position is added to get the adapter position. For example, with first
                    // visible position 3 and a click on position 5, child i = 2 is highlighted.
                    // Rows scrolled into view later take their style from CircleAdapter.getView,
                    // which compares against selectedIndex.
                    if (position == leftList.getFirstVisiblePosition() + i) {
                        title.setTextColor(Color.parseColor("#ff863b"));
                        selectBar.setVisibility(View.VISIBLE);
                        line.setVisibility(View.GONE);
                        child.setBackgroundColor(Color.parseColor("#ffffff"));
                    }
                }
            }
        });
        rightList.setAdapter(topicAdapter);
    }

    private void initListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes without setResult, so the caller receives RESULT_CANCELED and no
                // intent.
                finish();
            }
        });
        noSelectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An OK result with no extraCircleKey extra, which callers can tell apart from a
                // chosen topic.
                Intent data = new Intent();
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    /**
     * Right-pane adapter over the topic list of circles.get(selectedIndex); it holds no data of
     * its own.
     */
    class TopicAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns 0 while circles is still empty or when the selected circle's topic list is
            // null, so getItem and getView are never asked for rows in either case.
            if (circles != null && circles.size() != 0) {
                return circles.get(selectedIndex).getTopicList() == null ? 0 : circles.get(selectedIndex).getTopicList().size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            // Only called for positions below getCount, so the topic list is non-null here.
            return circles.get(selectedIndex).getTopicList().get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row id is 0, so nothing relies on ids to tell rows apart.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            RightItemHolder holder = null;

            // A fresh row is inflated only when there is nothing to recycle. Recycled rows keep
            // their RightItemHolder in the tag, which avoids repeated findViewById calls.
            if (convertView == null){
                convertView = inflater.inflate(R.layout.item_circle_right,null);
                holder = new RightItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (RightItemHolder) convertView.getTag();
            }

            // The topic is looked up again on each bind, so a recycled row always shows the
            // currently selected circle's data.
            final Circle circle = circles.get(selectedIndex).getTopicList().get(position);
            // DiskCacheStrategy.ALL makes Glide cache both the source and the center-cropped
            // result on disk.
            Glide.with(context)
                    .load(circle.getCtphoto())
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.logo);
            holder.title.setText(circle.getCtname());
            holder.join.setText(circle.getJoinsCount() + "讨论");
            holder.discuss.setText(circle.getItemsCount() + "主题");

            // The click listener is replaced on every bind, so a recycled row returns the topic
            // for its current position rather than an earlier one.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // selectedIndex is read at click time. The cast requires the topic Circle to
                    // be Serializable for putExtra to accept it.
                    intent.putExtra(extraCircleKey, (Serializable) circles.get(selectedIndex).getTopicList().get(position));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            return convertView;
        }
    }

    /**
     * Left-pane adapter over circles. It styles each row by comparing its position with
     * selectedIndex.
     */
    class CircleAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return circles.size();
        }

        @Override
        public Object getItem(int position) {
            return circles.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row id is 0, so nothing relies on ids to tell rows apart.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LeftItemHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_circle_left,null);
                holder = new LeftItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (LeftItemHolder) convertView.getTag();
            }

            holder.name.setText(circles.get(position).getCtname());

            // Both branches set every styled property. Without this, a recycled row that was once
            // highlighted would keep its orange text and white background.
            if (position == selectedIndex) {
                holder.name.setTextColor(Color.parseColor("#ff863b"));
                holder.selectBar.setVisibility(View.VISIBLE);
                holder.line.setVisibility(View.GONE);
                holder.itemView.setBackgroundColor(Color.parseColor("#ffffff"));
            } else {
                holder.name.setTextColor(Color.parseColor("#535353"));
                holder.selectBar.setVisibility(View.GONE);
                holder.line.setVisibility(View.VISIBLE);
                holder.itemView.setBackgroundColor(Color.parseColor("#f5f5f5"));
            }

            return convertView;
        }
    }


    /**
     * Caches a left row's views in its tag so that rebinding avoids findViewById.
     */
    static class LeftItemHolder {
        private View itemView;
        private TextView name;
        private TextView selectBar;
        private TextView line;

        LeftItemHolder(View itemView) {
            bindViews(itemView);
        }

        private void bindViews(View itemView) {
            this.itemView = itemView;
            name = (TextView) itemView.findViewById(R.id.text_item);
            selectBar = (TextView) itemView.findViewById(R.id.text_select_bar);
            line = (TextView) itemView.findViewById(R.id.text_line);
        }
    }

    /**
     * Caches a right row's logo and text views for rebinding.
     */
    static class RightItemHolder {
        private View itemView;
        private ImageView logo;
        private TextView title;
        private TextView discuss;
        private TextView join;

        RightItemHolder(View itemView) {
            bindViews(itemView);
        }

        private void bindViews(View itemView) {
            this.itemView = itemView;
            logo = (ImageView) itemView.findViewById(R.id.image_logo);
            title = (TextView) itemView.findViewById(R.id.text_title);
            discuss = (TextView) itemView.findViewById(R.id.text_discuss);
            join = (TextView) itemView.findViewById(R.id.text_join);
        }
    }
}
