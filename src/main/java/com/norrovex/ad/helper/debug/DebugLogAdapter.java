/*
 * Binds LogEntry items to item_debug_log rows, showing URL, time and event. Each row then shows
 * either the response body on a success background or the error code and message on a failed
 * background. Two buttons per row copy the URL or the response through DebugLogManager's clipboard
 * helper.
 */
package com.norrovex.ad.helper.debug;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.norrovex.ad.helper.R;
import com.norrovex.ad.helper.model.LogEntry;

import java.util.List;

public class DebugLogAdapter extends RecyclerView.Adapter<DebugLogAdapter.ViewHolder> {

    private Context context;
    private List<LogEntry> logs;

    public DebugLogAdapter(List<LogEntry> logs) {
        // The context comes from DebugLogManager rather than from a view, so the manager must be
        // initialised before this adapter is built; it is used only to load row backgrounds.
        this.context = DebugLogManager.getInstance().getContext();
        this.logs = logs;
    }

    /**
     * 复制链接
     */
    private void onCopyUrlClick(int pos, View view) {
        // pos is the position captured when the row was bound; the clip is labelled url here and
        // resp in the response handler.
        LogEntry logEntry = logs.get(pos);
        String copyText = logEntry.url;
        DebugLogManager.getInstance().copyToClipboard("url", copyText);
    }

    /**
     * 复制响应
     */
    private void onCopyResponseClick(int pos, View view) {
        LogEntry logEntry = logs.get(pos);
        String copyText = logEntry.response;
        DebugLogManager.getInstance().copyToClipboard("resp", copyText);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        LogEntry logEntry = logs.get(position);
        // A null entry returns before any view is touched.
        if (logEntry == null) {
            return;
        }

        holder.requestUrlText.setText(logEntry.url);
        holder.requestTimeText.setText("时间 ：" + logEntry.time);
        holder.eventText.setText("事件 ：" + logEntry.event);

        // 请求状态 & 响应展示
        if (logEntry.success) {
            // Both branches set the text and the background, so a recycled holder does not keep
            // the previous row's look; a failure with code 404 and msg timeout reads code = 404,
            // msg = timeout.
            holder.responseText.setText(logEntry.response);
            holder.itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_item_success));
        } else {
            holder.itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_item_failed));
            holder.responseText.setText("code = " + logEntry.code + ", msg = " + logEntry.msg);
        }

        // Listeners are replaced on every bind, so a click copies from the entry at the position
        // given to the most recent bind.
        holder.copyUrlButton.setOnClickListener(v -> onCopyUrlClick(position, v));
        holder.copyResponseButton.setOnClickListener(v -> onCopyResponseClick(position, v));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_debug_log, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of failing.
        return logs == null ? 0 : logs.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        // 事件
        TextView eventText;
        // 请求时间
        TextView requestTimeText;
        // 请求URL
        TextView requestUrlText;
        // 响应体
        TextView responseText;

        // 复制 url 按钮
        Button copyUrlButton;
        // 复制 response 按钮
        Button copyResponseButton;

        public ViewHolder(@NonNull View itemView) {

            super(itemView);

            eventText = itemView.findViewById(R.id.tv_event);
            requestTimeText = itemView.findViewById(R.id.tv_request_time);
            requestUrlText = itemView.findViewById(R.id.tv_request_url);
            responseText = itemView.findViewById(R.id.tv_response);

            copyUrlButton = itemView.findViewById(R.id.btn_copy_url);
            copyResponseButton = itemView.findViewById(R.id.btn_copy_response);
        }
    }
}
