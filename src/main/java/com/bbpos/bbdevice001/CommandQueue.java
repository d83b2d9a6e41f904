package com.bbpos.bbdevice001;

import java.util.Hashtable;
import java.util.List;

final class CommandQueue {

	protected static String lastResponseCode = "";
	protected static String errorText = "";
	protected static int index = -1;

	private static BBDeviceController device;

	private static Object pendingTag;
	private static Object pendingData;
	protected static boolean flagR = false;

	private static Hashtable emptyResult;

	private static CommLink link;
	private static Object cachedResult;

	private static String[] fieldNames;
	private static String lastKey = "";
	private static String[] tagNames;
	private static String[] commandTexts;
	private static int partIndex;
	private static byte[] payload;
	private static String lastDisplay = "";
	private static int blockIndex;
	protected static int sendCount;
	private static String lastMessage = "";
	private static boolean isWaiting = false;
	protected static boolean busy = false;
	private static boolean isDone = false;

	private static String[] responseValues;

	private static int sequence;
	private static ApduCommand command;
	private static ApduCommand lastCommand;
	private static int[] offsets;

	private static boolean awaitingAck = false;
	private static String currentKey = "";
	protected static boolean deferAmount = false;

	private static boolean connected = false;

	private static final double[] voltageSteps = new double[] { 3.397, 3.442, 3.475, 3.5, 3.518, 3.534, 3.546, 3.555,
			3.565, 3.573, 3.579, 3.584, 3.588, 3.596, 3.601, 3.605, 3.609, 3.613, 3.618, 3.621, 3.626, 3.629, 3.634,
			3.637, 3.641, 3.644, 3.648, 3.651, 3.654, 3.657, 3.661, 3.663, 3.665, 3.669, 3.672, 3.675, 3.678, 3.681,
			3.684, 3.688, 3.692, 3.695, 3.698, 3.702, 3.706, 3.71, 3.714, 3.717, 3.721, 3.726, 3.73, 3.734, 3.738, 3.743,
			3.748, 3.753, 3.758, 3.763, 3.768, 3.773, 3.778, 3.784, 3.787, 3.795, 3.801, 3.806, 3.812, 3.819, 3.823,
			3.83, 3.837, 3.843, 3.85, 3.856, 3.862, 3.869, 3.877, 3.884, 3.889, 3.899, 3.907, 3.914, 3.922, 3.932,
			3.94, 3.948, 3.955, 3.966, 3.975, 3.982, 3.993, 4.002, 4.011, 4.022, 4.033, 4.043, 4.054, 4.066, 4.077,
			4.092, 4.11 };

	protected int state = 0;

	protected List applicationList = null;

	protected static void clearCommand() {
		command = null;
	}

	// Sends the DF2E / DF4F / DF2B TLV record for the current part.
	protected static void sendRecordFields() {
		String record;
		if (link == null) {
			device.reportError(BBDeviceController.ErrorCode.COMM_LINK_UNINITIALIZED, "");
		} else if (!device.isConnected()) {
			device.reportNotConnected();
		} else {

			// fieldNames, responseValues and tagNames are read at the same partIndex, so they must
			// be parallel and at least partIndex + 1 long.
			String fieldName = fieldNames[partIndex];
			String fieldValue = responseValues[partIndex];
			String tlvTag = tagNames[partIndex];

			// Field strings are hex text, two characters per byte, so the length is half the
			// string length: "A1B2" gets length 2.
			record = "DF2E" + HexUtil.lengthHex(fieldName.length() / 2) + fieldName;
			record += "DF4F" + HexUtil.lengthHex(fieldValue.length() / 2) + fieldValue;
			record += "DF2B" + HexUtil.lengthHex(tlvTag.length() / 2) + tlvTag;

			sequence = 0;
			command = new ApduCommand(CommandBytes.WRITE_RECORD, (byte) 0, (byte) 0, HexUtil.toBytes(record));
			link.send(command);
		}
	}

