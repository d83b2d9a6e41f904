package com.bbpos.bbdevice001;

import delegate.DeviceDelegate;

import java.util.Hashtable;
import java.util.List;

/**
 * Builds tagged hex payloads for device commands and sends them over a shared link. Almost all
 * state is static, so every instance drives the same link and the same current command.
 */
final class CommandQueue {
    private static String[] commandTexts;
    private static Object pendingData;
    private static Object cachedResult;
    private static DeviceController device;
    private static CommLink link;
    protected static int sendCount;
    private static ApduCommand command;
    private static ApduCommand lastCommand;
    private static int sequence;
    private static String[] fieldNames;
    protected static String lastResponseCode = "";
    protected static String errorText = "";
    private static String lastKey = "";
    private static String lastDisplay = "";
    protected static boolean isWaiting = false;
    protected static boolean processing = false;
    private static boolean connected = false;
    private static boolean awaitingAck = false;
    private static String currentKey = "";
    private static boolean deferAmount = false;
    protected List applicationList = null;

    /**
     * Sends a command with no payload.
     */
    private void sendCommand(byte[] command, byte tag) {
        sendPacket(command, tag, null);
    }

    /**
     * Sends straight away, with none of the link, readiness or audio checks the public commands
     * make.
     */
    private static void sendPacket(byte[] tagBytes, byte tag, byte[] data) {
        final ApduCommand packet = new ApduCommand(tagBytes, (byte) 0, (byte) tag, data);
        CommandQueue.link.send(packet);
    }

    /**
     * Reports NONE while no link has been set.
     */
    protected static DeviceController.ActiveFunction getCommLinkMode() {
        if (CommandQueue.link != null) {
            return CommandQueue.link.getMode();
        }
        return DeviceController.ActiveFunction.NONE;
    }

