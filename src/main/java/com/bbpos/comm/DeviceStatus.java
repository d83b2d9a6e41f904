/*
 * Reports reader state through a RegisterReader built in the constructor. isPresent reads bit 1
 * and isEnabled reads bit 0, both with the value 14, and any result other than -1 counts as true.
 * readCounter returns readValue unchanged.
 */
package com.bbpos.comm;

import android.os.Handler;

final class DeviceStatus {
	protected static final int BIT_ENABLED = 0;
	protected static final int BIT_PRESENT = 1;
	protected static final int REG_READER = 14;
	private RegisterReader reader;

	static {
		"0123456789ABCDEF".toCharArray();
	}

	protected final boolean isPresent()
	{
		return this.reader.readBit(REG_READER, BIT_PRESENT) != -1;
	}

	protected final boolean isEnabled() {
		return this.reader.readBit(REG_READER, BIT_ENABLED) != -1;
	}

	protected final int readCounter()
	{
		return this.reader.readValue();
	}

	private synchronized void setMode(int mode) {
	}

	protected DeviceStatus(ServiceHandle handle)
	{
		new Handler();
		setMode(0);
		reader = new RegisterReader();
	}
}
