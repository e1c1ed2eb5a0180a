package com.fsn.cauly.mraview;

/**
 * Stand-in of the Cauly SDK's event (not the real SDK): command, result code and id.
 */
public class AdEvent {
	int command, resultCode, id;

	public int getCommand() {
		return command;
	}

	public void setCommand(int command) {
		this.command = command;
	}

	public int getResultCode() {
		return resultCode;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