    /**
     * Runs on a new thread so the caller is not blocked. All outcomes, errors included, arrive
     * through device callbacks.
     */
    protected final void sendEncryptedCommand(final Hashtable commandData) {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                if (CommandQueue.link == null) {
                    CommandQueue.device.onError(DeviceController.ErrorCode.COMM_LINK_UNINITIALIZED, "");
                    return;
                }
                if (!CommandQueue.device.isReady()) {
                    CommandQueue.device.notifyNotReady();
                    return;
                }
                // In audio mode without a delegate, audio is started on demand. If it still has
                // not started, the call ends silently with no error callback.
                if (CommandQueue.link.getMode() == DeviceController.ActiveFunction.AUDIO && !CommandQueue.link.audioStarted && DeviceController.delegate == null) {
                    CommandQueue.link.startAudio();
                    if (!CommandQueue.link.audioStarted && DeviceController.delegate == null) {
                        return;
                    }
                }
                // When a delegate is set it handles the whole request, and none of the TLV
                // building below runs.
                if (DeviceController.delegate != null) {
                    try {
                        // The delegate path needs the "data" key. A missing key or a non-String
                        // value is reported as INPUT_INVALID.
                        if (commandData.containsKey("data")) {
                            DeviceController.delegate.encryptData((String) commandData.get("data"));
                        } else {
                            CommandQueue.device.onError(DeviceController.ErrorCode.INPUT_INVALID, "");
                        }
                    } catch (Exception ex) {
                        CommandQueue.device.onError(DeviceController.ErrorCode.INPUT_INVALID, "");
                    }
                    return;
                }
                // The link mode code under DF39 is always the first tag. Optional fields follow in
                // this fixed order, each present only when its key is non-null.
                String tlvData = "" + HexUtil.encodeTlv(CommLink.modeCodes.get(CommandQueue.link.getMode()), "DF39");
                final Object data = commandData.get("data");
                if (data != null) {
                    final String tlv = HexUtil.encodeTlv(data, "DF1E");
                    // If any field fails to encode, the whole command is abandoned with
                    // INPUT_INVALID and nothing is sent.
                    if (tlv == null) {
                        CommandQueue.device.onError(DeviceController.ErrorCode.INPUT_INVALID, "");
                        return;
                    }
                    tlvData = new StringBuilder(String.valueOf(tlvData)).append(tlv).toString();
                }
                final Object randomNumber = commandData.get("randomNumber");
                if (randomNumber != null) {
                    final String tlv = HexUtil.encodeTlv(randomNumber, "CA");
                    if (tlv == null) {
                        CommandQueue.device.onError(DeviceController.ErrorCode.INPUT_INVALID, "");
                        return;
                    }
                    tlvData = new StringBuilder(String.valueOf(tlvData)).append(tlv).toString();
                }
                final Object encryptionMethod = commandData.get("encryptionMethod");
                final Object keySource = commandData.get("encryptionKeySource");
                final Object paddingMethod = commandData.get("encryptionPaddingMethod");
                final Object macLength = commandData.get("macLength");
                // Any one of the four encryption settings is enough to emit a combined parameter
                // block. Absent ones are passed as null.
                if (encryptionMethod != null || keySource != null || paddingMethod != null || macLength != null) {
                    final String tlv = HexUtil.encodeEncryptionParameters(encryptionMethod, keySource, paddingMethod, macLength);
                    if (tlv == null) {
                        CommandQueue.device.onError(DeviceController.ErrorCode.INPUT_INVALID, "");
                        return;
                    }
                    tlvData = new StringBuilder(String.valueOf(tlvData)).append(tlv).toString();
                }
                final Object workingKey = commandData.get("encWorkingKey");
                final Object workingKeyKcv = commandData.get("kcvOfWorkingKey");
                // The key check value is sent only together with a working key. A check value on
                // its own is ignored.
                if (workingKey != null) {
                    final String tlv = HexUtil.encodeWorkingKey(workingKey, workingKeyKcv);
                    if (tlv == null) {
                        CommandQueue.device.onError(DeviceController.ErrorCode.INPUT_INVALID, "");
                        return;
                    }
                    tlvData = new StringBuilder(String.valueOf(tlvData)).append(tlv).toString();
                }
                final Object keyUsage = commandData.get("keyUsage");
                if (keyUsage != null) {
                    final String tlv = HexUtil.encodeTlv(keyUsage, "DF5A");
                    if (tlv == null) {
                        CommandQueue.device.onError(DeviceController.ErrorCode.INPUT_INVALID, "");
                        return;
                    }
                    tlvData = new StringBuilder(String.valueOf(tlvData)).append(tlv).toString();
                }
                final Object initialVector = commandData.get("initialVector");
                if (initialVector != null) {
                    final String tlv = HexUtil.encodeTlv(initialVector, "DF1D");
                    if (tlv == null) {
                        CommandQueue.device.onError(DeviceController.ErrorCode.INPUT_INVALID, "");
                        return;
                    }
                    tlvData = new StringBuilder(String.valueOf(tlvData)).append(tlv).toString();
                }
                // Shared state is cleared before the new command is stored in the static command
                // field and sent. Every command path here keeps this order.
                CommandQueue.clearState(0);
                CommandQueue.command = new ApduCommand(CommandBytes.ENCRYPT_DATA, (byte) 0, (byte) 0, HexUtil.hexToBytes(tlvData));
                CommandQueue.link.send(CommandQueue.command);
            }
        }).start();
    }

    /**
     * Sends caller-supplied hex wrapped in a DF3B tag. Errors are reported through callbacks from
     * a background thread.
     */
    protected final void sendHexData(final String data) {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                if (CommandQueue.link == null) {
                    CommandQueue.device.onError(DeviceController.ErrorCode.COMM_LINK_UNINITIALIZED, "");
                    return;
                }
                if (!CommandQueue.device.isReady()) {
                    CommandQueue.device.notifyNotReady();
                    return;
                }
                // Same on-demand audio start as in the other commands. A failed start ends the
                // call without reporting anything.
                if (CommandQueue.link.getMode() == DeviceController.ActiveFunction.AUDIO && !CommandQueue.link.audioStarted && DeviceController.delegate == null) {
                    CommandQueue.link.startAudio();
                    if (!CommandQueue.link.audioStarted && DeviceController.delegate == null) {
                        return;
                    }
                }
                if (DeviceController.delegate != null) {
                    DeviceController.delegate.sendHexData(data);
                    return;
                }
                // Null is treated the same as an empty payload, not as an error.
                String s = data;
                if (s == null) {
                    s = "";
                }
                // An empty string, like a null one, is still sent as a DF3B tag with length 0. For
                // "A1B2" the length is 4 / 2 = 2 bytes.
                if (s.equals("") || HexUtil.isHexString(s)) {
                    final String tlvData = "DF3B" + HexUtil.encodeLength(s.length() / 2) + s;
                    CommandQueue.clearState(0);
                    CommandQueue.command = new ApduCommand(CommandBytes.SEND_DATA, (byte) 0, (byte) 0, HexUtil.hexToBytes(tlvData));
                    CommandQueue.link.send(CommandQueue.command);
                    return;
                }
                CommandQueue.device.onError(DeviceController.ErrorCode.INPUT_INVALID, "Invalid HEX string");
            }
        }).start();
    }

    /**
     * Each two-digit field is sent as one byte under DF04.
     */
    protected final void setTerminalTime(final String data) {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                if (CommandQueue.link == null) {
                    CommandQueue.device.onError(DeviceController.ErrorCode.COMM_LINK_UNINITIALIZED, "");
                    return;
                }
                if (!CommandQueue.device.isReady()) {
                    CommandQueue.device.notifyNotReady();
                    return;
                }
                if (CommandQueue.link.getMode() == DeviceController.ActiveFunction.AUDIO && !CommandQueue.link.audioStarted && DeviceController.delegate == null) {
                    CommandQueue.link.startAudio();
                    if (!CommandQueue.link.audioStarted && DeviceController.delegate == null) {
                        return;
                    }
                }
                if (DeviceController.delegate != null) {
                    DeviceController.delegate.setTerminalTime(data);
                    return;
                }
                // Exactly 12 characters are required, giving six two-character fields.
                if (data.length() != 12) {
                    CommandQueue.device.onError(DeviceController.ErrorCode.INPUT_INVALID, "");
                    return;
                }
                byte[] timeBytes;
                try {
                    timeBytes = new byte[data.length() / 2];
                    int i = 0;
                    while (i < data.length() - 1) {
                        // The input is read as six two-digit decimal fields, each stored as one
                        // byte. For example, "123456789012" becomes bytes 12, 34, 56, 78, 90, 12.
                        // Any non-digit pair makes parseInt throw, which is reported as
                        // INPUT_INVALID.
                        timeBytes[i / 2] = (byte) Integer.parseInt(data.substring(i, i + 2));
                        i += 2;
                    }
                } catch (Exception ex) {
                    CommandQueue.device.onError(DeviceController.ErrorCode.INPUT_INVALID, "");
                    return;
                }
                final String hexString = HexUtil.toHexString(timeBytes);
                // Six bytes become 12 hex characters, so the length passed to encodeLength is 6.
                final String tlvData = "DF04" + HexUtil.encodeLength(hexString.length() / 2) + hexString;
                CommandQueue.clearState(0);
                CommandQueue.command = new ApduCommand(CommandBytes.SET_TERMINAL_TIME, (byte) 0, (byte) 0, HexUtil.hexToBytes(tlvData));
                CommandQueue.link.send(CommandQueue.command);
            }
        }).start();
    }

    /**
     * Requests the fixed tag list in DEVICE_INFO_TAGS, wrapped in DF59. The length is the byte
     * count, half the hex length.
     */
    protected final void readDeviceInfo() {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                if (CommandQueue.link == null) {
                    CommandQueue.device.onError(DeviceController.ErrorCode.COMM_LINK_UNINITIALIZED, "");
                    return;
                }
                if (!CommandQueue.device.isReady()) {
                    CommandQueue.device.notifyNotReady();
                    return;
                }
                if (CommandQueue.link.getMode() == DeviceController.ActiveFunction.AUDIO && !CommandQueue.link.audioStarted && DeviceController.delegate == null) {
                    CommandQueue.link.startAudio();
                    if (!CommandQueue.link.audioStarted && DeviceController.delegate == null) {
                        return;
                    }
                }
                if (DeviceController.delegate != null) {
                    DeviceController.delegate.readDeviceInfo();
                    return;
                }
                final String hexString = HexUtil.toHexString(CommandBytes.DEVICE_INFO_TAGS);
                final String tlvData = "DF59" + HexUtil.encodeLength(hexString.length() / 2) + hexString;
                CommandQueue.clearState(0);
                CommandQueue.command = new ApduCommand(CommandBytes.READ_DEVICE_INFO, (byte) 0, (byte) 0, HexUtil.hexToBytes(tlvData));
                CommandQueue.link.send(CommandQueue.command);
            }
        }).start();
    }

    /**
     * Unlike the other commands, validation and encoding run on the caller's thread, so input
     * errors are both reported through onError and returned as false. A delegate is not consulted
     * here.
     */
    protected final boolean setTransactionAmount(final Hashtable ht) {
        if (CommandQueue.link == null) {
            CommandQueue.device.onError(DeviceController.ErrorCode.COMM_LINK_UNINITIALIZED, "");
            return false;
        }
        if (!CommandQueue.device.isReady()) {
            CommandQueue.device.notifyNotReady();
            return false;
        }
        // Amount, cashback, currency code and type are encoded together. At least one of amount
        // and cashbackAmount must be present.
        String tlvData;
        try {
            final Object amount = ht.get("amount");
            final Object cashbackAmount = ht.get("cashbackAmount");
            if (amount == null && cashbackAmount == null) {
                CommandQueue.device.onError(DeviceController.ErrorCode.INPUT_INVALID, "");
                return false;
            }
            final Object currencyCode = ht.get("currencyCode");
            final Object transactionType = ht.get("transactionType");
            // Single-element array used as an out-parameter of encodeAmount. A null result with
            // the flag set to 1 is reported as cashback not supported. Any other null result is
            // invalid input, so the flag must be tested before the plain null check.
            final int[] resultFlags = {0};
            final String amountTlv = HexUtil.encodeAmount(amount, cashbackAmount, currencyCode, transactionType, resultFlags);
            if (amountTlv == null && resultFlags[0] == 1) {
                CommandQueue.device.onError(DeviceController.ErrorCode.CASHBACK_NOT_SUPPORTED, "Cashback not supported");
                return false;
            }
            if (amountTlv == null) {
                CommandQueue.device.onError(DeviceController.ErrorCode.INPUT_INVALID, "");
                return false;
            }
            tlvData = "" + amountTlv;
            final Object currencyCharacters = ht.get("currencyCharacters");
            if (currencyCharacters != null) {
                final String tlv = HexUtil.encodeTlv(currencyCharacters, "DF32");
                if (tlv == null) {
                    CommandQueue.device.onError(DeviceController.ErrorCode.INPUT_INVALID, "");
                    return false;
                }
                tlvData = new StringBuilder(String.valueOf(tlvData)).append(tlv).toString();
            }
        } catch (Exception ex) {
            CommandQueue.device.onError(DeviceController.ErrorCode.INPUT_INVALID, "");
            return false;
        }
        // The amount goes to the device at once unless the link is in audio mode and deferAmount
        // is false. In that one case it is only stored. True is returned in both cases and means
        // the input was accepted, not that the device answered.
        if (deferAmount || CommandQueue.link.getMode() != DeviceController.ActiveFunction.AUDIO) {
            final String amountData = tlvData;
            new Thread(new Runnable() {
                @Override
                public final void run() {
                    if (CommandQueue.link == null) {
                        CommandQueue.device.onError(DeviceController.ErrorCode.COMM_LINK_UNINITIALIZED, "");
                    }
                    if (!CommandQueue.device.isReady()) {
                        CommandQueue.device.notifyNotReady();
                    }
                    CommandQueue.clearState(0);
                    CommandQueue.command = new ApduCommand(CommandBytes.SET_AMOUNT, (byte) 0, (byte) 0, HexUtil.hexToBytes(amountData));
                    // The waiting flag is cleared just before the amount command is sent.
                    CommandQueue.setAwaiting(false);
                    CommandQueue.link.send(CommandQueue.command);
                }
            }).start();
            return true;
        }
        // Kept and appended to the next EMV start command
        CommandQueue.currentKey = tlvData;
        return true;
    }

    /**
     * Builds the EMV start payload from the table on a background thread. Through a delegate, the
     * table's enum values are translated and handed over instead.
     */
    protected final void startEmvTransaction(final Hashtable ht) {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                if (CommandQueue.link == null) {
                    CommandQueue.device.onError(DeviceController.ErrorCode.COMM_LINK_UNINITIALIZED, "");
                    return;
                }
                if (!CommandQueue.device.isReady()) {
                    CommandQueue.device.notifyNotReady();
                    return;
                }
                if (CommandQueue.link.getMode() == DeviceController.ActiveFunction.AUDIO && !CommandQueue.link.audioStarted && DeviceController.delegate == null) {
                    CommandQueue.link.startAudio();
                    if (!CommandQueue.link.audioStarted && DeviceController.delegate == null) {
                        return;
                    }
                }
                if (DeviceController.delegate != null) {
                    try {
                        final DeviceController.EmvOption emvOption = (DeviceController.EmvOption) ht.get("emvOption");
                        if (emvOption != null) {
                            final Hashtable hashtable = ht;
                            final String s = "emvOption";
                            DeviceDelegate.StartMode start = null;
                            // The delegate gets its own enum types in place of the caller's,
                            // written back into the caller's table. An option with no case here
                            // leaves start null, and Hashtable rejects null values, so put throws
                            // and the catch reports INPUT_INVALID.
                            switch (EnumMappings.startModeIndexes()[emvOption.ordinal()]) {
                                case 1: {
                                    start = DeviceDelegate.StartMode.START;
                                    break;
                                }
                                case 2: {
                                    start = DeviceDelegate.StartMode.START_WITH_FORCE_ONLINE;
                                    break;
                                }
                            }
                            // This mutates the table the caller passed in, so the caller sees
                            // delegate enums in it afterwards.
                            hashtable.put(s, start);
                        }
                        // The card check option is converted through EnumMappings and written back
                        // into the caller's table.
                        final DeviceController.CheckOption checkOption = (DeviceController.CheckOption) ht.get("checkCardMode");
                        if (checkOption != null) {
                            ht.put("checkCardMode", EnumMappings.toSwipeMode(checkOption));
                        }
                        final DeviceController.TransactionType transactionType = (DeviceController.TransactionType) ht.get("transactionType");
                        if (transactionType != null) {
                            final Hashtable ht2 = ht;
                            final String s2 = "transactionType";
                            DeviceDelegate.TransactionType transactionType2 = null;
                            // Seven transaction types are mapped. Any other index leaves
                            // transactionType2 null, and the put below then throws into the
                            // INPUT_INVALID catch.
                            switch (EnumMappings.transactionTypeIndexes()[transactionType.ordinal()]) {
                                case 1: {
                                    transactionType2 = DeviceDelegate.TransactionType.GOODS;
                                    break;
                                }
                                case 2: {
                                    transactionType2 = DeviceDelegate.TransactionType.SERVICES;
                                    break;
                                }
                                case 3: {
                                    transactionType2 = DeviceDelegate.TransactionType.CASHBACK;
                                    break;
                                }
                                case 4: {
                                    transactionType2 = DeviceDelegate.TransactionType.INQUIRY;
                                    break;
                                }
                                case 5: {
                                    transactionType2 = DeviceDelegate.TransactionType.TRANSFER;
                                    break;
                                }
                                case 6: {
                                    transactionType2 = DeviceDelegate.TransactionType.PAYMENT;
                                    break;
                                }
                                case 7: {
                                    transactionType2 = DeviceDelegate.TransactionType.REFUND;
                                    break;
                                }
                            }
                            ht2.put(s2, transactionType2);
                        }
                        DeviceController.delegate.startEmvTransaction(ht);
                    } catch (Exception ex) {
                        CommandQueue.device.onError(DeviceController.ErrorCode.INPUT_INVALID, "");
                    }
                    return;
                }
                // As in sendEncryptedCommand, the mode code under DF39 leads, and each optional
                // field either encodes or aborts the whole start with INPUT_INVALID.
                String tlvData = "" + HexUtil.encodeTlv(CommLink.modeCodes.get(CommandQueue.link.getMode()), "DF39");
                try {
                    final Object emvOptionValue = ht.get("emvOption");
                    if (emvOptionValue != null) {
                        final String tlv = HexUtil.encodeTlv(emvOptionValue, "DF20");
                        if (tlv == null) {
                            CommandQueue.device.onError(DeviceController.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        tlvData = new StringBuilder(String.valueOf(tlvData)).append(tlv).toString();
                    }
                    final Object orderId = ht.get("orderID");
                    if (orderId != null) {
                        final String tlv = HexUtil.encodeTlv(orderId, "DF21");
                        if (tlv == null) {
                            CommandQueue.device.onError(DeviceController.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        tlvData = new StringBuilder(String.valueOf(tlvData)).append(tlv).toString();
                    }
                    final Object randomNumber = ht.get("randomNumber");
                    if (randomNumber != null) {
                        final String tlv = HexUtil.encodeTlv(randomNumber, "CA");
                        if (tlv == null) {
                            CommandQueue.device.onError(DeviceController.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        tlvData = new StringBuilder(String.valueOf(tlvData)).append(tlv).toString();
                    }
                    final Object epbRandomNumber = ht.get("epbRandomNumber");
                    if (epbRandomNumber != null) {
                        final String tlv = HexUtil.encodeTlv(epbRandomNumber, "DF8321");
                        if (tlv == null) {
                            CommandQueue.device.onError(DeviceController.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        tlvData = new StringBuilder(String.valueOf(tlvData)).append(tlv).toString();
                    }
                    final Object checkCardMode = ht.get("checkCardMode");
                    if (checkCardMode != null) {
                        final String tlv = HexUtil.encodeTlv(checkCardMode, "DF0E");
                        if (tlv == null) {
                            CommandQueue.device.onError(DeviceController.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        tlvData = new StringBuilder(String.valueOf(tlvData)).append(tlv).toString();
                    }
                    final Object checkCardTimeout = ht.get("checkCardTimeout");
                    if (checkCardTimeout != null) {
                        final String tlv = HexUtil.encodeTlv(checkCardTimeout, "DF60");
                        if (tlv == null) {
                            CommandQueue.device.onError(DeviceController.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        tlvData = new StringBuilder(String.valueOf(tlvData)).append(tlv).toString();
                    }
                    final Object pinEntryTimeout = ht.get("pinEntryTimeout");
                    if (pinEntryTimeout != null) {
                        final String tlv = HexUtil.encodeTlv(pinEntryTimeout, "DF61");
                        if (tlv == null) {
                            CommandQueue.device.onError(DeviceController.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        tlvData = new StringBuilder(String.valueOf(tlvData)).append(tlv).toString();
                    }
                    final Object selectApplicationTimeout = ht.get("selectApplicationTimeout");
                    if (selectApplicationTimeout != null) {
                        final String tlv = HexUtil.encodeTlv(selectApplicationTimeout, "DF64");
                        if (tlv == null) {
                            CommandQueue.device.onError(DeviceController.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        tlvData = new StringBuilder(String.valueOf(tlvData)).append(tlv).toString();
                    }
                    final Object setAmountTimeout = ht.get("setAmountTimeout");
                    if (setAmountTimeout != null) {
                        final String tlv = HexUtil.encodeTlv(setAmountTimeout, "DF65");
                        if (tlv == null) {
                            CommandQueue.device.onError(DeviceController.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        tlvData = new StringBuilder(String.valueOf(tlvData)).append(tlv).toString();
                    }
                    final Object onlineProcessTimeout = ht.get("onlineProcessTimeout");
                    if (onlineProcessTimeout != null) {
                        final String tlv = HexUtil.encodeTlv(onlineProcessTimeout, "DF67");
                        if (tlv == null) {
                            CommandQueue.device.onError(DeviceController.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        tlvData = new StringBuilder(String.valueOf(tlvData)).append(tlv).toString();
                    }
                    final Object finalConfirmTimeout = ht.get("finalConfirmTimeout");
                    if (finalConfirmTimeout != null) {
                        final String tlv = HexUtil.encodeTlv(finalConfirmTimeout, "DF68");
                        if (tlv == null) {
                            CommandQueue.device.onError(DeviceController.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        tlvData = new StringBuilder(String.valueOf(tlvData)).append(tlv).toString();
                    }
                    final Object amount = ht.get("amount");
                    final Object cashbackAmount = ht.get("cashbackAmount");
                    if (amount != null || cashbackAmount != null) {
                        final Object currencyCode = ht.get("currencyCode");
                        final Object transactionType = ht.get("transactionType");
                        final int[] resultFlags = {0};
                        final String amountTlv = HexUtil.encodeAmount(amount, cashbackAmount, currencyCode, transactionType, resultFlags);
                        // The same out-parameter rule as in setTransactionAmount: the flag check
                        // has to come before the plain null check, or cashback refusals would be
                        // reported as invalid input.
                        if (amountTlv == null && resultFlags[0] == 1) {
                            CommandQueue.device.onError(DeviceController.ErrorCode.CASHBACK_NOT_SUPPORTED, "Cashback not supported");
                            return;
                        }
                        if (amountTlv == null) {
                            CommandQueue.device.onError(DeviceController.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        tlvData = new StringBuilder(String.valueOf(tlvData)).append(amountTlv).toString();
                        // An amount given to this call wins over one stored by
                        // setTransactionAmount. The stored value is dropped here so it cannot ride
                        // along on a later start.
                        CommandQueue.currentKey = "";
                    } else if (CommandQueue.currentKey != null && !CommandQueue.currentKey.equals("")) {
                        tlvData = new StringBuilder(String.valueOf(tlvData)).append(CommandQueue.currentKey).toString();
                        CommandQueue.currentKey = "";
                    }
                    final Object terminalTime = ht.get("terminalTime");
                    if (terminalTime != null) {
                        final String tlv = HexUtil.encodeTlv(terminalTime, "DF04");
                        if (tlv == null) {
                            CommandQueue.device.onError(DeviceController.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        tlvData = new StringBuilder(String.valueOf(tlvData)).append(tlv).toString();
                    }
                    final Object currencyCharacters = ht.get("currencyCharacters");
                    if (currencyCharacters != null) {
                        final String tlv = HexUtil.encodeTlv(currencyCharacters, "DF32");
                        if (tlv == null) {
                            CommandQueue.device.onError(DeviceController.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        tlvData = new StringBuilder(String.valueOf(tlvData)).append(tlv).toString();
                    }
                    final Object enableDisplayText = ht.get("enableDisplayText");
                    if (enableDisplayText != null) {
                        final String tlv = HexUtil.encodeTlv(enableDisplayText, "DF22");
                        if (tlv == null) {
                            CommandQueue.device.onError(DeviceController.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        tlvData = new StringBuilder(String.valueOf(tlvData)).append(tlv).toString();
                    }
                    final Object encOnlineMessageTags = ht.get("encOnlineMessageTags");
                    if (encOnlineMessageTags != null) {
                        final String tlv = HexUtil.encodeTlv(encOnlineMessageTags, "DFDF02");
                        if (tlv == null) {
                            CommandQueue.device.onError(DeviceController.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        tlvData = new StringBuilder(String.valueOf(tlvData)).append(tlv).toString();
                    }
                    final Object encBatchDataTags = ht.get("encBatchDataTags");
                    if (encBatchDataTags != null) {
                        final String tlv = HexUtil.encodeTlv(encBatchDataTags, "DFDF45");
                        if (tlv == null) {
                            CommandQueue.device.onError(DeviceController.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        tlvData = new StringBuilder(String.valueOf(tlvData)).append(tlv).toString();
                    }
                    final Object encReversalDataTags = ht.get("encReversalDataTags");
                    if (encReversalDataTags != null) {
                        final String tlv = HexUtil.encodeTlv(encReversalDataTags, "DFDF46");
                        if (tlv == null) {
                            CommandQueue.device.onError(DeviceController.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        tlvData = new StringBuilder(String.valueOf(tlvData)).append(tlv).toString();
                    }
                    final Object encPinKey = ht.get("encPinKey");
                    if (encPinKey != null) {
                        final String tlv = HexUtil.encodeTlv(encPinKey, "DF8254");
                        if (tlv == null) {
                            CommandQueue.device.onError(DeviceController.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        tlvData = new StringBuilder(String.valueOf(tlvData)).append(tlv).toString();
                    }
                    final Object encDataKey = ht.get("encDataKey");
                    if (encDataKey != null) {
                        final String tlv = HexUtil.encodeTlv(encDataKey, "DF8255");
                        if (tlv == null) {
                            CommandQueue.device.onError(DeviceController.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        tlvData = new StringBuilder(String.valueOf(tlvData)).append(tlv).toString();
                    }
                    final Object encMacKey = ht.get("encMacKey");
                    if (encMacKey != null) {
                        final String tlv = HexUtil.encodeTlv(encMacKey, "DF8256");
                        if (tlv == null) {
                            CommandQueue.device.onError(DeviceController.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        tlvData = new StringBuilder(String.valueOf(tlvData)).append(tlv).toString();
                    }
                    final Object data = ht.get("data");
                    if (data != null) {
                        final String tlv = HexUtil.encodeTlv(data, "DF8314");
                        if (tlv == null) {
                            CommandQueue.device.onError(DeviceController.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        tlvData = new StringBuilder(String.valueOf(tlvData)).append(tlv).toString();
                    }
                    final Object agnosParameter = ht.get("agnosInitTransactionParameter");
                    if (agnosParameter != null) {
                        final String tlv = HexUtil.encodeTlv(agnosParameter, "DF825B");
                        if (tlv == null) {
                            CommandQueue.device.onError(DeviceController.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        tlvData = new StringBuilder(String.valueOf(tlvData)).append(tlv).toString();
                    }
                    final Object disableQuickChip = ht.get("disableQuickChip");
                    if (disableQuickChip != null) {
                        final String tlv = HexUtil.encodeTlv(disableQuickChip, "DF8356");
                        if (tlv == null) {
                            CommandQueue.device.onError(DeviceController.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        tlvData = new StringBuilder(String.valueOf(tlvData)).append(tlv).toString();
                    }
                } catch (Exception ex2) {
                    CommandQueue.device.onError(DeviceController.ErrorCode.INPUT_INVALID, "");
                    return;
                }
                // Before the start command is sent, the acknowledgement flag is cleared, the link
                // is reset and shared state is cleared, in that order.
                CommandQueue.awaitingAck = false;
                CommLink.reset();
                CommandQueue.clearState(0);
                CommandQueue.command = new ApduCommand(CommandBytes.START_EMV, (byte) 0, (byte) 0, HexUtil.hexToBytes(tlvData));
                CommandQueue.link.send(CommandQueue.command);
            }
        }).start();
    }
}
