/*
 * Wraps a report row view for a RecyclerView without looking up any child views; the protected
 * constructor lets only subclasses and this package create it.
 */
package cn.garromex.www0315cn.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ReportViewHolder extends RecyclerView.ViewHolder {

    protected ReportViewHolder(View itemView) {
        super(itemView);
    }
}
