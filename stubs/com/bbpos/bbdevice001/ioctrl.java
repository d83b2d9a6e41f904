// Stands in for the terminal's native io-board library (GPIO and the STM8 io controller of
// readers built into the terminal).
package com.bbpos.bbdevice001;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

final class ioctrl {
    private static final String STM8_DEVICE = "/dev/stm8_io";

    /**
     * 1 when the STM8 io controller is there, else 0.
     */
    int IsSTM8Valid() {
        return new File(STM8_DEVICE).exists() ? 1 : 0;
    }

    /**
     * Writes the value to the sysfs file; 0, or -1 when it can't be written.
     */
    int SysfsWrite(String path, int value) {
        try (FileWriter writer = new FileWriter(path)) {
            writer.write(Integer.toString(value));
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    /**
     * Sets the GPIO pin's output value; 0, or -1 when the pin can't be written.
     */
    int MTgpioWrite(int pin, int value) {
        return SysfsWrite("/sys/class/gpio/gpio" + pin + "/value", value);
    }
}
