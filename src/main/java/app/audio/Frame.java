package app.audio;

abstract class Frame {
    private byte type;
    private byte subtype;
    protected static final byte[] magicA =
            new byte[]{0, 0, 0, 0, 0, 0, 0, 0};
    protected static final byte[] magicB =
            new byte[]{0, 0, 0, 0};

    protected Frame(byte messageType, byte subtype) {
        this.type = messageType;
        this.subtype = subtype;
    }

    protected final byte getType() {
        return this.type;
    }

    protected final byte getSubtype() {
        return this.subtype;
    }

    protected final void setSubtype(byte subtype) {
        this.subtype = subtype;
    }

    @Override
    protected Object clone() {
        return this.copy();
    }

    protected abstract byte[] getPayload();

    protected abstract Frame copy();
}
