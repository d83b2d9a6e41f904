package com.bbpos.bbdevice001;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Build;

import app.reader.adapter.DeviceConfig;
import app.reader.adapter.EmvSwipeController2;
import delegate.DeviceDelegate;
import settings.ReaderConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The reader controller: public calls go out through CommandQueue and the link, and what the
 * reader answers comes back through the notify and report methods to the listener.
 */
public class BBDeviceController {
    /**
     * Hook for messages passed on by CommandQueue.dispatchMessage; none unless set.
     */
    protected static ReaderAdapter.DeviceListener listener;
    /**
     * Another reader library taking the calls; null in this app, so the controller drives the
     * reader itself.
     */
    protected static DeviceDelegate externalController;
    /**
     * The facade controller whose listener (TransactionEventForwarder) passes its events on to
     * this controller; none in this app.
     */
    protected static EmvSwipeController2 emvController;

    protected final Context context;
    private BBDeviceControllerListener callbacks;
    private final CommandQueue commandQueue;
    private boolean released = false;
    private boolean detectAudioDevicePlugged = false;
    private String audioAutoConfig = "";
    private String sessionKey = "";
    private String sessionData = "";
    private boolean sessionStarted = false;
    protected ConnectionType connectionType = ConnectionType.AID;

    public BBDeviceController(Context context, BBDeviceControllerListener listener) {
        this.context = context;
        this.callbacks = listener;
        this.commandQueue = new CommandQueue(this);
    }

    // ---- public calls -------------------------------------------------------------------

    /**
     * Opens the audio-jack link with the given audio settings; the listener hears Z() once the
     * link is up.
     */
    public void startAudio(Hashtable settings) {
        commandQueue.initLink(ActiveFunction.AUDIO, null, null, null, null, false, null, settings, null, null, null, null);
        CommandQueue.link.initAudio();
        if (CommandQueue.link.audioReady && callbacks != null) {
            callbacks.Z();
        }
    }

    public void startAudio() {
        startAudio(new Hashtable());
    }

    public void stopAudio() {
        CommandQueue.endSession(ActiveFunction.AUDIO);
    }

    public void stopUsb() {
        CommandQueue.endSession(ActiveFunction.USB);
    }

    public ActiveFunction getActiveFunction() {
        return CommandQueue.getCommLinkMode();
    }

    public void setDetectAudioDevicePlugged(boolean detect) {
        detectAudioDevicePlugged = detect;
    }

    public void setAudioAutoConfig(String settings) {
        audioAutoConfig = settings == null ? "" : settings;
    }

    public void resetAudioAutoConfig() {
        audioAutoConfig = "";
    }

    public void releaseBBDeviceController() {
        released = true;
        CommandQueue.endSession(getActiveFunction());
        callbacks = null;
    }

    public void getDeviceInfo() {
        commandQueue.sendStatusRequest();
    }

    public void checkCard(Hashtable options) {
        commandQueue.startCardCheck(options);
    }

    public boolean setAmount(Hashtable amount) {
        return commandQueue.setTransactionAmount(amount);
    }

    public void startEmv(Hashtable data) {
        commandQueue.startEmvTransaction(data);
    }

    public void sendOnlineProcessResult(String tlv) {
        commandQueue.sendHexData(tlv);
    }

    public void sendTerminalTime(String terminalTime) {
        commandQueue.setTerminalTime(terminalTime);
    }

    public void selectApplication(int index) {
        commandQueue.setIntValue(index);
    }

    public void cancelSelectApplication() {
        commandQueue.abort();
    }

    public void sendFinalConfirmResult(boolean confirmed) {
        commandQueue.sendToggle(confirmed);
    }

    public void encryptDataWithSettings(Hashtable data) {
        commandQueue.sendEncryptedCommand(data);
    }

    public void batchExchangeApdu(Hashtable apduCommands) {
        commandQueue.loadTagTable(apduCommands);
    }

    /**
     * The TLV items of the hex text by tag name, or null when it is not well-formed.
     */
    public static Hashtable parseTlv(String tlv) {
        List items = AppConfig.toTlvList(tlv);
        if (items == null) {
            return null;
        }
        Hashtable table = new Hashtable();
        for (Object item : items) {
            table.put(((TlvTag) item).name, ((TlvTag) item).value);
        }
        return table;
    }

    protected static void reportReadNotSupported() {
        throw new UnsupportedOperationException("read not supported");
    }

