package com.bbpos.bbdevice001;

import java.util.UUID;

/**
 * The reader's Bluetooth LE characteristics the link writes to.
 */
abstract class GattUuids {
    /**
     * The characteristic written with confirmation: each packet waits until the write is
     * confirmed. Set by the Bluetooth LE link that finds it on the reader; none in this project.
     */
    protected static UUID CONFIRMED_WRITE_CHARACTERISTIC;
}
