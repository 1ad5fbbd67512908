/*
 * Lists attached files, each row showing the file name, a PDF or doc icon and a delete button.
 * Every delete button shares one click listener and carries its row position in its tag. On click
 * the listener reports the file's name to the RemoveFileListener and then removes that entry
 * through removeView. The list given to the constructor is held and changed in place, and getmData
 * returns that same live list.
 */
package cn.rendanor.sckjy.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rendanor.sckjy.R;
import cn.rendanor.sckjy.bean.AuthFile;
import cn.rendanor.sckjy.fragment.listener.RemoveFileListener;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class AuthFileAdapter extends BaseAdapter {
    private Context mContext;
    private List<AuthFile> mData;
    /**
     * Told the name of each file the user deletes, before the row leaves the list.
     */
    private RemoveFileListener fileListener;

    public AuthFileAdapter(Context context, List<AuthFile> data, RemoveFileListener removeFileListener) {
        this.mContext = context;
        this.mData = data;
        this.fileListener = removeFileListener;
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
            view = LayoutInflater.from(mContext).inflate(R.layout.auth_file_item_box, viewGroup, false);
            holder = new ViewHolder();
            holder.fileType = (ImageView) view.findViewById(R.id.iv_file_img);
            holder.fileDelete = (ImageView) view.findViewById(R.id.iv_file_delete);
            holder.name = (TextView) view.findViewById(R.id.tv_file_name);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.name.setText(mData.get(position).getName());
        // The extension decides, in any case: "a.PDF" gets the PDF icon, "pdfnotes.doc" the doc icon.
        if (mData.get(position).getName().toLowerCase().endsWith(".pdf")) {
            Glide.with(mContext).load(R.drawable.file_pdf).into(holder.fileType);
        } else {
            Glide.with(mContext).load(R.drawable.file_doc).into(holder.fileType);
        }
        // The tag is rewritten on every bind so that a recycled button points at its current
        // position, not the one it was first built for.
        holder.fileDelete.setOnClickListener(listener);
        holder.fileDelete.setTag(position);
        return view;
    }

    /**
     * The position in the tag is only valid until the list next changes, which is why every bind
     * sets the tag again.
     */
    View.OnClickListener listener = view -> {
        List<AuthFile> list = new ArrayList<>();
        list.add(mData.get((Integer) view.getTag()));
        // The name is reported before removal, while the position still points at this file.
        fileListener.removeFile(mData.get((Integer) view.getTag()).getName());
        removeView(list);
    };

    /**
     * 更新列表显示信息
     */
    public void addView(List<AuthFile> data) {
        // Appends to the shared list and redraws.
        mData.addAll(data);
        notifyDataSetChanged();
        Log.d("addView:", "addView: 添加附件");
    }
    /**
     * 更新列表显示信息
     */
    public void removeView(List<AuthFile> data) {
        // removeAll drops every element that AuthFile.equals matches with an element of the given
        // list, so equal duplicates disappear together.
        mData.removeAll(data);
        notifyDataSetChanged();
        Log.d("removeView:", "removeView: 删除附件");
    }

    public List<AuthFile> getmData() {
        return mData;
    }

    static class ViewHolder {
        ImageView fileType;
        ImageView fileDelete;
        TextView name;
    }
}
