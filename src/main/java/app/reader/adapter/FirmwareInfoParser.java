/*
 * Checks and unpacks a firmware-info reply. The bytes are validated against two checksums, the
 * payload is read as TLV, and four tag values are passed in a Hashtable to the controller's
 * openDevice. Waiting senders are then woken through EmvSwipeController.responseLock after ackData
 * is set to an empty array.
 */
package app.reader.adapter;

import java.util.Hashtable;
import java.util.List;

/**
 * Handles a firmware-info reply. Replies that do not start with 80, 1 are ignored without waking
 * the waiting sender. A reply that fails inside the try, such as one missing a tag, still wakes it.
 */
final class FirmwareInfoParser implements Runnable {
    private OtaController otaController;
    private final byte[] response;

    FirmwareInfoParser(OtaController otaController, byte[] response) {
        this.otaController = otaController;
        this.response = response;
    }

    @Override
    public final void run() {
        try {
            byte[] packet = this.response;
            // A packet shorter than two bytes throws here and ends in the catch block.
            if (packet[0] == 80 && packet[1] == 1) {
                // The first check covers every byte but the last and compares the result with the
                // last byte.
                int crcIndex = packet.length - 1;
                byte[] checked = new byte[crcIndex];
                System.arraycopy(packet, 0, checked, 0, crcIndex);
                byte crc = Checksum.calculate(checked);
                if (crc == packet[crcIndex]) {
                    if (packet.length > 2 && packet[0] == 80 && packet[1] == 1 && packet.length >= 5) {
                        // The payload length is big-endian in bytes 3 and 4, so 0x01, 0x02 give
                        // 258; byte 2 is not read.
                        int payloadLength = (packet[3] & 255) << 8 | packet[4] & 255;
                        // Needs five header bytes, the payload and one checksum byte: a 258-byte
                        // payload needs at least 264 bytes, with the frame checksum at index 263.
                        if (packet.length >= payloadLength + 6) {
                            int frameLength = payloadLength + 5;
                            byte[] frame = new byte[frameLength];
                            System.arraycopy(packet, 0, frame, 0, frameLength);
                            byte frameCrc = Checksum.calculate(frame);
                            // When this check or a length test above fails, openDevice is not
                            // called, but the waiters below are still woken.
                            if (frameCrc == packet[frameLength]) {
                                byte[] payload = new byte[payloadLength];
                                System.arraycopy(packet, 5, payload, 0, payloadLength);
                                // The payload is turned into hex text first because
                                // DeviceConfig.toTlvList takes a string.
                                List tags = DeviceConfig.toTlvList(HexPacketBuilder.bytesToHex(payload));
                                String firmwareVersion = DeviceConfig.findTag(tags, "D7").value;
                                String productId = DeviceConfig.findTag(tags, "D3").value;
                                String packetFormatId = DeviceConfig.findTag(tags, "D4").value;
                                String maxSendPacketSize = DeviceConfig.findTag(tags, "DF3A").value;
                                Hashtable info = new Hashtable();
                                info.put("firmwareVersion", firmwareVersion);
                                info.put("productId", productId);
                                info.put("packetFormatId", packetFormatId);
                                info.put("maxSendPacketSize", maxSendPacketSize);
                                this.otaController.controller.openDevice(info);
                            }
                        }
                    }
                } else {
                    this.otaController.controller.onError(EmvSwipeController2.ErrorCode.CRC_ERROR, "");
                }

                // Reached after both the success and the CRC-error paths, so the threads waiting on
                // responseLock are released either way, with ackData emptied first.
                EmvSwipeController.ackData = new byte[0];
                Object lock = EmvSwipeController.responseLock;
                synchronized (lock) {
                    lock.notifyAll();
                }
                return;
            }
        } catch (Exception e) {
            EmvSwipeController.ackData = new byte[0];
            Object lock = EmvSwipeController.responseLock;
            synchronized (lock) {
                lock.notifyAll();
            }
        }
    }
}
