/*
 * A UsbRequest whose queue first stores the buffer and length into the base class's private
 * mBuffer and mLength fields by reflection, then queues as usual.
 */
package com.bbpos.bbdevice001;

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
			Field field;
			field = UsbRequest.class.getDeclaredField("mBuffer");
			Field field2 = UsbRequest.class.getDeclaredField("mLength");
			field.setAccessible(true);
			field2.setAccessible(true);
			field.set(this, buffer);
			field2.set(this, length);
		}
		catch (Exception e)
		{
			// Any reflection failure, such as a missing field, surfaces as an unchecked
			// RuntimeException rather than a false return.
			throw new RuntimeException(e);
		}
		return super.queue(buffer, length);
	}

}