    protected static void reportWriteNotSupported() {
        throw new UnsupportedOperationException("write not supported");
    }

    // ---- state asked for by CommandQueue -------------------------------------------------

    protected boolean isReady() {
        return !released && callbacks != null;
    }

    protected boolean isConnected() {
        return CommandQueue.link != null && CommandQueue.link.audioReady;
    }

    protected String getSessionKey() {
        return sessionKey;
    }

    protected void setSessionData(String data) {
        sessionData = data;
    }

    protected void startSession() {
        sessionStarted = true;
        if (callbacks != null) callbacks.N();
    }

    protected Context getContext() {
        return context;
    }

    /**
     * The terminal model this runs on when it is one with a built-in reader, else null.
     */
    protected static Model getModel() {
        for (Model model : Model.values()) {
            if (model.name().equalsIgnoreCase(Build.MODEL == null ? "" : Build.MODEL.replace(" ", ""))) {
                return model;
            }
        }
        return null;
    }

    /**
     * The built-in reader's serial port is open: the link to the reader runs over its streams,
     * wired like USB.
     */
    protected void onSerialStreamsOpened(InputStream input, OutputStream output) {
        commandQueue.initLink(ActiveFunction.USB, null, null, null, null, false, null, null, input, output, null, null);
    }

    protected void onSerialClosed() {
        CommandQueue.endSession(ActiveFunction.USB);
    }

    // ---- Bluetooth readers, as the print controller's listener reports them ----------------

    /**
     * The serial-port profile: a classic Bluetooth reader's link runs over an RFCOMM socket,
     * wired like the built-in serial port (streams, mode USB).
     */
    private static final UUID SERIAL_PORT_PROFILE = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    protected void handleClassicDevice(final BluetoothDevice bluetoothDevice) {
        new Thread(new Runnable() {
            public final void run() {
                try {
                    BluetoothSocket socket = bluetoothDevice.createRfcommSocketToServiceRecord(SERIAL_PORT_PROFILE);
                    socket.connect();
                    commandQueue.initLink(ActiveFunction.USB, socket, null, null, null, false, null, null,
                            socket.getInputStream(), socket.getOutputStream(), null, null);
                    onBluetoothConnected();
                } catch (IOException | SecurityException e) {
                    reportError(ErrorCode.FAIL_TO_START_BTV2, String.valueOf(e.getMessage()));
                }
            }
        }).start();
    }

