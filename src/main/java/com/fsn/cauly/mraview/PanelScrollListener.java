/*
 * Makes the RelativeLayout it was given visible or invisible as a VisibilityListener source
 * reports show or hide.
 */
package com.fsn.cauly.mraview;

import android.view.View;
import android.widget.RelativeLayout;

import com.fsn.cauly.blackdragoncore.utils.VisibilityListener;

class PanelScrollListener implements VisibilityListener
{
    final OfferwallContentView owner;
    final RelativeLayout layout;

    PanelScrollListener(OfferwallContentView owner, RelativeLayout layout)
    {
        this.owner = owner;
        this.layout = layout;
    }

    @Override
    public void onShow() {
        this.layout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHide() {
        // INVISIBLE rather than GONE keeps the layout's space, so hiding it causes no relayout of
        // the views around it.
        this.layout.setVisibility(View.INVISIBLE);
    }
}
