/*
 * Backs the expert-directory ListView: each row shows a rounded-corner avatar, the expert's name,
 * title and research field. Rows reuse ViewHolders kept in view tags, and the expert id is stored
 * on the name view's tag. updateView appends new experts to the list passed in at construction and
 * redraws.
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
import cn.rendanor.sckjy.fragment.bean.ExpertItem;
import cn.rendanor.sckjy.utils.Urls;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

/**
 * 专家库页面 的 ListView适配器
 */
public class ExpertAdapter extends BaseAdapter {
    private Context mContext;
    private List<ExpertItem> mData;

    public ExpertAdapter(Context context, List<ExpertItem> data) {
        this.mContext = context;
        this.mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int i) {
        // Items are not available through the adapter; the id sits on the name view's tag instead.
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
            view = LayoutInflater.from(mContext).inflate(R.layout.item_list_experts, viewGroup, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) view.findViewById(R.id.iv_experts_icon);
            holder.name = (TextView) view.findViewById(R.id.tv_experts_name);
            holder.title = (TextView) view.findViewById(R.id.tv_experts_title);
            holder.realm = (TextView) view.findViewById(R.id.tv_experts_realm);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The image URL comes from Urls.getExpertImg() with no item argument, so every row asks
        // for the same image; Glide rounds its corners with a radius of 20 pixels.
        Glide.with(mContext).load(Urls.getExpertImg()).apply(RequestOptions.bitmapTransform(new RoundedCorners(20))).into(holder.icon);
        holder.name.setText(mData.get(position).getName());
        // Reading this tag back from the row is how a click can find which expert was chosen.
        holder.name.setTag(mData.get(position).getId());
        holder.title.setText(mData.get(position).getTitle());
        // Unlike the title, the field text carries a label prefix.
        holder.realm.setText("研究领域：" + mData.get(position).getRealm());
        return view;
    }

    /**
     * 更新列表显示信息
     */
    public void updateView(List<ExpertItem> data) {
        // Appends rather than replaces, so each loaded page extends the list.
        mData.addAll(data);
        notifyDataSetChanged();
        System.out.println("mdata：" + mData.size() + "---data:" + data.size());
    }

    static class ViewHolder {
        ImageView icon;
        TextView name;
        TextView title;
        TextView realm;
    }
}
