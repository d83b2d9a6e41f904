/*
 * Controls power and reports board status through an ioctrl object, with the path chosen by device
 * model. On WisePOS2 it writes fixed value sequences to /dev/stm8_io and reports success without
 * checking any write. Otherwise it makes one MTgpioWrite call, and the result is false only when
 * that call returns -1.
 */
package com.bbpos.bbdevice001;

import android.os.Handler;

final class GpioController {
    private int mode;
    private ioctrl io;
    private Handler handler = new Handler();
    private com.bbpos.bbdevice001.Tag tag;
	private String callback;

    static {
        "0123456789ABCDEF".toCharArray();
    }

    protected final void setCallback(Tag t) { tag = t; }
    
    /**
     * WisePOS2 returns 0x01 without querying io; other models return whatever IsSTM8Valid reports.
     */
    protected final int getBoardStatus() {
    	if (BBDeviceController.getModel() == BBDeviceController.Model.WisePOS2)
    		return 0x01;
    	return io.IsSTM8Valid();
    }
    
    protected GpioController(Tag t) {
        this.setCallback(t);
        setMode(0);
        io = new ioctrl();
        callback = "";
    }

    private synchronized void setMode(int mode) {
    	this.mode = mode;
    }

    protected final boolean powerOn() {
        if (BBDeviceController.getModel() == BBDeviceController.Model.WisePOS2) {
            // The six writes go in a fixed order to the same node; keep that order when editing.
            io.SysfsWrite("/dev/stm8_io", 0x01);
            io.SysfsWrite("/dev/stm8_io", 0x03);
            io.SysfsWrite("/dev/stm8_io", 0x09);
            io.SysfsWrite("/dev/stm8_io", 0x0A);
            io.SysfsWrite("/dev/stm8_io", 0x0C);
            io.SysfsWrite("/dev/stm8_io", 0x0B);
            return true;
        }
        // Only a return of -1 counts as failure; any other value, including other negatives, is
        // taken as success.
        return io.MTgpioWrite(0xe,  0x01) != -1;
    }

    protected  final boolean powerOff() {

        if (BBDeviceController.getModel() == BBDeviceController.Model.WisePOS2) {
            // Power-off on WisePOS2 is three writes in a fixed order, and their results are
            // ignored.
            io.SysfsWrite("/dev/stm8_io", 0x0);
            io.SysfsWrite("/dev/stm8_io", 0x02);
            io.SysfsWrite("/dev/stm8_io", 0x08);
            return true;
        }
        return io.MTgpioWrite(0xe,  0x0) != -1;
    }
}
