package app.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.util.Log;

import command.FrameBuilder;

import log.Logger;

import mit.protocol.AccountReply;
import mit.protocol.CardTransactionResponse;
import mit.protocol.DeviceInfo;
import mit.protocol.DisplayTextReply;
import mit.protocol.ErrorAckReply;
import mit.protocol.ErrorFinalReply;
import mit.protocol.ErrorKeyReply;
import mit.protocol.ErrorLoadReply;
import mit.protocol.ErrorNoticeReply;
import mit.protocol.ErrorOnlyReply;
import mit.protocol.ErrorReply;
import mit.protocol.ErrorStatusReply;
import mit.protocol.PosDataReply;
import mit.protocol.ProtocolResponse;
import mit.protocol.TaggedReply;
import mit.protocol.TextErrorReply;
import mit.protocol.TextReply;

import pos.vx820.VX820Service;

import listener.DeviceListener;

import java.util.LinkedList;
import java.util.List;

public class UsbSerialPort {

    private static final String ACTION_USB_PERMISSION = "com.google.android.HID.action.USB_PERMISSION";
    private static final int RCVBUFSIZ = 4096;

    private UsbDevice device;
    private UsbDeviceConnection connection;
    private UsbInterface usbInterface;
    private UsbEndpoint outEndpoint;
    private UsbEndpoint inEndpoint;
    private UsbManager usbManager;
    private DataListener dataListener;
    private Handler handler;
    private ConnectionListener connectionListener;
    private PendingIntent permissionIntent;
    private static boolean connected;
    private static Context appContext;
    private int maxPacketSize;
    private static UsbSerialPort instance;
    private int deviceIndex;
    public DeviceInfo lastResponse;

    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            readResponse();
            handler.postDelayed(this, 500);
        }
    };

    protected UsbSerialPort() {
    }

    private void readResponse() {
        StringBuilder strResponse = new StringBuilder();
        maxPacketSize = RCVBUFSIZ;

        byte[] responseBuffer = new byte[RCVBUFSIZ];
        try {
            if (connection != null && inEndpoint != null) {
                int size = connection.bulkTransfer(inEndpoint, responseBuffer, RCVBUFSIZ, 500);
                if (size >= 0) {
                    for (int i = 0; i < RCVBUFSIZ; i++) {
                        if (responseBuffer[i] == 0) {
                            break;
                        }
                        strResponse.append((char) responseBuffer[i]);
                    }

                }

                if (!strResponse.toString().equalsIgnoreCase("")) {

                    log("resultado " + strResponse);
                    ProtocolResponse response = new ProtocolResponse(strResponse.toString());
                    dataListener.onDataReceived(response);
                }

            }
        } catch (Exception ex) {
            log("Exception: " + ex.getLocalizedMessage());
            Log.w("setupReceiver", ex);
        }
    }

    private void sendCommand(String command) {
        Logger.log("send " + command);
        if (connected) {
            if (usbManager == null) {
                usbManager = (UsbManager) appContext.getSystemService(Context.USB_SERVICE);
            }

            if (device == null) {
                device = (UsbDevice) usbManager.getDeviceList().values().toArray()[deviceIndex];
            }

            if (usbInterface == null) {
                usbInterface = device.getInterface(0);
            }

            if (outEndpoint == null) {
                outEndpoint = usbInterface.getEndpoint(1);
            }

            if (connection == null) {
                connection = usbManager.openDevice(device);
            }

            byte[] message = command.getBytes();
            connection.controlTransfer(0x21, 34, 0, 0, encodeLineCoding(19200), 7, 0xFF);
            connection.bulkTransfer(outEndpoint, message, message.length, 255);
        }
    }

    public static UsbSerialPort getInstance() {
        if (instance == null) {
            Logger.log("Se crea la instancia de USBPortService****************************");
            instance = new UsbSerialPort();
        }
        return instance;
    }

    // Builds the 7-byte line coding block: baud rate bytes and data bits.
    private byte[] encodeLineCoding(int speed) {
        byte[] byteSpeed = new byte[7];

        byteSpeed[0] = (byte) (0x80);
        byteSpeed[1] = (byte) (0x25);

        byteSpeed[6] = (byte) 8;  // 8bit

        switch (speed) {
            case 19200:
                byteSpeed[0] = (byte) (0x00);
                byteSpeed[1] = (byte) (0x4B);
                break;
            case 14400:
                byteSpeed[0] = (byte) (0x40);
                byteSpeed[1] = (byte) (0x38);
                break;
            default:
                break;
        }
        return byteSpeed;
    }

    private void log(String logMessage) {
        Logger.log(logMessage);
    }

    private interface DataListener {
        void onDataReceived(ProtocolResponse response);
    }

    private interface ConnectionListener {
        void onDeviceConnected();
    }

    public void sendData(String message) {
        sendCommand(FrameBuilder.build("50", message));
    }

    public void sendAbout() {
        sendCommand(FrameBuilder.build("56", "ABOUT"));
    }

    public void sendFrame(String merchantCode, String amount, String mskBlock, String totalTax, String reference, String cookie, String dataToCifre, String terminalId, String merchantNumber, String additionalData) {
        sendCommand(FrameBuilder.build("71", merchantCode, amount,
                mskBlock, totalTax, reference, cookie,
                dataToCifre, terminalId, merchantNumber, additionalData));
    }

    public void sendFrameExtended(String merchantCode, String amount, String mskBlock, String totalTax,
                                  String reference, String cookie, String dataToCifre, String terminalId,
                                  String merchantNumber, String additionalData, String cardHolderName) {

        sendCommand(FrameBuilder.build("71", merchantCode, amount, mskBlock, totalTax,
                reference, cookie, dataToCifre, terminalId, merchantNumber,
                additionalData, cardHolderName));
    }


    public void connect(Context context) {
        Logger.log("conectUsb");
        Logger.log("Que llega en context " + context);
        appContext = context;
        if (context != null) {
            usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        }
        Logger.log("usbManager " + usbManager);

        try {
            if (usbManager.getDeviceList().size() != 0) {
                UsbDevice usbDevice;
                List<String> listPid = new LinkedList<>();

                for (UsbDevice usbDeviceAux : usbManager.getDeviceList().values()) {
                    Logger.log("PID: " + Integer.toHexString(usbDeviceAux.getProductId()));
                    listPid.add(Integer.toHexString(usbDeviceAux.getProductId()));
                    Logger.log(listPid.toString());
                }

                int indexDevice = listPid.indexOf("219");
                Logger.log("Posici\u00f3n del puerto que se conecta " + indexDevice);

                deviceIndex = indexDevice;
                usbDevice = (UsbDevice) usbManager.getDeviceList().values().toArray()[indexDevice];
                this.device = usbDevice;
            } else {
                connected = false;
                deviceIndex = 0;
                device = (UsbDevice) usbManager.getDeviceList().values().toArray()[0];
            }

            usbManager.requestPermission(device, permissionIntent);
        } catch (Exception e) {
            Logger.log("exception connection " + e);
            dataListener.onDataReceived(new ProtocolResponse("\u0002000E55ANo device connected\u0003-"));
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public void initialize(Context context, final DeviceListener listener) {
        try {
            permissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), 0);

            IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);

            context.registerReceiver(usbReceiver, filter);
            handler = new Handler();
            handler.postDelayed(pollRunnable, 100);
            connected = false;

            dataListener = new DataListener() {
                @Override
                public void onDataReceived(ProtocolResponse response) {
                    Logger.log("onDataReceived( " + response + " )");

                    if (response.error == null) {
                        switch (response.commandCode) {
                            case 50:
                                listener.onError(new ErrorReply(response));
                                break;
                            case 56:
                                lastResponse = new DeviceInfo(response);
                                listener.onDeviceInfo(lastResponse);
                                break;
                            case 59:
                                listener.onErrorAck(new ErrorAckReply(response));
                                break;
                            case 61:
                                listener.onErrorStatus(new ErrorStatusReply(response));
                                break;
                            case 60:
                                listener.onTextError(new TextErrorReply(response));
                                break;
                            case 83:
                                listener.onErrorKey(new ErrorKeyReply(response));
                                break;
                            case 80:
                                listener.onErrorLoad(new ErrorLoadReply(response));
                                break;
                            case 86:
                                listener.onErrorNotice(new ErrorNoticeReply(response));
                                break;
                            case 87:
                                listener.onErrorFinal(new ErrorFinalReply(response));
                                break;
                            case 84:
                                listener.onTagged(new TaggedReply(response));
                                break;
                            case 85:
                                listener.onAccount(new AccountReply(response));
                                break;
                            case 82:
                                listener.onText(new TextReply(response));
                                break;
                            case 81:
                                listener.onDisplayText(new DisplayTextReply(response));
                                break;
                            case 58:
                                listener.onErrorOnly(new ErrorOnlyReply(response));
                                break;
                            case 70:
                                listener.onPosData(new PosDataReply(response));
                                break;
                            case 71:
                                listener.onCardTransaction(new CardTransactionResponse(response));
                                break;
                            default:
                                break;
                        }
                    } else {
                        Logger.log("onDataReceived Errror( " + response.error + " )");
                        listener.onErrorInfo(response.error);
                    }
                }
            };

            connectionListener = new ConnectionListener() {
                @Override
                public void onDeviceConnected() {
                    Logger.log("onDeviceConnected");
                    connected = true;
                    Logger.log("isConnected en onDeviceConnected " + connected);
                    sendAbout();
                }
            };
        } catch (Exception e) {
            Log.e("Init", "Initialization error", e);
        }
    }

    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {

        private void handleUsbIntent(Intent intent) {
            device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (device != null && (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)
                    || UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction()))
                    && usbManager != null && usbManager.hasPermission(device)) {
                log("Selected device VID:" + Integer.toHexString(device.getVendorId()) + " PID:" + Integer.toHexString(device.getProductId()));
                connection = usbManager.openDevice(device);
                usbInterface = device.getInterface(0);

                if (connection == null) {
                    log("(unable to establish connection)\n");
                    connected = false;
                } else {
                    log("connection established\n");
                    connection.claimInterface(usbInterface, true);
                    connectionListener.onDeviceConnected();
                }

                try {
                    if (usbInterface.getEndpoint(1).getDirection() == UsbConstants.USB_DIR_OUT) {
                        outEndpoint = usbInterface.getEndpoint(1);
                    }
                } catch (Exception e) {
                    Log.e("endPointWrite", "Device have no endPointWrite", e);
                }

                try {
                    if (UsbConstants.USB_DIR_IN == usbInterface.getEndpoint(0).getDirection()) {
                        inEndpoint = usbInterface.getEndpoint(0);
                        maxPacketSize = inEndpoint.getMaxPacketSize();
                    }
                } catch (Exception e) {
                    Log.e("endPointWrite", "Device have no endPointRead", e);
                }

            } else {
                log("device disconnected");
                dataListener.onDataReceived(new ProtocolResponse("\u0002000E54AFailed connection with all paired devices\u0003-"));
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (ACTION_USB_PERMISSION.equals(action)) {
                Logger.log("ACTION_USB_PERMISSION");
                synchronized (this) {
                    handleUsbIntent(intent);
                }
            }
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                Logger.log("ACTION_USB_DEVICE_ATTACHED");
                UsbDevice attached = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (attached != null && usbManager != null && usbManager.hasPermission(attached)) {
                    synchronized (this) {
                        handleUsbIntent(intent);
                    }
                }
                if (device == null) {
                    log("device connected");
                }
            }

            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                Logger.log("ACTION_USB_DEVICE_DETACHED");
                UsbDevice detached = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (detached == null || (usbManager != null
                        && usbManager.getDeviceList().containsKey(detached.getDeviceName()))) {
                    return;
                }
                if (device != null) {
                    device = null;
                }
                log("device disconnected");
                dataListener.onDataReceived(new ProtocolResponse("\u0002000E55ANo device connected\u0003-"));

                instance = null;

                appContext.stopService(new Intent(appContext, VX820Service.class));
            }

        }
    };
}
