/*
 * Shows a two-pane circle browser: the left list names each circle in the shared
 * CustomApplication.circles list, the right list shows the topics of the circle at selectedIndex,
 * and tapping a topic opens CircleContentActivity with it. Both adapters read the shared list
 * directly, so refilling it from a fetchTopics answer on the UI thread and notifying them
 * refreshes both panes. A tap on the left moves selectedIndex, restyles the visible rows and
 * refreshes the right pane.
 */
package cn.garromex.www0315cn.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.garromex.www0315cn.CustomApplication;
import cn.garromex.www0315cn.R;
import cn.garromex.www0315cn.helper.TopicHelper;
import cn.garromex.www0315cn.model.Circle;
import cn.garromex.www0315cn.ui.activity.CircleContentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CircleFragment extends BaseFragment {

    private View rootView;
    /**
     * The inflater passed to onCreateView, kept so both adapters can inflate their rows.
     */
    private LayoutInflater inflater;

    private ListView leftList;
    private ListView rightList;

    /**
     * Holds the same list object as CustomApplication.circles, not a copy, so contents written
     * there by DynamicFragment's loadCircles show here too.
     */
    private List<Circle> circles;
    private ArrayList<Circle> topics;

    private CircleItemAdapter leftAdapter;
    private CircleTopicAdapter rightAdapter;

    private TopicHelper circleLoader;

    /**
     * Position in circles of the circle whose topics the right list shows; it starts at the first
     * circle, and both adapters and the right-list click handler read it.
     */
    private int selectedIndex = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Called to capture activity and context; the view it returns is not used, this fragment's
        // own layout is returned instead.
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_circle, null);
        this.inflater = inflater;
        initViews();
        // setupLists must follow initViews, since it attaches adapters to the lists found there;
        // setupRightList relies on the same lists.
        setupLists();
        setupRightList();
        return rootView;
    }

    private void initViews() {
        leftList = (ListView)rootView.findViewById(R.id.list_left);
        rightList = (ListView)rootView.findViewById(R.id.list_right);
    }

    private void setupLists() {

        // get circles
        circleLoader = new TopicHelper();
        // The success callback clears circles and notifies both adapters, so they must already be
        // assigned below by the time the posted runnable runs.
        circleLoader.fetchTopics(new TopicHelper.CircleCallback() {
            @Override
            public void onSuccess(final List<Circle> items) {
                // A fragment left before the answer has no activity to show it in.
                if (CircleFragment.this.getActivity() == null) {
                    return;
                }
                CircleFragment.this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        circles.clear();
                        circles.addAll(items);

                        leftAdapter.notifyDataSetChanged();
                        rightAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onError(String error) {

            }
        });

        circles = CustomApplication.circles;
        topics = new ArrayList<>();

        leftAdapter = new CircleItemAdapter();
        rightAdapter = new CircleTopicAdapter();

        leftList.setAdapter(leftAdapter);
        leftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stored first because the right adapter's getCount and getView read selectedIndex
                // when notified just below.
                selectedIndex = position;

                List<Circle> topicList = circles.get(selectedIndex).getTopicList();
                if (topicList != null) {
                    topics.addAll(topicList);
                }

                rightAdapter.notifyDataSetChanged();


                // Every row on screen is first reset to the unselected style and then the clicked
                // row is highlighted. The colours must stay in step with CircleItemAdapter.getView.
                for (int i = 0; i < leftList.getChildCount(); i++) {
                    View root = leftList.getChildAt(i);
                    root.setBackgroundColor(Color.parseColor("#f5f5f5"));
                    TextView lineView = (TextView) root.findViewById(R.id.text_line);
                    lineView.setVisibility(View.VISIBLE);
                    TextView nameView = (TextView) root.findViewById(R.id.text_item);
                    nameView.setTextColor(Color.parseColor("#535353"));
                    TextView selectedView = (TextView) root.findViewById(R.id.text_select_bar);
                    selectedView.setVisibility(View.GONE);
                    // ListView keeps views only for rows on screen, so child i is adapter position
                    // getFirstVisiblePosition() + i; with row 3 first on screen and position 5
                    // tapped, child 2 is highlighted.
                    if (position == leftList.getFirstVisiblePosition() + i) {
                        nameView.setTextColor(Color.parseColor("#ff863b"));
                        selectedView.setVisibility(View.VISIBLE);
                        lineView.setVisibility(View.GONE);
                        root.setBackgroundColor(Color.parseColor("#ffffff"));
                    }

                }
            }
        });
        rightList.setAdapter(rightAdapter);

    }

    private void setupRightList() {
        rightList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(context, CircleContentActivity.class);
                // Reads the topic from circles at selectedIndex, the list the right adapter
                // displays, so position matches the tapped row; the Circle is cast to Serializable
                // to go into the extra.
                intent.putExtra("Circle", (Serializable) circles.get(selectedIndex).getTopicList().get(position));
                startActivity(intent);

            }
        });

    }

    /**
     * Left pane: one row per circle in circles, styled as selected when its position equals
     * selectedIndex.
     */
    class CircleItemAdapter extends BaseAdapter {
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
            return 0;
        }

        @Override
        public View getView(int position, View contentView, ViewGroup parent) {
            CircleItemHolder holder = null;

            // Rows are recycled: a new view stores its holder as the tag, a reused view gets it
            // back, and all shown fields are set again below so nothing from an earlier position
            // carries over.
            if (contentView == null) {
                contentView = inflater.inflate(R.layout.item_circle_left, null);
                holder = new CircleItemHolder(contentView);
                contentView.setTag(holder);
            } else {
                holder = (CircleItemHolder)contentView.getTag();
            }

            holder.nameText.setText(circles.get(position).getCtname());

            // Selected style is an orange name, visible select bar, hidden divider and white
            // background; the else branch restores all four, so a recycled row never keeps the
            // other state's look.
            if (position == selectedIndex) {
                holder.nameText.setTextColor(Color.parseColor("#ff863b"));
                holder.selectBar.setVisibility(View.VISIBLE);
                holder.lineView.setVisibility(View.GONE);
                holder.itemView.setBackgroundColor(Color.parseColor("#ffffff"));
            } else {
                holder.nameText.setTextColor(Color.parseColor("#535353"));
                holder.selectBar.setVisibility(View.GONE);
                holder.lineView.setVisibility(View.VISIBLE);
                holder.itemView.setBackgroundColor(Color.parseColor("#f5f5f5"));
            }

            return contentView;
        }
    }

    /**
     * Right pane: the topics of circles.get(selectedIndex), looked up afresh on every call.
     */
    class CircleTopicAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Returns zero for an empty list, such as before any fetch has filled it, since
            // get(selectedIndex) would throw; a null topic list also gives zero rows.
            if (circles == null || circles.size() == 0) {
                return 0;
            }

            return  circles.get(selectedIndex).getTopicList() == null ? 0 : circles.get(selectedIndex).getTopicList().size();
        }

        @Override
        public Object getItem(int position) {
            return  circles.get(selectedIndex).getTopicList().get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View contentView, ViewGroup parent) {
            CircleTopicHolder holder = null;

            if (contentView == null) {
                contentView = inflater.inflate(R.layout.item_circle_right, null);
                holder = new CircleTopicHolder(contentView);
                contentView.setTag(holder);
            } else {
                holder = (CircleTopicHolder)contentView.getTag();
            }

            Circle circleTopic = circles.get(selectedIndex).getTopicList().get(position);

            // Glide loads the topic photo into the recycled ImageView, centre-cropped, caching
            // both the source and the transformed image on disk.
            Glide
                    .with(context)
                    .load(circleTopic.getCtphoto())
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.logo);

            // set circle title
            holder.title.setText(circleTopic.getCtname());
            // Join count goes into the joinCount view and item count into discussCount, each
            // followed by a fixed text suffix.
            holder.joinCount.setText(circleTopic.getJoinsCount()+"讨论");
            holder.discussCount.setText(circleTopic.getItemsCount()+"主题");

            return contentView;
        }
    }

    /**
     * Keeps the left row's views found once per inflated row, so recycled rows skip findViewById.
     */
    class CircleItemHolder {
        private View itemView;
        private TextView nameText;
        private TextView selectBar;
        private TextView lineView;

        CircleItemHolder(View view) {
            bindViews(view);
        }

        private void bindViews(View view) {
            this.itemView = view;
            nameText = (TextView)view.findViewById(R.id.text_item);
            selectBar = (TextView)view.findViewById(R.id.text_select_bar);
            lineView = (TextView)view.findViewById(R.id.text_line);
        }
    }

    /**
     * Keeps the right row's views found once per inflated row, so recycled rows skip findViewById.
     */
    class CircleTopicHolder {
        private View itemView;
        private ImageView logo;
        private TextView title;
        private TextView discussCount;
        private TextView joinCount;

        CircleTopicHolder(View view) {
            bindViews(view);
        }

        private void bindViews(View view) {
            this.itemView = view;

            logo = (ImageView)view.findViewById(R.id.image_logo);
            title = (TextView)view.findViewById(R.id.text_title);
            discussCount = (TextView)view.findViewById(R.id.text_discuss);
            joinCount = (TextView)view.findViewById(R.id.text_join);
        }
    }
}
