package com.bbpos.bbdevice001;

/**
 * One tag-length-value item read from a frame body, all three parts kept as hex text. A tag that
 * is absent is returned by AppConfig.findTag with a null value.
 */
public final class TlvTag {
    public String name;
    public String length;
    public String value;
    /**
     * True for a constructed tag (bit 6 of its first byte), which holds further tags.
     */
    protected boolean enabled;

    protected TlvTag(String name, String length, String value) {
        this.name = name;
        this.length = length;
        this.value = value;
        this.enabled = name != null && (Integer.parseInt(name.substring(0, 2), 16) & 0x20) != 0;
    }
}
