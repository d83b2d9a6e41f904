package app.reader.adapter;

/**
 * A frame layout the audio decoder may be told to expect in LENGTH mode (none is given by the
 * facade, which decodes in SILENCE mode).
 */
final class PacketFormat {
}
