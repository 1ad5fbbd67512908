/*
 * Backs a RecyclerView of messages, showing each message's title and creation time in the
 * read-message layout. The ViewHolder looks up its views once, when it is created, and
 * onBindViewHolder fills them for each position. A tap on any row starts MessageActivity.
 */
package cn.rendanor.sckjy.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.rendanor.sckjy.R;
import cn.rendanor.sckjy.activity.MessageActivity;
import cn.rendanor.sckjy.fragment.bean.MessageItem;

import java.util.List;

public class RecyclerviewAdapter extends RecyclerView.Adapter<RecyclerviewAdapter.ViewHolder> {
    private Context context;
    private List<MessageItem> data;

    public RecyclerviewAdapter(Context context, List<MessageItem> data) {
        this.context = context;
        this.data = data;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_list_message_user_read, parent, false);

        // The holder runs its findViewById lookups once here, so binding does no further lookups.
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.messageTitle.setText(data.get(position).getTitle());
        holder.messageTime.setText(data.get(position).getCreated_at());
        // The intent carries no extras, so every row opens MessageActivity with the same input.
        holder.itemView.setOnClickListener(view -> {
            context.startActivity(new Intent(context, MessageActivity.class));
        });
    }

    @Override
    public int getItemCount() {
        // Size of the list passed in at construction, read live on each call.
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView messageTitle;
        private TextView messageTime;
        private TextView messageContent;

        public ViewHolder(View itemView) {
            super(itemView);
            messageTitle = itemView.findViewById(R.id.tv_message_title_read);
            messageTime = itemView.findViewById(R.id.tv_message_time_read);
            messageContent = itemView.findViewById(R.id.tv_message_content_read);

        }
    }
}
