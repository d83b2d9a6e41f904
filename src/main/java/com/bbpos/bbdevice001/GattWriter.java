/*
 * Splits each byte array handed to onData into chunks of at most packetSize bytes and writes them
 * in order to one GATT characteristic. For the confirmed-write characteristic, each write then
 * waits on the shared lock until another thread notifies it. For any other characteristic, writes
 * are paced by a 10 ms sleep. onData is synchronized, so concurrent callers send their arrays
 * whole rather than interleaved.
 */
package com.bbpos.bbdevice001;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

// 任意サイズのバイト列を分割して、接続先へと送信する
class GattWriter extends AudioSink
{
	
	@Override
	protected final void onStart()
	{

	}

	/**
	 * Non-positive sizes are ignored, so the previous value stays in force (18 unless changed).
	 */
	protected final void setPacketSize(int _packetSize)
	{
		if (_packetSize > 0) {
			packetSize = _packetSize;
		}
	}

	// 一度にこのバイト数まで送信する。
	private int packetSize = 18;

	@Override
	protected final synchronized void onData(byte[] dataArray)
	{
		int sidx, tosend;

		if (characteristic.getUuid().equals(GattUuids.CONFIRMED_WRITE_CHARACTERISTIC))
		{
			sidx = packetSize;
			for(int i = 0; i < dataArray.length; ){

				// The last chunk may be short: 40 bytes with a size of 18 go out as 18, 18 and 4.
				tosend = Math.min(sidx, dataArray.length - i);
				byte[] toSend = new byte[tosend];
				System.arraycopy(dataArray, i, toSend, 0, tosend);

				// ロックへの通知を待つ
				synchronized (lock)
				{
					// あたらしい値をセットして、書き込み
					characteristic.setValue(toSend);
					gatt.writeCharacteristic(characteristic);

					try
					{
						// Progress depends on another thread calling notify on this same lock
						// object; until it does, this loop does not continue.
						lock.wait();
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					i += sidx;
					continue;
				}
			}
		}
		else
		{
			sidx = packetSize;
			for(int i = 0; i < dataArray.length; ){
				tosend = Math.min(sidx, dataArray.length - i);
				byte[] toSend = new byte[tosend];
				System.arraycopy(dataArray, i, toSend, 0, tosend);

				// あたらしい値をセットして、書き込み
				characteristic.setValue(toSend);
				// On a false return the index stays put, so the same chunk is sent again after the
				// sleep.
				if (gatt.writeCharacteristic(characteristic)) {
					i += sidx;
				}

				try
				{
					Thread.sleep(10);
				}
				catch (InterruptedException e)
				{ }
			}
			
		}
	}
	
	private BluetoothGatt gatt;
	private BluetoothGattCharacteristic characteristic;
	private Object lock;
	
	protected GattWriter(BluetoothGatt _gatt, BluetoothGattCharacteristic _characteristic, Object _lock)
	{
		gatt = _gatt;
		characteristic = _characteristic;
		lock = _lock;
	}
	
}
