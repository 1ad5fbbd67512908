/*
 * Backs the results-transformation list, showing name, status and a three-line content excerpt for
 * each item. Like the patent list, it reports index ranges to a DataChangeListener: 0 to the
 * initial size in the constructor, and the range of newly added items in updateView. Rows reuse
 * ViewHolders from view tags, and each item's id is stored on the name view's tag. getmData
 * returns the live list that updateView grows.
 */
package cn.rendanor.sckjy.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.rendanor.sckjy.R;
import cn.rendanor.sckjy.fragment.bean.TransformItem;
import cn.rendanor.sckjy.fragment.listener.DataChangeListener;

import java.util.List;

/**
 * 成果转化页面 对应的 ListView 的适配器
 */
public class TransformAdapter extends BaseAdapter {
    private Context mContext;
    private List<TransformItem> mData;
    private DataChangeListener dataChangeListener;

    /**
     * The listener is used right away, so passing null fails here.
     */
    public TransformAdapter(Context context, List<TransformItem> data, DataChangeListener l) {
        this.mContext = context;
        this.mData = data;
        this.dataChangeListener = l;
        dataChangeListener.setData(0,mData.size());
    }

    @Override
    public int getCount() {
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
            view = LayoutInflater.from(mContext).inflate(R.layout.item_list_transform, viewGroup, false);
            holder = new ViewHolder();
            holder.name = (TextView) view.findViewById(R.id.tv_transform_name);
            holder.status = (TextView) view.findViewById(R.id.tv_transform_status);
            holder.content = (TextView) view.findViewById(R.id.tv_transform_content);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.name.setText(mData.get(position).getName());
        // Storing the id here lets code holding the row view find the item, since getItem returns
        // null.
        holder.name.setTag(mData.get(position).getId());
        holder.status.setText(mData.get(position).getStatus());
        holder.content.setText(mData.get(position).getContent());
        // The style is reapplied on each bind so that every recycled row looks the same.
        holder.content.setMaxLines(3);
        holder.content.setEllipsize(TextUtils.TruncateAt.END);
        holder.content.setTextColor(mContext.getResources().getColor(R.color.patent_text_color_gray));
        holder.status.setTextColor(mContext.getResources().getColor(R.color.patent_text_color_gray));
        holder.name.setTextColor(mContext.getResources().getColor(R.color.bg_black));
        return view;
    }

    public List<TransformItem> getmData() {
        return mData;
    }

    /**
     * 更新列表显示信息
     */
    public void updateView(List<TransformItem> data) {
        mData.addAll(data);
        // Only the appended range is reported: with 20 items and 8 added, this is (20, 28). It
        // runs before the redraw.
        dataChangeListener.setData(mData.size()-data.size(),mData.size());
        notifyDataSetChanged();
        // The console line shows the new total and the batch size.
        System.out.println("mdata：" + mData.size() + "---data:" + data.size());
    }

    static class ViewHolder {
        TextView name;
        TextView status;
        TextView content;
    }
}
