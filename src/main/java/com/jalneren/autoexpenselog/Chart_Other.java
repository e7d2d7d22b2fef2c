/*
 * Shows a chart page with nothing in it: onCreateView inflates chart_other and binds its
 * container, empty label and legend views, but no code fills them.
 */
package com.jalneren.autoexpenselog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Chart_Other extends Fragment {

    View view;
    Context context;
    FrameLayout layout;
    TextView lblEmpty;
    LinearLayout llLegend;

    Integer mEntryTypeCode;

    Fragment chartFragment;

    // Empty public constructor
    public Chart_Other() {

    }

    // Define constructor
    public Chart_Other(Context context) {
        this.context = context;
        // Retained across configuration changes; onCreateView replaces this context with the
        // host's each time the view is created.
        this.setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.chart_other, container, false);
        context = getActivity().getBaseContext();
        layout = (FrameLayout)view.findViewById(R.id.item_detail_container);
        lblEmpty = (TextView)view.findViewById(R.id.lblEmpty);
        llLegend = (LinearLayout)view.findViewById(R.id.llLegend);

        // Handler and worker thread that currently do nothing
        final Handler myHandler = new Handler() {
            public void handleMessage(Message msg) {
            }
        };

        // The thread's body is empty, so it ends as soon as it starts and nothing ever reaches the
        // handler.
        new Thread(new Runnable(){
            public void run() {
            }
        }).start();

        // Return view
        return view;
    }

}
