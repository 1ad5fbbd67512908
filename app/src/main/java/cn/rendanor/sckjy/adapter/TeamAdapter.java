/*
 * Binds institution rows for both the institution page and the home screen: each TeamItem gives a
 * name, a summary and a circle-cropped logo from the institution image address. Rows are recycled
 * through a ViewHolder kept on the row's tag. updateView appends another page to the held list and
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
import cn.rendanor.sckjy.fragment.bean.TeamItem;
import cn.rendanor.sckjy.utils.Urls;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

/**
 * 机构页面与首页机构 的 ListView适配器
 */
public class TeamAdapter extends BaseAdapter {
    private Context mContext;
    private List<TeamItem> mData;

    public TeamAdapter(Context context, List<TeamItem> data) {
        this.mContext = context;
        this.mData = data;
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
        // Row ids are just positions; the institution id lives on the name view's tag.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_list_team, viewGroup, false);
            holder = new ViewHolder();
            holder.name = (TextView) view.findViewById(R.id.tv_team_name);
            holder.content = (TextView) view.findViewById(R.id.tv_team_content);
            holder.icon = (ImageView) view.findViewById(R.id.iv_team_icon);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.name.setText(mData.get(position).getName());
        // The institution id is kept on the name view's tag. HomeFragment and TeamFragment read it
        // from the row's first child, so the name stays first in the row layout.
        holder.name.setTag(mData.get(position).getId());
        holder.content.setText(mData.get(position).getContent());
        // The logo is cut to a circle, as on the institution detail page.
        Glide.with(mContext).load(Urls.getInstitutionsImg(mData.get(position).getCover())).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(holder.icon);
        return view;
    }

    /**
     * 更新列表显示信息
     */
    public void updateView(List<TeamItem> data) {
        // The list given to the constructor is the one extended, so the caller sees the added
        // items as well. addAll does no check, so duplicates are kept.
        mData.addAll(data);
        notifyDataSetChanged();
    }

    static class ViewHolder {
        TextView name;
        TextView content;
        ImageView icon;
    }
}
