// Stands in for the SDK's native serial port (opens the built-in reader's UART at a baud rate).
package com.bbpos.bbdevice001;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class SerialPort {
    private final FileInputStream input;
    private final FileOutputStream output;

    /**
     * Opens the port's device file for reading and writing; the line settings (baud rate, flags)
     * are left as the device has them, since they need native code.
     */
    SerialPort(File device, int baudRate, int flags) throws SecurityException, IOException {
        if (!device.canRead() || !device.canWrite()) {
            throw new SecurityException("No access to " + device);
        }
        input = new FileInputStream(device);
        output = new FileOutputStream(device);
    }

    InputStream getInputStream() {
        return input;
    }

    OutputStream getOutputStream() {
        return output;
    }

    void close() {
        try {
            input.close();
            output.close();
        } catch (IOException e) {
            // Already closed.
        }
    }
}
