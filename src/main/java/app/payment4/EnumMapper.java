package app.payment4;

/**
 * A short frame of the reader (the acknowledge ChecksumBlock reads): the code it answers and a tag.
 */
abstract class EnumMapper extends Request {
    private final byte data;
    private final byte tag;

    protected EnumMapper(byte data, byte tag) {
        this.data = data;
        this.tag = tag;
    }

    protected final byte getData() {
        return data;
    }

    protected final byte getTag() {
        return tag;
    }

    @Override
    protected final byte getCode() {
        return data;
    }

    @Override
    protected final byte[] getBytes() {
        return toBytes();
    }

    protected abstract EnumMapper copy();

    protected abstract byte[] toBytes();
}
