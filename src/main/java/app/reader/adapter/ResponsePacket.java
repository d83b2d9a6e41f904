package app.reader.adapter;

/**
 * A data frame of the audio protocol: command, sub-command and payload. toBytes gives the audio
 * samples of the framed bytes (length and checksum added by HexPacketBuilder).
 */
final class ResponsePacket extends Packet {
	private final byte[] data;

	protected ResponsePacket(byte command, byte[] data) {
		this(command, (byte) 0, data);
	}

	protected ResponsePacket(byte command, byte subCommand, byte[] data) {
		super(command, subCommand);
		this.data = data;
	}

	protected final byte[] getData() {
		return this.data;
	}

	protected final int getLength() {
		return this.data == null ? 0 : this.data.length;
	}

	protected final byte[] toBytes() {
		return HexPacketBuilder.buildPacketWithData(getCommand(), getSubCommand(), this.data);
	}

	protected final Packet copy() {
		return new ResponsePacket(getCommand(), getSubCommand(), this.data == null ? null : this.data.clone());
	}
}
