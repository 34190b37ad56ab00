/*
 * Wraps a list of BaseBean items for a RecyclerView and adds an optional header row at position 0
 * and a trailing footer row after the data. getItemViewType and getItemCount both shift data
 * positions by one when a header is set. onBindViewHolder turns the adapter position into a data
 * index and stores it in the shared dataPosition field. Subclasses build holders for non-negative
 * view types, hand negative ones to this class, and must call super.onBindViewHolder before
 * reading dataPosition.
 */
package cn.garromex.www0315cn.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.garromex.www0315cn.R;
import cn.garromex.www0315cn.model.base.BaseBean;

import java.util.List;

/**
 * 封装了一些通用的方法，添加了头部等
 */
public class BaseRecyclerAdapter<T extends BaseBean> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected List<T> dataList;
    protected LayoutInflater inflater;
    protected Context context;
    /**
     * When true, the footer slot is no longer typed FOOTER and falls through to NULL_VIEW, so a
     * placeholder row is shown there instead.
     */
    private boolean footerHidden;
    /**
     * Data index of the row being bound, overwritten on every bind, so it only holds for the
     * current row right after super.onBindViewHolder returns.
     */
    protected int dataPosition;
    protected View headerView;

    public BaseRecyclerAdapter(Context context, List<T> dataList) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.dataList = dataList;
    }

    public void setFooterHidden(boolean footerHidden) {
        this.footerHidden = footerHidden;
    }

    public void setHeaderView(View view) {
        headerView = view;
        // Signals an insertion at 0 because every later position moves down by one once the header
        // exists.
        notifyItemInserted(0);
    }

    @Override
    public int getItemViewType(int position) {
        final int FOOTER = -2;
        final int HEADER = -1;
        final int NULL_VIEW = -100;

        // Any position not matched below, such as the footer slot while footerHidden is set, keeps
        // NULL_VIEW.
        int viewType = NULL_VIEW;

        if (headerView == null) {
            if (position == dataList.size()) {
                if (!footerHidden) {
                    viewType = FOOTER;
                }
            } else {
                viewType = dataList.get(position).getViewType();
            }
        } else {
            if (position == 0) {
                viewType = HEADER;
            } else if (position == dataList.size() + 1) {
                if (!footerHidden) {
                    viewType = FOOTER;
                }
            } else {
                // Example: with a header and three items, positions 1 to 3 read data indexes 0 to
                // 2, and position 4 is the footer.
                viewType = dataList.get(position - 1).getViewType();
            }
        }

        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        final int FOOTER = -2;
        final int HEADER = -1;
        final int NULL_VIEW = -100;

        if ((headerView != null) && (viewType == HEADER)) {
            holder = new HeaderViewHolder(headerView);
        } else if (viewType == FOOTER) {
            View view = inflater.inflate(R.layout.item_recy_foot, parent, false);
            holder = new FootViewHolder(view);
        } else if (viewType == NULL_VIEW) {
            View view = inflater.inflate(R.layout.item_recy_null, parent, false);
            holder = new NullViewHolder(view);
        }

        // Non-negative types get null here, so subclasses must build their data holders before
        // delegating.
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof HeaderViewHolder) && !(holder instanceof NullViewHolder)) {
            // Footer rows also pass this check, which sets dataPosition to dataList.size().
            dataPosition = (headerView != null ? position - 1 : position);
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;
        if (headerView == null) {
            // An empty list shows no footer; with a header, only the header row remains.
            if (dataList.size() == 0) {
                count = 0;
            } else {
                count = dataList.size() + 1;
            }
        } else {
            if (dataList.size() == 0) {
                count = 1;
            } else {
                count = dataList.size() + 2;
            }
        }
        return count;
    }

    protected static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    protected static class FootViewHolder extends RecyclerView.ViewHolder {
        public FootViewHolder(View itemView) {
            super(itemView);
        }
    }

    protected static class NullViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout layoutNull;

        public NullViewHolder(View itemView) {
            super(itemView);
            findViews(itemView);
        }

        private void findViews(View view) {
            layoutNull = (LinearLayout) view.findViewById(R.id.layout_null);
        }
    }
}
