/*
 * EnumMapper subclass holding a data byte and a tag byte; copy() duplicates both into a new
 * instance, and toBytes() delegates encoding to EmvData.encode.
 */
package app.payment4;

final class ChecksumBlock extends EnumMapper {

    protected final static byte[] seed = new byte[]{39, 103, 37, 59};

    protected ChecksumBlock(byte data, byte tag) {
        super(data, tag);
    }

    @Override
    protected EnumMapper copy() {
        return new ChecksumBlock(getData(), getTag());
    }

    @Override
    protected byte[] toBytes() {
        return EmvData.encode(getData(), getTag());
    }
}
