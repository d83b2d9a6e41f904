package com.bbpos.bbdevice001;

import delegate.DeviceDelegate;

/**
 * Hands a check-card mode over to the external controller under its own enum.
 */
abstract class ModeConverter {
    protected static DeviceDelegate.CheckCardMode toExternal(BBDeviceController.CheckOption option) {
        return DeviceDelegate.CheckCardMode.valueOf(option.name());
    }
}
