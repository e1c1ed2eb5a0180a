package com.fsn.cauly.blackdragoncore.controls;

/**
 * Stand-in of the Cauly SDK's MRAID events (not the real SDK).
 */
public enum MraEvent {
	OPEN, OPEN_MAP, PLAY_AUDIO, PLAY_VIDEO, CREATE_EVENT, SEND_MAIL, SEND_SMS, MAKE_CALL, EXPAND, EXPAND_CLOSE, RESIZE, RESIZE_CLOSE, ETC, CANCEL
}
