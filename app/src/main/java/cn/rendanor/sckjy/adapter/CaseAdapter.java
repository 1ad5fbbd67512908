/*
 * Binds the case-article rows: each CaseItem becomes a row with a round-cornered cover, a title
 * and a content line. Rows are recycled through a ViewHolder kept on the row's tag. updateView
 * appends each further page to the held list and redraws, so the list grows page by page and is
 * never replaced.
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
import cn.rendanor.sckjy.fragment.bean.CaseItem;
import cn.rendanor.sckjy.utils.Urls;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

/**
 * 经典案例 的 ListView适配器
 */
public class CaseAdapter extends BaseAdapter {
    private Context mContext;
    private List<CaseItem> mData;

    public CaseAdapter(Context context, List<CaseItem> data) {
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
        // The position doubles as the row id; the article id is kept on the title view's tag
        // instead.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_list_case, viewGroup, false);
            holder = new ViewHolder();
            holder.cover = (ImageView) view.findViewById(R.id.iv_case_cover);
            holder.title = (TextView) view.findViewById(R.id.tv_case_title);
            holder.content = (TextView) view.findViewById(R.id.tv_case_content);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // into() cancels any load still pending on a recycled ImageView, so a fast scroll does not
        // leave the previous row's cover showing.
        Glide.with(mContext).load(Urls.getNewsPolicysImg(mData.get(position).getCover())).apply(RequestOptions.bitmapTransform(new RoundedCorners(10))).into(holder.cover);
        holder.title.setText(mData.get(position).getTitle());
        // The article id is kept on the title view's tag. CaseFragment and MidFragment read it
        // from the row's second child, so the cover stays first and the title second.
        holder.title.setTag(mData.get(position).getId());
        holder.content.setText(mData.get(position).getContent());
        return view;
    }

    /**
     * 更新列表显示信息
     */
    public void updateView(List<CaseItem> data) {
        // addAll extends the very list passed to the constructor, so the caller's list grows too.
        // An empty page adds nothing but still triggers a redraw.
        mData.addAll(data);
        notifyDataSetChanged();
    }

    static class ViewHolder {
        ImageView cover;
        TextView title;
        TextView content;
    }
}
