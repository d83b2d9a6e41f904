package com.bbpos.bbdevice001;

/**
 * CA public key records (CAPK) as the reader lists them.
 */
public abstract class RecordList {

    public static final class Record {
        public String id = "";
        public String rid = "";
        public String index = "";
        public String modulus = "";
        public String exponent = "";
        public String checksum = "";
        public String location = "";

        protected final void put(String tag, String value) {
            if (tag.equals("9F22")) {
                index = value;
            } else if (tag.equals("DF02")) {
                modulus = value;
            } else if (tag.equals("DF04")) {
                exponent = value;
            } else if (tag.equals("DF03")) {
                checksum = value;
            } else if (tag.equals("DF8240")) {
                location = value;
            }
            id = rid + index;
        }
    }
}
