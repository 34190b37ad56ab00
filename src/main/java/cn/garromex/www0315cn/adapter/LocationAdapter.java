/*
 * Lists Location items to pick from and returns the tapped Location to the calling Activity. Items
 * with view type 2 use a layout showing name and address, and other non-negative types use a plain
 * layout. Negative types go to the base adapter's header, footer and placeholder rows. Binding
 * reads the data index that the base class stored in dataPosition.
 */
package cn.garromex.www0315cn.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.garromex.www0315cn.R;
import cn.garromex.www0315cn.model.Location;

import java.util.List;

/**
 * 选择地址的适配器
 */
public class LocationAdapter extends BaseRecyclerAdapter<Location> {

    /**
     * The context must be an Activity, because the click handlers cast it in order to set a result
     * and finish it.
     */
    public LocationAdapter(Context context, List dataList) {
        super(context, dataList);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header, footer and placeholder types are negative and are built by the base adapter.
        if (viewType < 0) {
            return super.onCreateViewHolder(parent, viewType);
        }

        RecyclerView.ViewHolder holder = null;
        if (viewType == 2) {
            View view = inflater.inflate(R.layout.item_loc_has_location, parent, false);
            holder = new HasLocationViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.item_loc_no_location, parent, false);
            holder = new NoLocationViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Copied into a final local so the click listeners keep this row's index after the shared
        // field changes on later binds.
        final int dataIndex = dataPosition;
        // The data index is passed as the position: without a header this maps straight to
        // dataList.get(dataIndex).getViewType(), and for the footer, where dataIndex equals
        // dataList.size(), it gives a negative type, so neither branch runs.
        if (getItemViewType(dataIndex) == 2) {
            // 用户已选择的地址
            final Location location = dataList.get(dataIndex);
            ((HasLocationViewHolder) holder).nameView.setText(location.getName());
            ((HasLocationViewHolder) holder).addressView.setText(location.getAddress());
            ((HasLocationViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 返回父Activity
                    Intent it = new Intent();
                    // The chosen Location goes out under the extra key "location" with RESULT_OK,
                    // and finishing the Activity hands that result back to the caller.
                    it.putExtra("location",dataList.get(dataIndex));
                    ((Activity) context).setResult(Activity.RESULT_OK, it);
                    ((Activity) context).finish();
                }
            });
        }
        if (getItemViewType(dataIndex) == 1) {
            ((NoLocationViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent();
                    // Same result path as the type 2 row, so either kind of row can be picked.
                    it.putExtra("location",dataList.get(dataIndex));
                    ((Activity) context).setResult(Activity.RESULT_OK, it);
                    ((Activity) context).finish();
                }
            });
        }
    }

    static class HasLocationViewHolder extends RecyclerView.ViewHolder {
        /**
         * This field hides the inherited itemView of the same name; bindViews sets it to the same
         * view.
         */
        private View itemView;
        private TextView nameView;
        private TextView addressView;

        HasLocationViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View itemView) {
            this.itemView = itemView;
            nameView = (TextView) itemView.findViewById(R.id.text_name);
            addressView = (TextView) itemView.findViewById(R.id.text_address);
        }
    }

    static class NoLocationViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private TextView textName;

        NoLocationViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View itemView) {
            this.itemView = itemView;
            textName = (TextView) itemView.findViewById(R.id.text_name);
        }

    }
}
