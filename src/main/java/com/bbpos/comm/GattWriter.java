/*
 * Writes outgoing bytes to one BLE GATT characteristic. If the characteristic's UUID equals
 * TypeConverter.uuid, the whole array goes out in one write and the calling thread blocks on the
 * shared lock until some other holder of that object notifies it. Any other characteristic gets
 * the array in pieces with a pause after each write. send is synchronized, so two sends on one
 * writer never interleave their pieces.
 */
package com.bbpos.comm;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

final class GattWriter extends OutputWriter
{
	private BluetoothGatt gatt;
	private Object lock;
	private BluetoothGattCharacteristic characteristic;

	@Override
	protected final synchronized void send(byte[] toSend)
	{
		if(characteristic.getUuid().equals(TypeConverter.uuid)){
			characteristic.setValue(toSend);
			synchronized(lock){
				gatt.writeCharacteristic(characteristic);
				try {
					// The wait is entered while holding lock, so a notify issued by the write
					// callback after this point wakes it. If the thread is interrupted, the trace
					// is printed and send returns.
					lock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}else{
			// other characteristics take the data in chunks of at most 18 bytes
			int sent = 0;
			int length = 18;
			while(sent < toSend.length){
				int offset = sent;

				// Only the last piece can be shorter. For example, 40 bytes go out as 18, 18 and
				// then min(18, 4) = 4. An empty array skips the loop and writes nothing.
				length = Math.min(length, toSend.length - sent);

				byte[] part = new byte[length];
				System.arraycopy(toSend, offset, part, 0, part.length);
				characteristic.setValue(part);
				gatt.writeCharacteristic(characteristic);
				try {
					// Gives each 50 ms before the next piece. An interrupt is ignored and the loop
					// carries on.
					Thread.sleep(50);
				} catch (InterruptedException e) {
				}
				sent += length;
			}
		}
	}

	@Override
	protected final void reset() {
	}

	protected GattWriter(BluetoothGatt gatt, BluetoothGattCharacteristic writeChar, Object lock)
	{
		this.gatt = gatt;
		this.characteristic = writeChar;
		this.lock = lock;
	}
}