	protected static void dispatchMessage(String str) {
		if (AudioConfig.isBusy) {
			device.reportError(BBDeviceController.ErrorCode.DEVICE_BUSY, "");
		} else {
			// The listener sees the message before AudioConfig handles it; while AudioConfig is
			// busy, neither happens.
			ReaderAdapter.DeviceListener l = BBDeviceController.listener;
			if (l != null) {
				l.onMessage(str);
			}
			AudioConfig.handleMessage(str);
		}
	}

	private static void sendNextPart() {
		String part;

		if (commandTexts == null || (blockIndex >= commandTexts.length)) {
			device.onResult(emptyResult);
		} else {
			if (link == null) {
				device.reportError(BBDeviceController.ErrorCode.COMM_LINK_UNINITIALIZED, "");
			} else if (!device.isConnected()) {
				device.reportNotConnected();
			} else {

				part = commandTexts[blockIndex];

				part = "DF2B" + HexUtil.lengthHex(part.length() / 2) + part;

				// Advancing before the send makes the next call move on to the following part;
				// once all parts are used, or commandTexts is null, emptyResult is delivered
				// instead.
				blockIndex++;

				sequence = 0;
				command = new ApduCommand(CommandBytes.WRITE_RECORD, (byte) 0, (byte) 0, HexUtil.toBytes(part));
				link.send(command);
			}
		}
	}

	protected static void resetConnection() {
		if (link != null) {
			link.reset();
		}
	}

	// Resends the last command up to two times, then reports the failure.
	private static void handleResponse(byte type) {
		if (sequence < 2) {
			// With no stored command, nothing is resent and no error is reported.
			if (command != null) {
				sequence++;
				ApduCommand act = command.copy();
				act.setResponseType(type);
				link.send(act);
			}
		} else {
			// Once two resends are used, types 0 and 0x0f are reported as CRC errors and any other
			// type as a general communication error.
			if (type == 0 || type == 0x0f) {
				device.reportError(BBDeviceController.ErrorCode.CRC_ERROR, "");
			} else {
				device.reportError(BBDeviceController.ErrorCode.COMM_ERROR, "");
			}
		}
	}

	// Sends one 512-byte block of the payload together with the last block index.
	protected static void sendBlock(int index) {
		if (link == null) {
			device.reportError(BBDeviceController.ErrorCode.COMM_LINK_UNINITIALIZED, "");
		} else if (!device.isConnected()) {
			device.reportNotConnected();
		} else {

			// Last block index: 1300 payload bytes give ceil(1300/512) - 1 = 2, and block 2
			// carries the remaining 276 bytes from offset 1024.
			int paketIndex = (int) Math.ceil((double) payload.length / 512.0) - 1;
			String final_packet_block = "DF8223" + HexUtil.lengthHex(HexUtil.toHex(paketIndex, Integer.class).length() / 2) + HexUtil.toHex(paketIndex, Integer.class);
			String block_ = final_packet_block + "DF8222" + HexUtil.lengthHex(HexUtil.toHex(index, Integer.class).length() / 2) + HexUtil.toHex(index, Integer.class);

			int l = payload.length;

			// index must lie in 0..paketIndex; past the end, capacity turns negative and the array
			// allocation throws.
			int start = index * 512;
			int capacity = Math.min(512, l - start);
			byte[] data_contents = new byte[capacity];

			System.arraycopy(payload, start, data_contents, 0, capacity);
			block_ = block_ + "DF1C" + HexUtil.lengthHex(HexUtil.toHex(data_contents, byte[].class).length() / 2) + HexUtil.toHex(data_contents, byte[].class);

			// Resetting sequence gives each new command a fresh allowance of two resends in
			// handleResponse.
			sequence = 0;
			command = new ApduCommand(CommandBytes.WRITE_BLOCK, (byte) 0, (byte) 0, HexUtil.toBytes(block_));
			link.send(command);
		}
	}

	protected static void endSession(BBDeviceController.ActiveFunction expectedFunction) {
		if (link == null) {
		} else if (expectedFunction == link.getActiveFunction()) {
			// The link is closed only when its active function matches the caller's; a null link
			// is left alone without error.
			if (link != null) {
				link.close();
				link = null;
			}
		} else {
			device.reportError(BBDeviceController.ErrorCode.INVALID_FUNCTION_IN_CURRENT_MODE, "");
		}
	}

}
