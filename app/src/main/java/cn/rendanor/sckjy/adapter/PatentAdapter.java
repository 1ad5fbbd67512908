/*
 * Backs the patent list, showing name, patent number with status, and a three-line content
 * excerpt. It reports data ranges to a DataChangeListener: 0 to the initial size on construction,
 * and the newly added index range on each updateView. Rows reuse ViewHolders from view tags, and
 * the patent id rides on the name view's tag. getmData exposes the same live list that updateView
 * appends to.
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
import cn.rendanor.sckjy.fragment.bean.PatentItem;
import cn.rendanor.sckjy.fragment.listener.DataChangeListener;

import java.util.List;

/**
 * 专利申请页面 的 ListVeiw的适配器
 */
public class PatentAdapter extends BaseAdapter {
    private Context mContext;
    private List<PatentItem> mData;
    private DataChangeListener listener;

    /**
     * The listener is called right away, so it must be non-null and ready to receive data.
     */
    public PatentAdapter(Context context, List<PatentItem> data, DataChangeListener l) {
        this.mContext = context;
        this.mData = data;
        this.listener = l;
        listener.setData(0, mData.size());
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
            view = LayoutInflater.from(mContext).inflate(R.layout.item_list_patent, viewGroup, false);
            holder = new ViewHolder();
            holder.name = (TextView) view.findViewById(R.id.tv_patent_name);
            holder.code = (TextView) view.findViewById(R.id.tv_patent_code);
            holder.content = (TextView) view.findViewById(R.id.tv_patent_content);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.name.setText(mData.get(position).getName());
        holder.name.setTag(mData.get(position).getId());
        // Renders as "number(status)" with no space, for example "X(Y)".
        holder.code.setText(mData.get(position).getPatent_no() + "(" + mData.get(position).getStatus() + ")");
        holder.content.setText(mData.get(position).getContent());
        // Line limit, ellipsis and colours are applied on every bind, not only at inflation, so
        // recycled views always end up with the same style.
        holder.content.setMaxLines(3);
        holder.content.setEllipsize(TextUtils.TruncateAt.END);
        holder.content.setTextColor(mContext.getResources().getColor(R.color.patent_text_color_gray));
        holder.code.setTextColor(mContext.getResources().getColor(R.color.patent_text_color_gray));
        holder.name.setTextColor(mContext.getResources().getColor(R.color.bg_black));
        return view;
    }

    public List<PatentItem> getmData() {
        return mData;
    }

    /**
     * 更新列表显示信息
     */
    public void updateView(List<PatentItem> data) {
        mData.addAll(data);
        // The range covers only the new items: with 10 items and 5 added, this reports (10, 15).
        // It runs before the redraw.
        listener.setData(mData.size() - data.size(), mData.size());
        notifyDataSetChanged();
    }

    static class ViewHolder {
        TextView name;
        TextView code;
        TextView content;
    }
}
