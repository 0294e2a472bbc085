/*
 * Stand-in for SmartRefreshLayout's material header, com.scwang.smartrefresh (no registry serves
 * it): a plain View that draws nothing of its own and keeps its setting.
 */
package com.scwang.smartrefresh.header;

import android.content.Context;
import android.view.View;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

/**
 * A refresh header in the material style.
 */
public class MaterialHeader extends View implements RefreshHeader {

    private boolean showBezierWave;

    public MaterialHeader(Context context) {
        super(context);
    }

    public MaterialHeader setShowBezierWave(boolean show) {
        this.showBezierWave = show;
        return this;
    }
}
