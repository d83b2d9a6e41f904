package app.reader.adapter;

abstract class Packet {
	protected static final byte[] KEY_BYTES = { 65, 34, -83, -14, -83, 113, -94, 103 };
	protected static final byte[] TAG_BYTES = { 6, -40, -119, -67 };

	private byte subCommand;
	private byte command;

	protected Packet(byte command, byte subCommand) {
		this.command = command;
		this.subCommand = subCommand;
	}

	protected abstract byte[] toBytes();

	protected final byte getSubCommand() {
		return this.subCommand;
	}

	protected final void setSubCommand(byte subCommand) {
		this.subCommand = subCommand;
	}

	protected final byte getCommand() {
		return this.command;
	}

	protected abstract Packet copy();

	protected Object clone() {
		return copy();
	}
}
