package com.fsn.cauly.mraview;

import android.view.View;

/**
 * Stand-in of the Cauly SDK's detail cancel button handler (not the real SDK): closes the card.
 */
class CancelClickListener implements View.OnClickListener {
	final OfferwallDetailView owner;

	CancelClickListener(OfferwallDetailView owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.release();
		owner.notifyClosed();
	}
}
