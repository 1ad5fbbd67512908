/*
 * Lists contact entries as rows of a label and a value. The label comes from the entry's name
 * through name2Label, and the value is the entry's value turned into text. Rows are recycled
 * through a ViewHolder kept in the view's tag, and both fields are rewritten on every bind, so a
 * reused row never shows old text.
 */
package cn.rendanor.sckjy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.rendanor.sckjy.R;
import cn.rendanor.sckjy.bean.Contacts;

import java.util.List;

/**
 * 关于我们-联系我们 的 ListView适配器
 */
public class ContactAdapter extends BaseAdapter {
    /**
     * The list is held by reference, so changes the caller makes to it show after
     * notifyDataSetChanged.
     */
    private Context mContext;
    private List<Contacts> mData;

    public ContactAdapter(Context context, List<Contacts> data) {
        this.mContext = context;
        this.mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int i) {
        // Always returns null. Rows are read from the list directly.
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
            view = LayoutInflater.from(mContext).inflate(R.layout.item_list_contact, viewGroup, false);
            holder = new ViewHolder();
            holder.label = (TextView) view.findViewById(R.id.tv_contact_label);
            holder.value = (TextView) view.findViewById(R.id.tv_contact_value);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.label.setText(name2Label(mData.get(position).getName()));
        // String.valueOf turns whatever type getValue returns into text, so the value needs no
        // conversion of its own.
        holder.value.setText(String.valueOf(mData.get(position).getValue()));
        return view;
    }

    /**
     * AboutActivity passes only the "address", "phone" and "backup" entries. Any other name is
     * shown as it is.
     */
    private String name2Label(String name) {
        // A switch on a String throws NullPointerException for a null name, so every entry needs a
        // name; for example "phone" shows the contact_phone string, while "fax" would be shown as
        // fax.
        switch (name) {
            case "address":
                return mContext.getResources().getString(R.string.contact_address);
            case "phone":
                return mContext.getResources().getString(R.string.contact_phone);
            case "backup":
                return mContext.getResources().getString(R.string.contact_backup);
            default:
                return name;
        }
    }

    static class ViewHolder {
        TextView label;
        TextView value;
    }
}
