/*
 * Backs the assessment ListView, showing each item's name and its numeric status, coloured by
 * status. getView reuses ViewHolders kept in view tags. getColor turns the status number into a
 * colour resource id, which getView then resolves through the context's resources. updateView
 * appends items to the shared list and redraws.
 */
package cn.rendanor.sckjy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.rendanor.sckjy.R;
import cn.rendanor.sckjy.fragment.bean.AssessmentItem;

import java.util.List;

/**
 * 成果申报评价 的 ListVeiw的适配器
 */
public class AssessmentAdapter extends BaseAdapter {
    private Context mContext;
    private List<AssessmentItem> mData;

    public AssessmentAdapter(Context context, List<AssessmentItem> data) {
        this.mContext = context;
        this.mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int i) {
        // Items are not exposed through the adapter, so callers work from their own list.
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
            view = LayoutInflater.from(mContext).inflate(R.layout.item_list_assessment, viewGroup, false);
            holder = new ViewHolder();
            holder.name = (TextView) view.findViewById(R.id.tv_assessment_name);
            // The field status is bound to the status text view.
            holder.status = (TextView) view.findViewById(R.id.tv_assessment_statu);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.name.setText(mData.get(position).getName());
        int status = mData.get(position).getStatus();
        // The raw number is shown as text, since setText(int) would treat it as a resource id.
        holder.status.setText(String.valueOf(status));
        // getColor returns a resource id, not a colour value, so it must be resolved through
        // getResources first.
        holder.status.setTextColor(mContext.getResources().getColor(getColor(status)));
        return view;
    }

    /**
     * 更新列表显示信息
     */
    public void updateView(List<AssessmentItem> data) {
        // Appends to the list passed to the constructor, so the caller's list grows as well.
        mData.addAll(data);
        notifyDataSetChanged();
        System.out.println("mdata：" + mData.size() + "---data:" + data.size());
    }

    /**
     * 根据状态位获取对应的颜色
     */
    private int getColor(int statusId) {
        // Status 0 and any value outside 1 to 9, such as 12 or -1, fall through the switch and
        // keep this default.
        int statusColor = R.color.status_0;
        switch (statusId) {
            case 1:
                statusColor = R.color.status_1;
                break;
            case 2:
                statusColor = R.color.status_2;
                break;
            case 3:
                statusColor = R.color.status_3;
                break;
            case 4:
                statusColor = R.color.status_4;
                break;
            case 5:
                statusColor = R.color.status_5;
                break;
            case 6:
                statusColor = R.color.status_6;
                break;
            case 7:
                statusColor = R.color.status_7;
                break;
            case 8:
                statusColor = R.color.status_8;
                break;
            case 9:
                statusColor = R.color.status_9;
                break;
        }
        return statusColor;
    }

    static class ViewHolder {
        TextView name;
        TextView status;
    }
}
