package com.fsn.cauly.mraview;

import android.view.View;

/**
 * Stand-in of the Cauly SDK's detail action button handler (not the real SDK): takes the offer,
 * then closes the card.
 */
class InstallClickListener extends CancelClickListener {
	InstallClickListener(OfferwallDetailView owner) {
		super(owner);
	}

	@Override
	public void onClick(View v) {
		new ClickHandler(owner.getContext()).handleClick(owner.adContext, owner.adItem, 0);
		super.onClick(v);
	}
}
