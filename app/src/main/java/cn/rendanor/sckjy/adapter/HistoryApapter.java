/*
 * Binds the search-history strings, one per row, and recycles rows through a ViewHolder. setData
 * swaps in a new list but does not redraw.
 */
package cn.rendanor.sckjy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.rendanor.sckjy.R;

import java.util.List;

/**
 * 搜索历史 的 ListView适配器
 */
public class HistoryApapter extends BaseAdapter {
    private Context mContext;
    private List<String> mData;

    public HistoryApapter(Context context, List<String> data) {
        this.mContext = context;
        this.mData = data;
    }

    @Override
    public int getCount() {
        // getCount reads the current list at once, while the ListView keeps its old row count
        // until it is notified.
        return mData.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_list_history, viewGroup, false);
            holder = new ViewHolder();
            holder.text = (TextView) view.findViewById(R.id.tv_history_text);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // SearchActivity reads the text back from the row's first child, so it stays first.
        holder.text.setText(mData.get(position));
        return view;
    }

    /**
     * Replaces the rows. The caller refreshes the list with notifyDataSetChanged.
     */
    public void setData(List<String> data) {
        // Only the reference changes. The old list is left as it was, and rows already on screen
        // keep their text until they are bound again.
        this.mData = data;
    }

    static class ViewHolder {
        TextView text;
    }
}
