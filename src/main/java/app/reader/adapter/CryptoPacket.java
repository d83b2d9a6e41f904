package app.reader.adapter;

final class CryptoPacket extends Packet {
	protected static final byte[] HEAD_BYTES = new byte[] { -30, 43, 84, -32 };
	protected static final byte[] BODY_BYTES = new byte[] { -31, 65, -90, 27, -18, -4, 29, 23 };

	protected CryptoPacket(byte command, byte subCommand) {
		super(command, subCommand);
	}

	protected final byte[] toBytes() {
		return HexPacketBuilder.buildPacket(getCommand(), getSubCommand());
	}
	
	/**
	 * The reader's status byte of an acknowledge frame, carried as its sub-command.
	 */
	protected final byte getStatus() {
		return getSubCommand();
	}

	protected final Packet copy() {
		return new CryptoPacket(getCommand(), getSubCommand());
	}
}
