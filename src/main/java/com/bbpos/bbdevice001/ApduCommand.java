package com.bbpos.bbdevice001;

/**
 * One frame on the link. Layout: a status byte (battery status in the high nibble, result code in
 * the low one), the two command bytes, the body length in two bytes (big-endian), the body, and
 * the Checksum of everything before it.
 */
final class ApduCommand {
    private final byte[] command;
    private byte batteryStatus;
    private byte resultCode;
    private final byte[] data;

    protected ApduCommand(byte[] command, byte batteryStatus, byte resultCode, byte[] data) {
        this.command = command;
        this.batteryStatus = batteryStatus;
        this.resultCode = resultCode;
        this.data = data == null ? new byte[0] : data;
    }

    /**
     * Reads a frame that CommandQueue.processResponse has already checked for length and checksum.
     */
    protected ApduCommand(byte[] frame) {
        this.batteryStatus = (byte) ((frame[0] >> 4) & 0x0f);
        this.resultCode = (byte) (frame[0] & 0x0f);
        this.command = new byte[] { frame[1], frame[2] };
        int length = (frame[3] & 0xff) << 8 | frame[4] & 0xff;
        this.data = new byte[length];
        System.arraycopy(frame, 5, this.data, 0, length);
    }

    protected final byte[] getCommand() {
        return command;
    }

    protected final byte[] getCode() {
        return command;
    }

    protected final byte[] getData() {
        return data;
    }

    protected final int getBatteryStatus() {
        return batteryStatus;
    }

    protected final int getResultCode() {
        return resultCode;
    }

    /**
     * Marks a resent frame with the reason it is sent again (0 or 15, see
     * CommandQueue.handleError).
     */
    protected final void setResponseType(byte type) {
        this.resultCode = type;
    }

    protected final ApduCommand copy() {
        return new ApduCommand(command.clone(), batteryStatus, resultCode, data.clone());
    }

    protected final byte[] toBytes() {
        byte[] frame = new byte[data.length + 6];
        frame[0] = (byte) ((batteryStatus & 0x0f) << 4 | (resultCode & 0x0f));
        frame[1] = command[0];
        frame[2] = command[1];
        frame[3] = (byte) (data.length >> 8);
        frame[4] = (byte) data.length;
        System.arraycopy(data, 0, frame, 5, data.length);
        byte[] checked = new byte[data.length + 5];
        System.arraycopy(frame, 0, checked, 0, checked.length);
        frame[frame.length - 1] = Checksum.compute(checked);
        return frame;
    }
}
