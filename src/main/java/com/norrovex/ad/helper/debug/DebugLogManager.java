/*
 * Process-wide holder of recorded request log entries and of the application context used to copy
 * text to the clipboard.
 */
package com.norrovex.ad.helper.debug;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.norrovex.ad.helper.model.LogEntry;

import java.util.ArrayList;
import java.util.List;

//? 调试日志: 保存的请求记录, 复制到剪贴板
public class DebugLogManager {
    private static final DebugLogManager instance = new DebugLogManager();
    private final List<LogEntry> logs = new ArrayList<>();
    private Context context;

    public static DebugLogManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        // Keeps the application context, so the singleton holds no Activity. init must run before
        // getContext or copyToClipboard, which otherwise see null.
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public List<LogEntry> getLogs() {
        // Returns the live list itself, so callers add to and read the shared store directly.
        return logs;
    }

    public void copyToClipboard(String label, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
    }
}
