/*
 * Backs a grid with one cell per record of a TaskBatch. getView reuses a passed cell or builds a
 * vertical LinearLayout with an ImageView at child 0 and a white single-line TextView at child 1;
 * the rest of getView relies on that child order. Each bind resets the placeholder background,
 * asks the service to show the icon in the image view, sets the name and replaces the click
 * listener, which counts a click for the record's id and opens its link.
 */
package com.zaltaro.e.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltaro.ad.FloatService;
import com.zaltaro.exitads.net.ActionRecord;
import com.zaltaro.exitads.net.TaskBatch;
import com.zaltaro.exitads.util.ActionDatabase2;
import com.zaltaro.exitads.util.SystemUtils;

/**
 * A grid cell per record: its icon and its name. A tap counts a click and opens its link.
 */
public class AdAdapter extends BaseAdapter {

    final FloatService service;
    final TaskBatch batch;

    public AdAdapter(FloatService service, TaskBatch batch) {
        this.service = service;
        this.batch = batch;
    }

    public int getCount() {
        // An empty items array gives an empty grid.
        return batch.items.length;
    }

    public Object getItem(int position) {
        return batch.items[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        // convertView must be a cell that this adapter built, or the cast fails.
        LinearLayout cell = (LinearLayout) convertView;
        if (cell == null) {
            cell = new LinearLayout(context);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            cell.addView(new ImageView(context));
            TextView name = new TextView(context);
            name.setTextColor(0xffffffff);
            name.setSingleLine(true);
            cell.addView(name);
        }
        final ActionRecord record = batch.items[position];
        // the placeholder shows until the icon is loaded
        SystemUtils.setViewBackgroundFromAssetDrawable(context, cell.getChildAt(0), "img_bg.png");
        service.showImage(record.iconUrl, cell.getChildAt(0));
        ((TextView) cell.getChildAt(1)).setText(record.name);
        // A new listener is set on every bind, so a reused cell opens the record now at its
        // position and not the one it showed before.
        cell.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Context context = service.getContext();
                ActionDatabase2.getInstance(context, 4).incrementClick(record.id);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(record.linkUrl));
                // Android requires the new-task flag to start an activity from a context that is
                // not an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        return cell;
    }
}
