/*
 * Holds the display text from field A plus the response's error; toString labels the object
 * MITCommand81.
 */
package mit.protocol;

public class DisplayTextReply {
    public ErrorInfo error;
    public String textInDisplay;

    public DisplayTextReply(ProtocolResponse rsp) {
        textInDisplay = rsp.getParameter("A");
        error = rsp.error;
    }

    @Override
    public String toString() {
        return "MITCommand81 [error=" + error + ", textInDisplay=" + textInDisplay + "]";
    }
}
