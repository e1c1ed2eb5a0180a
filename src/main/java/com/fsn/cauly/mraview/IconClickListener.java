/*
 * Passes each click on the header icon to the owner's onIconClick.
 */
package com.fsn.cauly.mraview;

import android.view.View;

class IconClickListener implements View.OnClickListener {
    final OfferwallContentView owner;

    IconClickListener(OfferwallContentView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v)
    {
        this.owner.onIconClick();
    }
}
