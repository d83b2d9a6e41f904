/*
 * Overrides UsbRequest.queue so that, before the normal queue call, the buffer and length are
 * stored by reflection in UsbRequest's private mBuffer and mLength fields.
 */
package com.bbpos.comm;

import android.hardware.usb.UsbRequest;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;

final class ReflectiveUsbRequest extends UsbRequest
{
	@Override
	public final boolean queue(ByteBuffer buffer, int length)
	{
		try
		{
			Field bufferField = UsbRequest.class.getDeclaredField("mBuffer");
			Field lengthField = UsbRequest.class.getDeclaredField("mLength");
			bufferField.setAccessible(true);
			lengthField.setAccessible(true);
			bufferField.set(this, buffer);
			lengthField.set(this, Integer.valueOf(length));
		}
		catch (Exception e)
		{
			// A missing field or denied access surfaces as a RuntimeException, so super.queue
			// never runs with those fields left unset.
			throw new RuntimeException(e);
		}
		return super.queue(buffer, length);
	}
}
