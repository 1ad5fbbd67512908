/*
 * Backs the search-results ListView. Each row is a WebView that renders the item's name and
 * introduction as HTML, with the item id kept in the view's tag. The adapter itself is the touch
 * listener for every row, timing each press from down to up. A press under 500 ms passes the tag
 * id to the WebViewClickListener. The down and up timestamps are shared fields across all rows,
 * and updateView appends results to the constructor's list.
 */
package cn.rendanor.sckjy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;

import cn.rendanor.sckjy.R;
import cn.rendanor.sckjy.activity.listener.WebViewClickListener;
import cn.rendanor.sckjy.fragment.bean.SearchData;

import java.util.List;

/**
 * 搜索结果列表 的 ListView适配器
 */
public class SearchAdapter extends BaseAdapter implements View.OnTouchListener {
    private Context mContext;
    private List<SearchData> mData;
    private WebViewClickListener viewClickListener;

    public SearchAdapter(Context context, List<SearchData> data, WebViewClickListener viewClickListener) {
        this.mContext = context;
        this.mData = data;
        this.viewClickListener = viewClickListener;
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
            view = LayoutInflater.from(mContext).inflate(R.layout.item_list_search, viewGroup, false);
            holder = new ViewHolder();
            holder.name = view.findViewById(R.id.tv_search_name_content);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The name and introduction are joined with no separator, so any spacing or markup must
        // come from the strings.
        String webContent = mData.get(position).getName() + mData.get(position).getIntroduction();
        holder.name.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                return true; //禁止拖动 (webview设置)
            } else {
                return false;
            }
        });
        holder.name.setVerticalScrollBarEnabled(false); //垂直滚动条不显示
        // The base URL is empty, and about:blank is used as the history entry for the loaded
        // content.
        holder.name.loadDataWithBaseURL("", webContent, "text/html", "UTF-8", "about:blank");
        // The id is read back in onTouch when the press counts as a click.
        holder.name.setTag(mData.get(position).getId());
        holder.name.setLayerType(View.LAYER_TYPE_NONE, null);
        holder.name.setOnTouchListener(this);
        return view;
    }


    /**
     * Shared by all rows, so one down and up pair is timed at a time, whichever row it hits.
     */
    long down;
    long up;

    /**
     * TouchListener 添加自定义的 OnItemClickListener
     *
     * @param view webview的实例
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning true consumes every event, so the WebView does not handle the touches itself.
        // A press starting at 1000 ms and ending at 1400 ms gives 400, which is under 500 and
        // fires the click; ending at 1600 gives 600 and does not.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                down = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                up = System.currentTimeMillis();
                if (up - down < 500) {
                    // String.valueOf turns a missing tag into the text "null".
                    viewClickListener.clickListener(String.valueOf(view.getTag()));
                }
                break;
        }
        return true;
    }

    /**
     * 更新列表显示信息
     */
    public void updateView(List<SearchData> data) {
        // New results are added after the existing ones.
        mData.addAll(data);
        notifyDataSetChanged();
        System.out.println("mdata：" + mData.size());
    }

    static class ViewHolder {
        WebView name;
    }
}
