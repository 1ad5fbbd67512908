/*
 * Backs the alliance ListView: each row shows a circle-cropped cover loaded by Glide from a URL
 * that Urls builds from the item's cover, the name, the content, and a keyword line. The
 * constructor keeps the caller's list itself rather than a copy, so updateView's appends are
 * visible to the caller too. getView inflates a row only when the ListView supplies no recycled
 * view, and otherwise reuses the ViewHolder stored in the view's tag.
 */
package cn.rendanor.sckjy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rendanor.sckjy.R;
import cn.rendanor.sckjy.fragment.bean.AllianceItem;
import cn.rendanor.sckjy.utils.Urls;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

/**
 * 联盟页面的 ListView适配器
 */
public class AllianceAdapter extends BaseAdapter {
    private Context mContext;
    private List<AllianceItem> mData;

    public AllianceAdapter(Context context, List<AllianceItem> data) {
        this.mContext = context;
        this.mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int i) {
        // Items cannot be fetched through the adapter; a row's data is read back from view tags
        // instead.
        return null;
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the row id.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_list_alliance, viewGroup, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) view.findViewById(R.id.iv_alliance_icon);
            holder.name = (TextView) view.findViewById(R.id.tv_alliance_name);
            holder.content = (TextView) view.findViewById(R.id.tv_alliance_context);
            holder.keyWords = (TextView) view.findViewById(R.id.tv_keywords);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Glide.with(mContext).load(Urls.getallianceCover(mData.get(position).getCover())).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(holder.icon);
        holder.name.setText(mData.get(position).getName());
        // Because getItem returns null, this tag is where code holding the row view can read back
        // the item's user_id.
        holder.name.setTag(mData.get(position).getUser_id());
        holder.content.setText(mData.get(position).getContent());
        // A recycled row may carry the previous item's keywords, so an item with a null or empty
        // array hides the line.
        if (mData.get(position).getKeywords() == null || mData.get(position).getKeywords().length == 0) {
            holder.keyWords.setVisibility(View.GONE);
        }
        String[] keywords = mData.get(position).getKeywords();
        String content = "";
        if (keywords != null) {
            for (String word : keywords) {
                content += word + "  ";
            }
        }
        // The visibility must be set again here because a recycled view may have been hidden by an
        // earlier item. Only the final character is cut, so ["AI","IoT"] builds "AI  IoT  " and
        // displays "AI  IoT ".
        if (!"".equals(content)) {
            String substring = content.substring(0, content.length()-1);
            holder.keyWords.setVisibility(View.VISIBLE);
            holder.keyWords.setText(substring);
        }
        return view;
    }

    /**
     * 更新列表显示信息
     */
    public void updateView(List<AllianceItem> data) {
        // The new items are appended to the existing ones rather than replacing them, for paging.
        mData.addAll(data);
        notifyDataSetChanged();
        System.out.println("mdata：" + mData.size() + "---data:" + data.size());

    }

    static class ViewHolder {
        ImageView icon;
        TextView name;
        TextView content;
        TextView keyWords;
    }
}
