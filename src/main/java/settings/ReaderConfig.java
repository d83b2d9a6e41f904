package settings;

/**
 * A CA public key record of the card reader as the reader SDK's listeners hand it on (value1..value7
 * copied one to one from app.reader.adapter.DeviceConfig).
 */
public class ReaderConfig {
    public String value1;
    public String value2;
    public String value3;
    public String value4;
    public String value5;
    public String value6;
    public String value7;
}
