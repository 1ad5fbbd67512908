/*
 * Binds messages to rows of title and creation time, reusing inflated rows through a ViewHolder
 * kept in the view's tag. Further pages are appended through updateView, so earlier rows keep
 * their positions.
 */
package cn.rendanor.sckjy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.rendanor.sckjy.R;
import cn.rendanor.sckjy.fragment.bean.MessageItem;

import java.util.List;

/**
 * 消息列表的适配器. The row's first child is the title TextView, tagged with the Integer message id
 * that MessageFragment reads on a tap.
 */
public class MessageAdapter extends BaseAdapter {
    private Context mContext;
    private List<MessageItem> mData;

    public MessageAdapter(Context context, List<MessageItem> data) {
        this.mContext = context;
        // Holds the caller's list by reference.
        this.mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int i) {
        // Unlike the other list adapters, getItem returns the real MessageItem, so a listener may
        // read a message by its position.
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are positions, not message ids; the message id lives on the title view's tag.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_list_message, viewGroup, false);
            holder = new ViewHolder();
            holder.title = (TextView) view.findViewById(R.id.tv_message_title);
            holder.time = (TextView) view.findViewById(R.id.tv_message_time);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        MessageItem item = mData.get(position);
        holder.title.setText(item.getTitle());
        // The tag is set on every bind, so a recycled row never keeps the id of the message it
        // showed before.
        holder.title.setTag(item.getId());
        holder.time.setText(item.getCreated_at());
        return view;
    }

    /**
     * 追加新的一页消息
     */
    public void updateView(List<MessageItem> data) {
        // The list is shared with the caller, so this append grows the caller's list too.
        mData.addAll(data);
        notifyDataSetChanged();
    }

    static class ViewHolder {
        TextView title;
        TextView time;
    }
}
