package app.audio;

final class AckFrame extends Frame {
    protected static final byte[] ackHeader =
            new byte[]{0, 0, 0, 0};
    protected static final byte[] ackKey =
            new byte[]{0, 0, 0, 0, 0, 0, 0, 0};

    protected AckFrame(byte commandTag, byte status) {
        super(commandTag, status);
    }

    @Override
    protected final byte[] getPayload() {
        return FrameCodec.buildCommand(this.getType(), this.getSubtype());
    }

    @Override
    protected final Frame copy() {
        return new AckFrame(this.getType(), this.getSubtype());
    }
}
