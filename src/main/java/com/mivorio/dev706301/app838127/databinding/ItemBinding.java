/*
 * Inflates the dashboard_item layout unattached and keeps its root_layout, title and image views
 * in final fields. The views are looked up once, in the private constructor, so callers get a
 * binding only through inflate.
 */
package com.mivorio.dev706301.app838127.databinding;

import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivorio.dev706301.app838127.R;

/**
 * Binding of the dashboard tile layout dashboard_item, written by hand.
 */
public class ItemBinding extends ViewDataBinding {

    public final View rootLayout;
    public final TextView titleView;
    public final ImageView imageView;

    private ItemBinding(View root) {
        super(root);
        rootLayout = root.findViewById(R.id.root_layout);
        titleView = root.findViewById(R.id.title);
        imageView = root.findViewById(R.id.image);
    }

    /**
     * Passing false means parent supplies only layout parameters, and the caller adds the returned
     * root view itself.
     */
    public static ItemBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        return new ItemBinding(inflater.inflate(R.layout.dashboard_item, parent, false));
    }
}
