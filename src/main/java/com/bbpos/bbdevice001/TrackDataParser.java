package com.bbpos.bbdevice001;

import java.util.Hashtable;

/**
 * Swiped-track block from the reader: format id byte, the track text, and a closing XOR check
 * byte over everything before it.
 */
final class TrackDataParser {
    protected boolean crcError;
    private final String formatId;
    private final String tracks;

    protected TrackDataParser(byte[] data) {
        byte[] body = new byte[Math.max(0, data.length - 1)];
        System.arraycopy(data, 0, body, 0, body.length);
        crcError = data.length < 2 || Checksum.compute(body) != data[data.length - 1];
        formatId = data.length > 0 ? String.format("%02X", data[0] & 0xff) : "";
        tracks = body.length > 1 ? new String(body, 1, body.length - 1) : "";
    }

    protected Hashtable toHashtable() {
        Hashtable fields = new Hashtable();
        fields.put("formatID", formatId);
        fields.put("tracks", tracks);
        return fields;
    }
}
