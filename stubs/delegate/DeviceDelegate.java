// Stands in for the vendor's external-controller interface that the reader SDK hands its calls to
// when another reader library drives the device. No such library is in this app: the SDK keeps
// BBDeviceController.externalController null and talks to the reader itself.
package delegate;

import java.util.Hashtable;

public interface DeviceDelegate {

    enum StartMode {
        START, START_WITH_FORCE_ONLINE
    }

    enum TransactionType {
        GOODS, SERVICES, CASHBACK, INQUIRY, TRANSFER, PAYMENT, REFUND
    }

    enum CheckCardMode {
        SWIPE, INSERT, TAP, SWIPE_OR_INSERT, SWIPE_OR_TAP, INSERT_OR_TAP, SWIPE_OR_INSERT_OR_TAP, MANUAL_PAN_ENTRY
    }

    void getDeviceInfo();

    void readDeviceInfo();

    void loadTagTable(Hashtable tagTable);

    void abort();

    void checkCard(Hashtable options);

    void setToggle(boolean value);

    void setIntValue(int value);

    void encryptData(String data);

    void sendHexData(String data);

    void setTerminalTime(String data);

    void startEmvTransaction(Hashtable data);
}
