/*
 * Shows the entries held by DebugLogManager in a vertical RecyclerView, with one DebugLogAdapter
 * row per LogEntry.
 */
package com.norrovex.ad.helper.debug;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norrovex.ad.helper.R;
import com.norrovex.ad.helper.model.LogEntry;

import java.util.List;

public class DebugLogActivity extends Activity {

    private List<LogEntry> logs;
    private RecyclerView recyclerView;
    private DebugLogAdapter adapter;

    /**
     * Usable only after onCreate, because the adapter is created there; it re-reads the manager's
     * list and asks the adapter to redraw every row, which RecyclerView expects on the main
     * thread.
     */
    public void notifyDataRefresh() {
        logs = DebugLogManager.getInstance().getLogs();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_debug_log);

        recyclerView = findViewById(R.id.rv_debug_log);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        logs = DebugLogManager.getInstance().getLogs();

        adapter = new DebugLogAdapter(logs);
        recyclerView.setAdapter(adapter);
    }
}
