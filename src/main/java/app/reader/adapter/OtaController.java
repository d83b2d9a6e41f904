package app.reader.adapter;

import java.io.ByteArrayOutputStream;

/**
 * Collects the data frames the reader sends for one command over the audio link. A frame whose
 * sub-command has the high bit set announces more parts; the last part completes the answer.
 * The firmware-info answer (command 80) is handed to FirmwareInfoParser, which switches the
 * facade to the reader controller; answers to other commands are kept until the next one.
 */
final class OtaController {
    protected EmvSwipeController controller;
    private int commandId = -1;
    private final ByteArrayOutputStream parts = new ByteArrayOutputStream();

    OtaController(EmvSwipeController controller) {
        this.controller = controller;
    }

    protected final void reset() {
        commandId = -1;
        parts.reset();
    }

    protected final int getCommandId() {
        return commandId;
    }

    protected final void track(ResponsePacket packet) {
        if (commandId != packet.getCommand()) {
            parts.reset();
            commandId = packet.getCommand();
        }
        if (packet.getData() != null) {
            parts.write(packet.getData(), 0, packet.getLength());
        }
        if ((packet.getSubCommand() & 0x80) != 0) {
            return;
        }
        byte[] data = parts.toByteArray();
        if (packet.getCommand() == 80) {
            // The parser reads command, sub-command, the data, then a checksum over all of them.
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            frame.write(80);
            frame.write(packet.getSubCommand());
            frame.write(data, 0, data.length);
            frame.write(Checksum.calculate(frame.toByteArray()));
            new Thread(new FirmwareInfoParser(this, frame.toByteArray())).start();
        }
        reset();
    }
}
