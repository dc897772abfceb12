/*
 * Full-screen dialog listing the shared trace entries of one TraceType at a time: refresh rebuilds
 * mShown and the adapter rows from LNTraceCheckSDK.sEntries, tapping a row selects that entry and
 * opens its detail, copy puts the selected entry's detail on the clipboard, and clear removes the
 * shown entries from the shared list. Views and strings are looked up by resource name at run
 * time.
 */
package com.valrovan.sdk.tracecheck;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrovan.sdk.tracecheck.bean.TraceType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The trace list opened from the float ball: one tab per TraceType, copy, clear and close, and a
 * detail view of the tapped entry.
 */
class TraceResultDialog extends Dialog {

    /**
     * The entries behind the adapter's rows, in the same order, so a row position indexes this
     * list.
     */
    private final List<LNTraceCheckSDK.Entry> mShown = new ArrayList<>();
    private final ArrayAdapter<String> mAdapter;
    private final LinearLayout mTabs;
    /**
     * Tab shown first; each tab click replaces it and refreshes.
     */
    private TraceType mType = TraceType.GAME_LOG;
    /**
     * Last tapped entry; switching tabs keeps it, so copy still copies an entry from the previous
     * tab.
     */
    private LNTraceCheckSDK.Entry mSelected;

    /**
     * Looks a resource up by name and type in the app's package; getIdentifier gives 0 when none
     * matches.
     */
    static int res(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    TraceResultDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(res(activity, "ln_tracecheck_activity_result", "layout"));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mTabs = findViewById(res(activity, "ln_tracecheck_tab_layout", "id"));
        // One tab per TraceType in declaration order, tagged with its type so refresh can colour
        // the active one.
        for (TraceType type : TraceType.values()) {
            TextView tab = new TextView(activity);
            tab.setText(res(activity, type.titleRes, "string"));
            tab.setTag(type);
            tab.setPadding(16, 16, 16, 16);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mType = (TraceType) v.getTag();
                    refresh();
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the row.
            mTabs.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        mAdapter = new ArrayAdapter<>(activity, res(activity, "ln_tracecheck_layout_list_item", "layout"),
                res(activity, "ln_tracecheck_tv_info", "id"), new ArrayList<String>());
        ListView list = findViewById(res(activity, "ln_tracecheck_lv", "id"));
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSelected = mShown.get(position);
                showDetail();
            }
        });
        findViewById(res(activity, "ln_tracecheck_ll_copy", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copy();
            }
        });
        findViewById(res(activity, "ln_tracecheck_ll_clear", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes only the entries of the current tab collected at the last refresh; Entry
                // keeps Object's equals, so matching is by identity.
                LNTraceCheckSDK.sEntries.removeAll(mShown);
                mSelected = null;
                refresh();
            }
        });
        findViewById(res(activity, "ln_tracecheck_ll_close", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        refresh();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clears the static reference only if it still points to this dialog, so the float ball
        // can open a new one.
        if (LNTraceCheckSDK.sDialog == this) {
            LNTraceCheckSDK.sDialog = null;
        }
    }

    void refresh() {
        mShown.clear();
        // Iterating a synchronized list requires holding its lock, or a concurrent addTraceInfo
        // could throw ConcurrentModificationException.
        synchronized (LNTraceCheckSDK.sEntries) {
            for (LNTraceCheckSDK.Entry e : LNTraceCheckSDK.sEntries) {
                if (e.type == mType) {
                    mShown.add(e);
                }
            }
        }
        mAdapter.clear();
        for (LNTraceCheckSDK.Entry e : mShown) {
            // Row text is the time and method, e.g. "14:03:07.250  login".
            mAdapter.add(time(e) + "  " + e.method);
        }
        int selected = getContext().getResources().getColor(res(getContext(), "ln_tracecheck_color_yellow", "color"));
        int other = getContext().getResources().getColor(res(getContext(), "ln_tracecheck_color_white", "color"));
        // The active tab's text is yellow and the others white, matched by the tag set in the
        // constructor.
        for (int i = 0; i < mTabs.getChildCount(); i++) {
            ((TextView) mTabs.getChildAt(i)).setTextColor(mTabs.getChildAt(i).getTag() == mType ? selected : other);
        }
    }

    private static String time(LNTraceCheckSDK.Entry e) {
        // A new formatter per call; Locale.US keeps the digits ASCII whatever the device language.
        return new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date(e.time));
    }

    /**
     * Four lines, each a localised label followed by the entry's time, type title, method and
     * description.
     */
    private String detail(LNTraceCheckSDK.Entry e) {
        Context c = getContext();
        return c.getString(res(c, "ln_trackcheck_string_log_time", "string")) + time(e)
                + "\n" + c.getString(res(c, "ln_trackcheck_string_log_type", "string")) + c.getString(res(c, e.type.titleRes, "string"))
                + "\n" + c.getString(res(c, "ln_trackcheck_string_log_method", "string")) + e.method
                + "\n" + c.getString(res(c, "ln_trackcheck_string_log_desc", "string")) + e.desc;
    }

    private void copy() {
        Context c = getContext();
        // Nothing is copied until a row has been tapped; a toast asks for a selection instead.
        if (mSelected == null) {
            Toast.makeText(c, res(c, "ln_tracecheck_string_select_one_log_please", "string"), Toast.LENGTH_SHORT).show();
            return;
        }
        ClipboardManager cm = (ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("trace", detail(mSelected)));
        Toast.makeText(c, res(c, "ln_tracecheck_string_copy_to_clipboard", "string"), Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens a second dialog with the selected entry's detail, closed by its own close view.
     */
    private void showDetail() {
        Context c = getContext();
        final Dialog dialog = new Dialog(c);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(res(c, "ln_tracecheck_layout_desc", "layout"));
        ((TextView) dialog.findViewById(res(c, "ln_tracecheck_detail_content", "id"))).setText(detail(mSelected));
        dialog.findViewById(res(c, "ln_tracecheck_iv_close_detail", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