    /**
     * A Bluetooth LE reader: the link writes to the first writable characteristic of its services
     * and hears its notifications; a characteristic written with response is the confirmed one.
     */
    protected void handleLeDevice(BluetoothDevice bluetoothDevice) {
        try {
            bluetoothDevice.connectGatt(context, false, new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        gatt.discoverServices();
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        gatt.close();
                        onBluetoothDisconnected();
                    }
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                    for (BluetoothGattService service : gatt.getServices()) {
                        for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                            int properties = characteristic.getProperties();
                            if ((properties & (BluetoothGattCharacteristic.PROPERTY_WRITE
                                    | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) == 0) {
                                continue;
                            }
                            if ((properties & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0) {
                                GattUuids.CONFIRMED_WRITE_CHARACTERISTIC = characteristic.getUuid();
                            }
                            gatt.setCharacteristicNotification(characteristic, true);
                            commandQueue.initLink(ActiveFunction.USB, null, gatt, characteristic, null, false, null, null, null, null, null, null);
                            onBluetoothConnected();
                            return;
                        }
                    }
                    reportError(ErrorCode.BTV4_NOT_SUPPORTED, "No writable characteristic");
                }

                @Override
                public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                    if (CommandQueue.link != null) CommandQueue.link.onDataReceived(characteristic.getValue());
                }
            });
        } catch (SecurityException e) {
            reportError(ErrorCode.BLUETOOTH_PERMISSION_DENIED, String.valueOf(e.getMessage()));
        }
    }

    /**
     * A Bluetooth reader's link runs in the USB mode, so its coming and going reach the listener
     * as the link's connect / disconnect.
     */
    protected void onBluetoothConnected() {
        if (callbacks != null) callbacks.w();
    }

    protected void onBluetoothDisconnected() {
        CommandQueue.endSession(ActiveFunction.USB);
        if (callbacks != null) callbacks.B();
    }

    // ---- the print controller's other events --------------------------------------------

    /**
     * The audio jack is opened and closed as a reader is plugged in or out, when the caller asked
     * for it with setDetectAudioDevicePlugged.
     */
    protected void onAudioDevicePlugged() {
        if (detectAudioDevicePlugged) startAudio();
    }

    protected void onAudioDeviceUnplugged() {
        if (detectAudioDevicePlugged) stopAudio();
    }

    protected void onDeviceReset() {
        if (callbacks != null) callbacks.T();
    }

    protected void onRequestFinalConfirm() {
        if (callbacks != null) callbacks.N0();
    }

    protected void onCardRemoved(boolean isRemoved) {
        if (isRemoved) notifyDisplay(DisplayText.CARD_REMOVED);
    }

    protected void onInjectResult(boolean isSuccess) {
        notifyKeyInjection(isSuccess, new Hashtable());
    }

    protected void onKsn(String ksn) {
        Hashtable keyInfo = new Hashtable();
        if (ksn != null) keyInfo.put("ksn", ksn);
        notifyKeyInfo(keyInfo);
    }

    protected void onRequestOnlineProcess(Hashtable tlvData) {
        notifyData(toTlv(tlvData));
    }

    protected void onBatchData(Hashtable tlvData) {
        notifyDataComplete(toTlv(tlvData));
    }

    /**
     * The TLV hex text of items by tag name (the reverse of parseTlv); items that cannot be
     * encoded are left out.
     */
    private static String toTlv(Hashtable tlvData) {
        StringBuilder tlv = new StringBuilder();
        if (tlvData != null) {
            for (Object entry : tlvData.entrySet()) {
                String item = HexUtil.encodeTlv(((Map.Entry) entry).getValue(), String.valueOf(((Map.Entry) entry).getKey()));
                if (item != null) tlv.append(item);
            }
        }
        return tlv.toString();
    }

    // ---- the facade's events, as TransactionEventForwarder passes them on --------------------

    /**
     * CA public keys as the facade hands them on (each a DeviceConfig), back to the SDK's records.
     */
    protected void publicKeys(ArrayList keys, boolean more) {
        List records = new ArrayList();
        if (keys != null) {
            for (Object key : keys) {
                records.add(key instanceof DeviceConfig ? toRecord(EnumMappings.copyInfo((DeviceConfig) key)) : key);
            }
        }
        notifyRecordList(records);
    }

    protected void apduResults(List keys) {
        List records = new ArrayList();
        for (Object key : keys) {
            records.add(toRecord((ReaderConfig) key));
        }
        notifyRecordList(records);
    }

    protected void cardResult(ReaderConfig key) {
        notifyRecord(toRecord(key));
    }

    /**
     * The key record's fields in the order ParamConverter.convertCapkDetail copies them out.
     */
    private static RecordList.Record toRecord(ReaderConfig key) {
        if (key == null) return null;
        RecordList.Record record = new RecordList.Record();
        record.id = key.value1;
        record.rid = key.value2;
        record.index = key.value3;
        record.modulus = key.value4;
        record.exponent = key.value5;
        record.checksum = key.value6;
        record.location = key.value7;
        return record;
    }

    // Facade events that no listener callback of this controller gives rise to: they end here.
    protected void waitingForCard() {}

    protected void deviceConnected(InputSource inputSource) {}

    protected void checkCardResult(boolean success, Hashtable data) {}

    protected void tlvData(String tlv) {}

    protected void sessionState(boolean active) {}

    protected void encryptedSettings(Hashtable settings) {}

    protected void retry() {}

    protected void powerOn() {}

    // The listener has no callback for these results of the print controller: they end here.
    protected void onLogResult(boolean success, String logId) {}

    protected void onEnableResult(boolean success) {}

    protected void onUpdateResult(boolean success, Hashtable errorMsg) {}

    protected void onCommandResult(boolean success, String resultStr) {}

    protected void onDataResult(boolean success, Hashtable resultData) {}

    protected void onWeiXinResult(String weiXinResult) {}

    protected void onResultString(String resultStr) {}

    protected void onDisplayIndex(int indexToDisplay, boolean displayStatus) {}

    protected void onAmountMismatch(boolean diffAmountInRecord) {}

    // ---- what the reader reports, passed on to the listener ------------------------------

    protected void reportError(ErrorCode code, String message) {
        if (callbacks != null) callbacks.U0(code, message);
    }

    protected void notifyNotReady() {
        reportError(ErrorCode.WAITING_FOR_DEVICE, "");
    }

    protected void reportNotConnected() {
        reportError(ErrorCode.COMM_ERROR, "Device not connected");
    }

    protected void reportBatteryStatus(BatteryStatus status) {
        if (callbacks != null) callbacks.w0(status);
    }

    protected void onResult(Hashtable result) {
        if (callbacks != null) callbacks.b(result);
    }

    protected void notifyResult(Hashtable deviceInfo) {
        if (callbacks != null) callbacks.s(deviceInfo);
    }

    protected void notifyDeviceInfoPolled(boolean here) {
        if (callbacks != null) callbacks.x0(here);
    }

    protected void notifyCompleted() {
        if (callbacks != null) callbacks.l();
    }

    protected void notifyDisplay(DisplayText text) {
        if (callbacks != null) callbacks.Y0(text);
    }

    protected void notifyValue(int value) {
        if (callbacks != null) callbacks.q0(value);
    }

    protected void notifyCardState(CardReadState state) {
        if (callbacks != null) callbacks.v0(state);
    }

    protected void notifyIndicator(IndicatorState state) {
        if (callbacks != null) callbacks.A0(state);
    }

    protected void setBatteryMode(boolean cancelled) {
        if (callbacks != null) callbacks.Y(cancelled);
    }

    protected void setCardEntryMode(CheckOption option) {
        if (callbacks != null) callbacks.B0(option);
    }

    protected void notifyPinResult(PinEntryResult result, Hashtable data) {
        if (callbacks != null) callbacks.v(result, data);
    }

    protected void notifyCardDetected(CardStatusType status, String pan) {
        if (callbacks != null) callbacks.V0(status, pan);
    }

    protected void notifyCardData(CardStatusType status, Hashtable data) {
        if (callbacks != null) callbacks.O0(status, data);
    }

    protected void setInputDevice(InputSource source) {
        if (callbacks != null) callbacks.S0(source);
    }

    protected void notifyMacResult(boolean success, Hashtable data) {
        if (callbacks != null) callbacks.U(success, data);
    }

    protected void notifyMacResultAlt(boolean success, Hashtable data) {
        if (callbacks != null) callbacks.O(success, data);
    }

    protected void notifyEncryptedData(boolean success, Hashtable data) {
        if (callbacks != null) callbacks.U(success, data);
    }

    protected void notifyRecordFields() {
        if (callbacks != null) callbacks.R();
    }

    protected void notifyReady() {
        if (callbacks != null) callbacks.F0();
    }

    protected void setTransactionAmount(Hashtable amountData) {
        if (callbacks != null) callbacks.F0();
    }

    protected void notifyApplicationList(List applications, Object option) {
        if (callbacks != null) callbacks.j(applications);
    }

    protected void notifyData(String tlv) {
        if (callbacks != null) callbacks.t(tlv);
    }

    protected void notifyDataUpdate(String data) {
        if (callbacks != null) callbacks.o(data);
    }

    protected void notifyDataComplete(String data) {
        if (callbacks != null) callbacks.f(data);
    }

    protected void notifyTransactionOutcome(TransactionOutcome outcome) {
        if (callbacks != null) callbacks.R0(outcome);
    }

    protected void notifyJobDone() {
        if (callbacks != null) callbacks.D();
    }

    protected void notifyFinished() {
        if (callbacks != null) callbacks.D0();
    }

    protected void setBoolean(boolean flag) {
        if (callbacks != null) callbacks.N0();
    }

    protected void notifyPanResult(boolean success, String pan) {
        if (callbacks != null) callbacks.H(success, pan);
    }

    protected void notifyCardDataResult(boolean success, String data) {
        if (callbacks != null) callbacks.m(success, data);
    }

    protected void notifyRawDirect(String hex) {
        if (callbacks != null) callbacks.A(hex);
    }

    protected void notifyKeyInfo(Hashtable keyInfo) {
        if (callbacks != null) callbacks.p(keyInfo);
    }

    protected void notifyAtr(boolean success, Hashtable data) {
        if (callbacks != null) callbacks.E(success, data);
    }

    protected void setCertStatus(boolean success) {
        if (callbacks != null) callbacks.V(success);
    }

    protected void notifyApdu(boolean success, Hashtable data) {
        if (callbacks != null) callbacks.i(success, data);
    }

    protected void notifyTagValue(TagStatus status, String value) {
        if (callbacks != null) callbacks.P0(status, value);
    }

    protected void notifyTagStatus(TagStatus status) {
        if (callbacks != null) callbacks.H0(status);
    }

    protected void notifyAidSettings(Hashtable settings) {
        if (callbacks != null) callbacks.s0(settings);
    }

    protected void notifyAidSettingsUpdated(Hashtable statuses) {
        if (callbacks != null) callbacks.Q(statuses);
    }

    protected void notifyWifiSettings(boolean success, Hashtable settings) {
        if (callbacks != null) callbacks.X(success, settings);
    }

    protected void notifyWifiSettingsUpdated(boolean success, Hashtable statuses) {
        if (callbacks != null) callbacks.c0(success, statuses);
    }

    protected void notifyGprsSettings(boolean success, Hashtable settings) {
        if (callbacks != null) callbacks.d0(success, settings);
    }

    protected void notifyGprsSettingsUpdated(boolean success, Hashtable statuses) {
        if (callbacks != null) callbacks.j0(success, statuses);
    }

    protected void setAccepted(boolean confirmed) {
        if (callbacks != null) callbacks.K0(confirmed);
    }

    protected void setAcceptedAlt(boolean accepted) {
        if (callbacks != null) callbacks.r0(accepted);
    }

    protected void notifySelection(SelectionResult result, int index) {
        if (callbacks != null) callbacks.M0(result, index);
    }

    protected void notifyPrinterAccepted(boolean accepted) {
        if (callbacks != null) callbacks.C0(accepted);
    }

    protected void notifyPrinterDone(boolean success) {
        if (callbacks != null) callbacks.P(success);
    }

    protected void notifyPrinterResult(PrinterResult result) {
        if (callbacks != null) callbacks.a0(result);
    }

    protected void notifyPrintFinished() {
        if (callbacks != null) callbacks.b0();
    }

    protected void notifyKeyAction(PinEntryOutcome outcome, String value) {
        if (callbacks != null) callbacks.Q0(outcome, value);
    }

    protected void setKeyMode(boolean cancelled) {
        if (callbacks != null) callbacks.a(cancelled);
    }

    protected void notifyFirmware(String response) {
        if (callbacks != null) callbacks.z(response);
    }

    protected void notifyResultMap(Hashtable result) {
        if (callbacks != null) callbacks.b(result);
    }

    protected void notifyBlock(int blockNumber, boolean more) {
        if (callbacks != null) callbacks.l0(blockNumber, more);
    }

    protected void notifyStateOn() {
        if (callbacks != null) callbacks.W0();
    }

    protected void notifyStateOff() {
        if (callbacks != null) callbacks.n0();
    }

    protected void notifyReadResult(boolean success, String data) {
        if (callbacks != null) callbacks.g(success, data);
    }

    protected void notifyUpdateResult(Hashtable result) {
        if (callbacks != null) callbacks.x(result);
    }

    protected void notifyWriteResult(Hashtable result) {
        if (callbacks != null) callbacks.l(result);
    }

    protected void notifyRecordList(List records) {
        if (callbacks != null) callbacks.u0(records);
    }

    protected void notifyRecord(RecordList.Record record) {
        if (callbacks != null) callbacks.T0(record);
    }

    protected void notifyRecordData(String data) {
        if (callbacks != null) callbacks.h(data);
    }

    protected void notifyRecordRemoved(boolean success) {
        if (callbacks != null) callbacks.f0(success);
    }

    protected void notifyTagList(String[] tags) {
        if (callbacks != null) callbacks.S(tags);
    }

    protected void notifyTlvData(String tlv) {
        if (callbacks != null) callbacks.u(tlv);
    }

    protected void notifyKeyInjection(boolean success, Hashtable result) {
        if (callbacks != null) callbacks.I0(success, result);
    }

    protected void notifyConfigResult(boolean success) {
        if (callbacks != null) callbacks.k(success);
    }

    protected void notifyCommandResult(boolean success, Hashtable result) {
        if (callbacks != null) callbacks.e0(success, result);
    }

    protected void notifySettingResult(boolean success) {
        if (callbacks != null) callbacks.q(success);
    }

    protected void notifyModeResult(boolean success) {
        if (callbacks != null) callbacks.k0(success);
    }

    protected void notifyNoResponse() {
        if (callbacks != null) callbacks.L0();
    }

    protected void notifyRandomNumber(Hashtable data) {
        if (callbacks != null) callbacks.p0(true, data);
    }

    protected void notifyReset(boolean success) {
        if (callbacks != null) callbacks.T();
    }

    protected void notifyDeviceData(String data) {
        if (callbacks != null) callbacks.A(data);
    }

    protected void notifyNdefRecord(boolean success, Hashtable data) {
        if (callbacks != null) callbacks.K(success, data);
    }

    protected void notifyNfcDetection(NfcDetectionStatus status, Hashtable data) {
        if (callbacks != null) callbacks.E0(status, data);
    }

    protected void notifySessionError(SessionError error, String message) {
        if (callbacks != null) callbacks.G0(error, message);
    }

    protected void notifyKeypadEvent() {
        if (callbacks != null) callbacks.W0();
    }

    protected void notifyScreenEvent() {
        if (callbacks != null) callbacks.I();
    }

    protected void notifyPowerEvent() {
        if (callbacks != null) callbacks.n0();
    }

    protected void notifyIdle() {
        if (callbacks != null) callbacks.J();
    }

    protected void notifyModeSwitch(boolean success, String message) {
        if (callbacks != null) callbacks.c(success, message);
    }

    protected void notifyVasResult(VasResult result, Hashtable data) {
        if (callbacks != null) callbacks.J0(result, data);
    }

    protected void notifyVasEnded() {
        if (callbacks != null) callbacks.y();
    }

    protected void notifyTestResult(TestType type, boolean success) {
        if (callbacks != null) callbacks.k(success);
    }

    protected void notifyTestData(TestType type, String data) {
        if (callbacks != null) callbacks.u(data);
    }

    protected void notifyTestCompleted(TestType type, TestResult result, String data) {
        if (callbacks != null) callbacks.k(result == TestResult.SUCCESS);
    }

    protected void notifyCount(int count) {
        if (callbacks != null) callbacks.q0(count);
    }

    protected void notifyFlagResult(boolean success) {
        if (callbacks != null) callbacks.K0(success);
    }

    public enum ErrorCode {
        COMM_LINK_UNINITIALIZED, DEVICE_BUSY, CRC_ERROR, COMM_ERROR, INVALID_FUNCTION_IN_CURRENT_MODE, INPUT_INVALID, CMD_NOT_SUPPORT, HARDWARE_NOT_SUPPORTED, CASHBACK_NOT_SUPPORTED, UNKNOWN, CMD_NOT_AVAILABLE, BLUETOOTH_PERMISSION_DENIED, BTV4_NOT_SUPPORTED, CHANNEL_BUFFER_FULL, FAIL_TO_START_AUDIO, FAIL_TO_START_BTV2, FAIL_TO_START_BTV4, FAIL_TO_START_SERIAL, FIRMWARE_NOT_SUPPORTED, ILLEGAL_STATE, TIMEOUT, USB_DEVICE_NOT_FOUND, USB_DEVICE_PERMISSION_DENIED, USB_NOT_SUPPORTED, VOLUME_WARNING_NOT_ACCEPTED, WAITING_FOR_DEVICE
    }

    public enum ActiveFunction {
        AUDIO, NONE, USB
    }

    public enum Model {
        WisePOS2
    }

    public enum BatteryStatus {
        LOW, CRITICALLY_LOW
    }

    public enum DisplayText {
        AMOUNT, AMOUNT_OK_OR_NOT, APPROVED, CALL_YOUR_BANK, CANCEL_OR_ENTER, CARD_ERROR, DECLINED, ENTER_PIN, INCORRECT_PIN, INSERT_CARD, NOT_ACCEPTED, PIN_OK, PLEASE_WAIT, PROCESSING_ERROR, REMOVE_CARD, INSERT_SWIPE_OR_TRY_ANOTHER_CARD, USE_MAG_STRIPE, TRY_AGAIN, REFER_TO_YOUR_PAYMENT_DEVICE, TRANSACTION_TERMINATED, TRY_ANOTHER_INTERFACE, ONLINE_REQUIRED, PROCESSING, WELCOME, MULTIPLE_CARDS_DETECTED, CAPK_LOADING_FAILED, LAST_PIN_TRY, INSERT_OR_TAP_CARD, SELECT_ACCOUNT, APPROVED_PLEASE_SIGN, TAP_CARD_AGAIN, AUTHORISING, INSERT_OR_SWIPE_CARD, TIMEOUT, APPLICATION_EXPIRED, FINAL_CONFIRM, SHOW_THANK_YOU, PIN_TRY_LIMIT_EXCEEDED, NOT_ICC_CARD, CARD_INSERTED, CARD_REMOVED, ENTER_AMOUNT, PRESENT_ONLY_ONE_CARD, USE_CHIP_READER
    }

    public enum CardReadState {
        NOT_READY, IDLE, READY_TO_READ, PROCESSING, CARD_READ_SUCCESS, PROCESSING_ERROR_OR_CARD_NOT_REMOVED
    }

    public enum IndicatorState {
        SUCCESS, ALERT
    }

    public enum CheckOption {
        SWIPE, INSERT, SWIPE_OR_INSERT, TAP, SWIPE_OR_TAP, INSERT_OR_TAP, SWIPE_OR_INSERT_OR_TAP, MANUAL_PAN_ENTRY
    }

    public enum PinEntryResult {
        ENTERED, CANCEL, TIMEOUT, KEY_ERROR, BYPASS, WRONG_PIN_LENGTH, INCORRECT_PIN
    }

    public enum CardStatusType {
        NO_CARD, INSERTED_CARD, MCR, TAP_CARD_DETECTED, MANUAL_PAN_ENTRY, KEY_ERROR, MAG_HEAD_FAIL, BAD_SWIPE, NOT_ICC, USE_ICC_CARD
    }

    public enum InputSource {
        PHONE, KEYPAD
    }

    public enum TransactionOutcome {
        APPROVED, TERMINATED, DECLINED, CANCELED_OR_TIMEOUT, CAPK_FAIL, NOT_ICC, CARD_BLOCKED, DEVICE_ERROR, CARD_NOT_SUPPORTED, MISSING_MANDATORY_DATA, NO_EMV_APPS, INVALID_ICC_DATA, CONDITION_NOT_SATISFIED, APPLICATION_BLOCKED, NOT_ACCEPTED, ICC_CARD_REMOVED, CANCELED, TIMEOUT, SELECT_APP_FAIL
    }

    public enum Symbol {
        A, B, C, D, E, F, G, H, I, J, K, L, M, N, O, P, Q, R, S, T, U, V, W, X, Y, Z, RUPEE, YEN, POUND, EURO, WON, DIRHAM, RIYAL, RIYAL_2, DOLLAR, SPACE, SLASH_AND_DOT, DOT, YUAN, NEW_SHEKEL
    }

    public enum TagStatus {
        SUCCESS, TAG_NOT_FOUND, INVALID_LENGTH, BOOTLOADER_NOT_SUPPORTED, TAG_NOT_ALLOWED_TO_ACCESS, USER_DEFINED_DATA_NOT_ENALBLED, INVALID_TLV_FORMAT, TAG_NOT_WRITTEN_CORRECTLY, INVALID_VALUE
    }

    public enum ConnectionType {
        WIFI, AID, GPRS
    }

    public enum SelectionResult {
        SUCCESS, TIMEOUT, CANCEL, INVALID_SELECTION
    }

    public enum PinEntryOutcome {
        CANCEL, ENTERED, TIMEOUT, WRONG_LENGTH, BYPASS
    }

    public enum PrinterResult {
        SUCCESS, NO_PAPER_OR_COVER_OPENED, WRONG_PRINTER_COMMAND, OVERHEAT, PRINTER_ERROR
    }

    public enum NfcDetectionStatus {
        WAITING_FOR_CARD, CARD_DETECTED, WAITING_CARD_REMOVAL, CARD_REMOVED, TIMEOUT, CARD_NOT_SUPPORTED, MULTIPLE_CARD_DETECTED
    }

    public enum SessionError {
        SessionError_InvalidVendorToken, SessionError_FirmwareNotSupported
    }

    public enum VasResult {
        SUCCESS, VAS_DATA_NOT_FOUND, VAS_DATA_NOT_ACTIVATED, USER_INTERVENTION_REQUIRED, INCORRECT_COMMAND_DATA, NON_VAS_CARD_DETECTED
    }

    public enum TestType {
        TEST_UID, TEST_BUZZER, TEST_KEYPAD, TEST_LCD, TEST_ICC, TEST_MAGHEAD, TEST_LED, TEST_EXTFLASH, TEST_NFC, TEST_BLUETOOTH, TEST_TAMPER, TEST_SAMCARD, TEST_GPIO, TEST_NFC_CARRIER
    }

    public enum TestResult {
        SUCCESS, FAIL, CANCEL, TIMEOUT, NOT_DEFINE, INVESTIGATE
    }

    public enum TransactionType {
        CASHBACK, GOODS, INQUIRY, PAYMENT, REFUND, REVERSAL, SERVICES, TRANSFER, VOID
    }

    public enum StartMode {
        START, START_WITH_FORCE_ONLINE
    }

    public enum EmvOption {
        START, START_WITH_FORCE_ONLINE
    }

    public enum EncryptionMethod {
        TDES_ECB, TDES_CBC, AES_ECB, AES_CBC, MAC_ANSI_X9_9, MAC_ANSI_X9_19, MAC_METHOD_1, MAC_METHOD_2
    }

    public enum EncryptionKeySource {
        BY_DEVICE_16_BYTES_RANDOM_NUMBER, BY_DEVICE_8_BYTES_RANDOM_NUMBER, BOTH, BY_SERVER_16_BYTES_WORKING_KEY, BY_SERVER_8_BYTES_WORKING_KEY, STORED_IN_DEVICE_16_BYTES_KEY
    }

    public enum EncryptionPaddingMethod {
        ZERO_PADDING, PKCS7
    }

    public enum EncryptionKeyUsage {
        TEK, TAK, TPK
    }
    /**
     * Callbacks of the controller (names as the adapters implementing it wrote them).
     */
    public interface BBDeviceControllerListener {
        void A(String s);
        void A0(IndicatorState type);
        void B();
        void B0(CheckOption checkOption);
        void C();
        void C0(boolean b);
        void D();
        void D0();
        void E(boolean b, Hashtable hashtable);
        void E0(NfcDetectionStatus apduType, Hashtable atrData);
        void F();
        void F0();
        void G();
        void G0(SessionError dataField, String s);
        void H(boolean b, String s);
        void H0(TagStatus keyType);
        void I();
        void I0(boolean b, Hashtable hashtable);
        void J();
        void J0(VasResult type, Hashtable hashtable);
        void K(boolean b, Hashtable data);
        void K0(boolean b);
        void L();
        void L0();
        void M(String[] tlv);
        void M0(SelectionResult type, int i);
        void N();
        void N0();
        void O(boolean b, Hashtable data);
        void O0(CardStatusType cardDetection, Hashtable decodeData);
        void P(boolean b);
        void P0(TagStatus keyType, String s);
        void Q(Hashtable hashtable);
        void Q0(PinEntryOutcome type, String s);
        void R();
        void R0(TransactionOutcome transactionOutcome);
        void S(String[] tlv);
        void S0(InputSource status);
        void T();
        void T0(RecordList.Record capkEntry);
        void U(boolean b, Hashtable data);
        void U0(ErrorCode errorCode, String s);
        void V(boolean b);
        void V0(CardStatusType cardDetection, String s);
        void W();
        void W0();
        void X(boolean b, Hashtable hashtable);
        void X0();
        void Y(boolean b);
        void Y0(DisplayText param);
        void Z();
        void a(boolean b);
        void a0(PrinterResult type);
        void b(Hashtable hashtable);
        void b0();
        void c();
        void c0(boolean b, Hashtable hashtable);
        void d();
        void d0(boolean b, Hashtable hashtable);
        void e();
        void e0(boolean b, Hashtable hashtable);
        void f(String s);
        void f0(boolean b);
        void g(boolean b, String amount);
        void g0();
        void h(String s);
        void h0();
        void i(boolean b, Hashtable hashtable);
        void i0();
        void j(List apps);
        void j0(boolean b, Hashtable hashtable);
        void k(boolean b);
        void k0(boolean b);
        void l(Hashtable hashtable);
        void l0(int i, boolean b);
        void m(boolean b, String s);
        void m0();
        void n();
        void n0();
        void o(String s);
        void o0();
        void p(Hashtable hashtable);
        void p0(boolean b, Hashtable hashtable);
        void q(boolean b);
        void q0(int i);
        void r();
        void r0(boolean b);
        void s(Hashtable deviceInfoData);
        void s0(Hashtable hashtable);
        void t(String s);
        void t0();
        void u(String emvReport);
        void u0(List list);
        void v(PinEntryResult type, Hashtable hashtable);
        void v0(CardReadState type);
        void w();
        void w0(BatteryStatus batteryLevel);
        void x(Hashtable hashtable);
        void x0(boolean b);
        void y();
        void y0();
        void z(String pinData);
        void z0();
        void c(boolean b, String s);
        void f();
        void l();
        void m();
        void v();    }
}
