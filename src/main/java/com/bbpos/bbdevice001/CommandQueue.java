package com.bbpos.bbdevice001;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothSocket;
import com.bbpos.bbdevice.ota.BBDeviceOTAController;
import delegate.DeviceDelegate;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

/**
 * Builds tagged hex payloads for device commands and sends them over a shared link. Almost all
 * state is static, so every instance drives the same link and the same current command.
 */
final class CommandQueue {

	protected static String lastResponseCode = "";
	protected static String errorText = "";
	protected static int index = -1;

	private static BBDeviceController device;

	private static Object pendingTag;
	private static Object pendingData;
	protected static boolean flagR = false;

	private static Hashtable emptyResult;

	protected static CommLink link;
	private static Object cachedResult;

	private static String lastKey = "";
	private static String[] commandTexts;
	private static int partIndex;
	private static byte[] payload;
	private static String lastDisplay = "";
	private static int blockIndex;
	protected static int sendCount;
	private static String lastMessage = "";
	protected static boolean isWaiting = false;
	protected static boolean busy = false;
	private static boolean isDone = false;


	private static int sequence;
	private static ApduCommand command;
	private static ApduCommand lastCommand;
	private static String[] tags;
	private static Hashtable<Object, String> cacheR;
	private static Object lock;
	private static int[] tagOrder;
	private static String[] formats;
	private static String[] orders;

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

	/**
	 * Starts a fresh resend allowance for the next command (see handleError).
	 */
	protected static void setCommandState(int state) {
		sequence = state;
	}

	private static void setAwaiting(boolean awaiting) {
		awaitingAck = awaiting;
	}

	/**
	 * Restarts the tag-table walk at the given part and drops the results of the last one.
	 */
	private static void setTagIndex(int index) {
		partIndex = index;
		emptyResult = new Hashtable();
	}

	private static void setRecordIndex(int index) {
		blockIndex = index;
	}

	private static void setTagTableLoading(boolean loading) {
		isDone = loading;
	}

	/**
	 * Answers under the command in flight with a bare status (0 accepted, 12 invalid data).
	 */
	private void sendResponseStatus(byte status) {
		ApduCommand current = command;
		if (current != null) {
			sendPacket(current.getCommand(), status, null);
		}
	}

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

			// formats, orders and tags are read at the same partIndex, so they must
			// be parallel and at least partIndex + 1 long.
			String fieldName = formats[partIndex];
			String fieldValue = orders[partIndex];
			String tlvTag = tags[partIndex];

			// Field strings are hex text, two characters per byte, so the length is half the
			// string length: "A1B2" gets length 2.
			record = "DF2E" + HexUtil.encodeLength(fieldName.length() / 2) + fieldName;
			record += "DF4F" + HexUtil.encodeLength(fieldValue.length() / 2) + fieldValue;
			record += "DF2B" + HexUtil.encodeLength(tlvTag.length() / 2) + tlvTag;

			sequence = 0;
			command = new ApduCommand(CommandBytes.WRITE_RECORD, (byte) 0, (byte) 0, HexUtil.hexToBytes(record));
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

				part = "DF2B" + HexUtil.encodeLength(part.length() / 2) + part;

				// Advancing before the send makes the next call move on to the following part;
				// once all parts are used, or commandTexts is null, emptyResult is delivered
				// instead.
				blockIndex++;

				sequence = 0;
				command = new ApduCommand(CommandBytes.WRITE_RECORD, (byte) 0, (byte) 0, HexUtil.hexToBytes(part));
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
	private static void handleError(byte type) {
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
			String final_packet_block = "DF8223" + HexUtil.encodeLength(HexUtil.toHex(paketIndex, Integer.class).length() / 2) + HexUtil.toHex(paketIndex, Integer.class);
			String block_ = final_packet_block + "DF8222" + HexUtil.encodeLength(HexUtil.toHex(index, Integer.class).length() / 2) + HexUtil.toHex(index, Integer.class);

			int l = payload.length;

			// index must lie in 0..paketIndex; past the end, capacity turns negative and the array
			// allocation throws.
			int start = index * 512;
			int capacity = Math.min(512, l - start);
			byte[] data_contents = new byte[capacity];

			System.arraycopy(payload, start, data_contents, 0, capacity);
			block_ = block_ + "DF1C" + HexUtil.encodeLength(HexUtil.toHex(data_contents, byte[].class).length() / 2) + HexUtil.toHex(data_contents, byte[].class);

			// Resetting sequence gives each new command a fresh allowance of two resends in
			// handleResponse.
			sequence = 0;
			command = new ApduCommand(CommandBytes.WRITE_BLOCK, (byte) 0, (byte) 0, HexUtil.hexToBytes(block_));
			link.send(command);
		}
	}

	protected static void endSession(BBDeviceController.ActiveFunction expectedFunction) {
		if (link == null) {
		} else if (expectedFunction == link.getMode()) {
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

	
	protected final void sendStatusRequest() {
		new Thread(new Runnable() {
			public final void run() {
				if(link == null) {
					device.reportError(BBDeviceController.ErrorCode.COMM_LINK_UNINITIALIZED, "");
					return;
				}
				if(!device.isReady()) {
					device.notifyNotReady();
					return;
				}
				
				// In audio mode the link is set up on first use. If that fails, the request is
				// dropped without an error callback. With an external controller this step is
				// skipped.
				if(link.getMode() == BBDeviceController.ActiveFunction.AUDIO && !link.audioReady && BBDeviceController.externalController == null) {
					link.initAudio();
					if(!link.audioReady && BBDeviceController.externalController == null) {
						return;
					}
				}
				
				if(BBDeviceController.externalController != null) {
					BBDeviceController.externalController.getDeviceInfo();
				} else {
					String res  = "";
					res += "D3";
					res += "DF12";
					res += "D7";
					res += "D6";
					res += "D8";
					res += "D9";
					res += "DF8239";
					res += "DA";
					res += "DB";
					res += "DF05";
					res += "DF06";
					res += "DF07";
					res += "DF31";
					res += "DF3F";
					res += "DF40";
					res += "D4";
					res += "DF5D";
					res += "DF5E";
					res += "DF25";
					res += "DF10";
					res += "DF0F";
					res += "DF826E";
					res += "DF8328";
					res += "DF8237";
					res += "DF08";
					res += "DF8349";
					res += "DF834A";
					res += "DF834F";
					res += "DF8363";
					res += "DF5F";
					
					// The tag list is wrapped in DF0A. Its length is in bytes, which is half the
					// hex string length: "D3DF12" alone would be 3.
					String tlv = "DF0A" + HexUtil.encodeLength(res.length()/2) + res;
					
					setCommandState(0);
					command = new ApduCommand(CommandBytes.DEVICE_INFO, (byte) 0x00, (byte) 0x00, HexUtil.hexToBytes(tlv));
					link.send(command);
					
					// busy and isWaiting are cleared right after sending, not when the reply
					// arrives.
					busy = false;
					isWaiting = false;
				}
			}
		}).start();
	}

	protected final void loadTagTable(final Hashtable<Object, String[]> tagTableMap) {
		final CommandQueue cq = this; 
		new Thread(new Runnable() {
			public final void run() {
				if(link == null) {
					device.reportError(BBDeviceController.ErrorCode.COMM_LINK_UNINITIALIZED, "");
					return;
				}
				if(!device.isReady()) {
					device.notifyNotReady();
					return;
				}
				
				if(link.getMode() == BBDeviceController.ActiveFunction.AUDIO && !link.audioReady && BBDeviceController.externalController == null) {
					link.initAudio();
					if(!link.audioReady && BBDeviceController.externalController == null) {
						return;
					}
				}
				
				if(BBDeviceController.externalController != null) {
					BBDeviceController.externalController.loadTagTable(tagTableMap);
				} else {
					if(tagTableMap == null || tagTableMap.size() == 0) {
						device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, "");
						return;	
					}
					
					List<String> format = new ArrayList<String>();
					List<String> order = new ArrayList<String>();
					List<String> tag = new ArrayList<String>();
					
					Object[] items = tagTableMap.keySet().toArray();
					Arrays.sort(items);
					for(int i=0; i<items.length; i++) {
						String[] dataInTable =  tagTableMap.get(items[i]);
						if(dataInTable == null || dataInTable.length < 3) {
							device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, "");
							return;
						}
						
						// Only entries with format "15" may have more than three fields. The extra
						// fields become commandTexts.
						if(!dataInTable[0].equalsIgnoreCase("15") && dataInTable.length != 3) {
							device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, "");
							return;
						}
						
						// Check if any value is null or length is zero
						for(int j=0; j<dataInTable.length; j++) {
							if(dataInTable[j] == null || dataInTable[j].length() == 0) {
								device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, "");
								return;
							}
						}
						
						// Each entry needs a 2-character format, a 14-character order and a hex
						// tag.
						if(dataInTable[0].length() != 2) {
							device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, "");
							return;
						}
						
						if(dataInTable[1].length() != 14) {
							device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, "");
							return;
						}
						
						if(!HexUtil.isHexString(dataInTable[2])) {
							device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, "");
							return;
						}
						
						format.add(dataInTable[0]);
						order.add(dataInTable[1]);
						tag.add(dataInTable[2]);
						
						if(dataInTable[0].equalsIgnoreCase("15")) {
							// commandTexts is replaced as soon as a "15" entry is read. A later
							// invalid entry returns after that change, but before the other tables
							// are replaced. If several entries are "15", the last one wins.
							commandTexts = new String[dataInTable.length - 3];
							for(int j=0; j<commandTexts.length; j++) {
								if(!HexUtil.isHexString(dataInTable[j + 3])) {
									device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, "");
									return;
								}
								commandTexts[j] = dataInTable[j + 3];
							}
						}
					}
					
					// The indexes are reset before the new tables are installed. The record fields
					// are sent before the loading flag is set.
					setTagIndex(0);
					setRecordIndex(0);
					// tag.size() equals items.length here, because every key either added a tag or
					// returned early.
					tagOrder = new int[tag.size()];
					for(int i=0; i<items.length; i++) {
						tagOrder[i] = (Integer) items[i];
					}
					formats = new String[format.size()];
					for(int i=0; i<format.size(); i++) {
						formats[i] = format.get(i);
					}
					orders = new String[order.size()];
					for(int i=0; i<order.size(); i++) {
						orders[i] = order.get(i);
					}
					tags = new String[tag.size()];
					for(int i=0; i<tag.size(); i++) {
						tags[i] = tag.get(i);
					}
					cacheR = new Hashtable<Object, String>();
					
					sendRecordFields();
					setTagTableLoading(true);
				}
			}
		}).start();
	}
	
	protected final void abort() {
		// The external abort runs on the caller's thread. The audio abort runs on a new thread, so
		// this method returns at once.
		if(BBDeviceController.externalController != null) {
			BBDeviceController.externalController.abort();
		}
		
		new Thread(new Runnable() {
			public final void run() {
				AudioConfig.abort(true);
			}
		}).start();
	}
	
	protected final void initLink(BBDeviceController.ActiveFunction interfaceMode, BluetoothSocket bluetoothSocket, 
			BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic, 
			PipedInputStream pis, boolean disableAutoSendHeartbeat, Object micAudioDeviceObject,
			Hashtable<Object, Object> audioConfig, InputStream audioInputStream, 
			OutputStream audioOutputStream, PipedInputStream observedAudioInputStream, 
			PipedOutputStream observedAudioOutputStream) {
		// link is static and built only once. Later calls keep the first link and ignore every
		// argument.
		if(link == null) {
			link = new CommLink(device, this, interfaceMode, bluetoothSocket, bluetoothGatt, bluetoothGattCharacteristic, 
					pis, disableAutoSendHeartbeat, micAudioDeviceObject, audioConfig, audioInputStream, audioOutputStream,
					observedAudioInputStream, observedAudioOutputStream);
		}
	}
	
	/**
	 * Runs on its own thread. Errors are reported through device callbacks, not thrown to the
	 * caller.
	 */
	protected final void startCardCheck(final Hashtable<Object, Object> options) {
		new Thread(new Runnable() {
			public final void run() {
				if(link == null) {
					device.reportError(BBDeviceController.ErrorCode.COMM_LINK_UNINITIALIZED, "");
					return;
				}
				if(!device.isReady()) {
					device.notifyNotReady();
					return;
				}
				
				if(link.getMode() == BBDeviceController.ActiveFunction.AUDIO && !link.audioReady && BBDeviceController.externalController == null) {
					link.initAudio();
					if(!link.audioReady && BBDeviceController.externalController == null) {
						return;
					}
				}
				
				if(BBDeviceController.externalController != null) {
					try {
						// This rewrites checkCardMode in the caller's map. Any exception on this
						// path, such as a null options map or a wrong type, is reported as
						// INPUT_INVALID.
						BBDeviceController.CheckOption option = (BBDeviceController.CheckOption) options.get("checkCardMode");
						if(option != null) {
							options.put("checkCardMode", ModeConverter.toExternal(option));
						}
						BBDeviceController.externalController.checkCard(options);
					} catch(Exception e) {
						device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, "");
					}
				} else {
					String tlv = "";
					// The comm-mode tag DF39 always comes first. Optional fields follow in a fixed
					// order, and only when present.
					tlv += HexUtil.encodeTlv(CommLink.modeTags.get(link.getMode()), "DF39");
					if(options != null) {
						try {
							Object tmp;
							if((tmp = options.get("checkCardMode")) != null) {
								String checkCardMode = HexUtil.encodeTlv(tmp, "DF0E");
								// A null from toTlv means the value could not be encoded. The
								// whole request is then dropped and nothing is sent.
								if(checkCardMode == null) {
									device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, "");
									return;
								}
								tlv += checkCardMode;
							}
							
							if((tmp = options.get("checkCardTimeout")) != null) {
								String checkCardTimeout = HexUtil.encodeTlv(tmp, "DF60");
								if(checkCardTimeout == null) {
									device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, "");
									return;
								}
								tlv += checkCardTimeout;
							}
							
							if((tmp = options.get("orderID")) != null) {
								String orderID = HexUtil.encodeTlv(tmp, "DF21");
								if(orderID == null) {
									device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, "");
									return;
								}
								tlv += orderID;
							}
							
							if((tmp = options.get("randomNumber")) != null) {
								String randomNumber = HexUtil.encodeTlv(tmp, "CA");
								if(randomNumber == null) {
									device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, "");
									return;
								}
								tlv += randomNumber;
							}
							
							if((tmp = options.get("encPinKey")) != null) {
								String encPinKey = HexUtil.encodeTlv(tmp, "DF8254");
								if(encPinKey == null) {
									device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, "");
									return;
								}
								tlv += encPinKey;
							}
							
							if((tmp = options.get("encDataKey")) != null) {
								String encDataKey = HexUtil.encodeTlv(tmp, "DF8255");
								if(encDataKey == null) {
									device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, "");
									return;
								}
								tlv += encDataKey;
							}
							
							if((tmp = options.get("encMacKey")) != null) {
								String encMacKey = HexUtil.encodeTlv(tmp, "DF8256");
								if(encMacKey == null) {
									device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, "");
									return;
								}
								tlv += encMacKey;
							}
							
							if((tmp = options.get("amount")) != null) {
								String amount = HexUtil.encodeTlv(tmp, "9F02");
								if(amount == null) {
									device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, "");
									return;
								}
								tlv += amount;
							}
							if((tmp = options.get("data")) != null) {
								String data = HexUtil.encodeTlv(tmp, "DF8314");
								if(data == null) {
									device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, "");
									return;
								}
								tlv += data;
							}
						} catch(Exception e) {
							device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, "");
							return;
						}
					}
					
					// The acknowledgement flag and command state are reset before the command is
					// sent, so the reply is handled as a fresh exchange.
					awaitingAck = false;
					setCommandState(0);
					command = new ApduCommand(CommandBytes.CHECK_CARD, (byte) 0x00, (byte) 0x00, HexUtil.hexToBytes(tlv));
					link.send(command);
				}
			}
		}).start();
	}

	protected final void sendToggle(final boolean amount) {
		new Thread(new Runnable() {
			public final void run() {
				if(link == null) {
					device.reportError(BBDeviceController.ErrorCode.COMM_LINK_UNINITIALIZED, "");
					return;
				}
				if(!device.isReady()) {
					device.notifyNotReady();
					return;
				}
				
				if(link.getMode() == BBDeviceController.ActiveFunction.AUDIO && !link.audioReady && BBDeviceController.externalController == null) {
					link.initAudio();
					if(!link.audioReady && BBDeviceController.externalController == null) {
						return;
					}
				}
				
				if(BBDeviceController.externalController != null) {
					BBDeviceController.externalController.setToggle(amount);
				} else {
					String tmp = "";
					// true is sent as 00 and false as 01, as a one-byte value under tag DE.
					if(amount) {
						tmp = "00";
					} else {
						tmp = "01";
					}
					
					tmp = "DE" + HexUtil.encodeLength(tmp.length()/2) + tmp;
					
					setCommandState(0);
					command = new ApduCommand(CommandBytes.TOGGLE, (byte) 0x00, (byte) 0x00, HexUtil.hexToBytes(tmp));
					link.send(command);
				}
			}
		}).start();
	}

	// Validates a received frame (length and checksum), then dispatches it by battery and result code
	protected final void processResponse(byte[] data, boolean isEvent) {
		// Frames of 5 bytes or fewer cannot hold a header and are treated like a bad checksum.
		if(data.length > 5) {
			// Bytes 3 and 4 hold the body length, big-endian. The frame needs length + 6 bytes: a
			// 5-byte header, the body, then one checksum byte. For example, length 0x0002 needs 8
			// bytes, with the checksum at index 7.
			int length = (data[3] & 0xff) << 8 | data[4] & 0xff;
			if(data.length < length + 6) {
				handleError((byte) 15);
				return;
			}
			int checksumIndex = length + 5;
			byte[] body = new byte[checksumIndex];
			System.arraycopy(data, 0, body, 0, checksumIndex);
			// The checksum covers every byte before it, from index 0 to length + 4.
			if(Checksum.compute(body) != data[checksumIndex]) {
				handleError((byte) 15);
				return;
			}
			ApduCommand response = new ApduCommand(data);
			// Only replies to a command clear the in-flight command, except a resend request
			// (result 15), which keeps it for handleError. Events leave it in place so
			// the pending reply can still match. lastCommand keeps only the command bytes.
			if(!Arrays.equals(response.getCommand(), CommandBytes.EVENT) && !isEvent && response.getResultCode() != 15) {
				ApduCommand current = command;
				if(current != null) {
					lastCommand = new ApduCommand(current.getCommand(), (byte) 0x00, (byte) 0x00, null);
				}
				command = null;
			}
			if(response.getBatteryStatus() == 1) {
				// Low battery is reported once, and again only after a normal status resets flagR.
				if(!flagR) {
					device.reportBatteryStatus(BBDeviceController.BatteryStatus.LOW);
					flagR = true;
				}
			} else {
				if(response.getBatteryStatus() == 2) {
					device.reportBatteryStatus(BBDeviceController.BatteryStatus.CRITICALLY_LOW);
					// At critically low battery the result code is never dispatched, so no
					// response or error callback follows.
					return;
				}
				flagR = false;
			}
			if(response.getResultCode() == 0) {
				dispatchCommand(response, isEvent);
				return;
			}
			// A device result of 15 maps to handleError(0). Local framing and checksum failures
			// use handleError(15).
			if(response.getResultCode() == 15) {
				handleError((byte) 0);
				return;
			}
			if(response.getResultCode() == 13) {
				device.reportError(BBDeviceController.ErrorCode.CMD_NOT_SUPPORT, "");
				return;
			}
			if(response.getResultCode() == 12) {
				device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, "");
				return;
			}
			if(response.getResultCode() == 11) {
				device.reportError(BBDeviceController.ErrorCode.DEVICE_BUSY, "");
				return;
			}
			// Only code 9 reaches this branch. Any result code not listed here, including 10,
			// produces no callback.
			if(response.getResultCode() != 10 && response.getResultCode() == 9) {
				device.reportError(BBDeviceController.ErrorCode.HARDWARE_NOT_SUPPORTED, "");
				return;
			}
		} else {
			handleError((byte) 15);
		}
	}

	protected final void setIntValue(final int value) {
		new Thread(new Runnable() {
			public final void run() {
				if(link == null) {
					device.reportError(BBDeviceController.ErrorCode.COMM_LINK_UNINITIALIZED, "");
					return;
				}
				if(!device.isReady()) {
					device.notifyNotReady();
					return;
				}
				
				if(link.getMode() == BBDeviceController.ActiveFunction.AUDIO && !link.audioReady && BBDeviceController.externalController == null) {
					link.initAudio();
					if(!link.audioReady && BBDeviceController.externalController == null) {
						return;
					}
				}
				
				if(BBDeviceController.externalController != null) {
					BBDeviceController.externalController.setIntValue(value);
				} else {
					String hex = HexUtil.toHex(value, Integer.class);
					// The integer is sent under tag DF24 with its byte length in front.
					String tmp = "DF24" + HexUtil.encodeLength(hex.length()/2) + hex;
					
					setCommandState(0);
					command = new ApduCommand(CommandBytes.SET_VALUE, (byte) 0x00, (byte) 0x00, HexUtil.hexToBytes(tmp));
					link.send(command);
				}
			}
		}).start();
	}

	/**
	 * device is static, so the most recently constructed queue's controller serves all instances.
	 */
	protected CommandQueue(BBDeviceController device) {
		this.device = device;
	}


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
    protected static BBDeviceController.ActiveFunction getCommLinkMode() {
        if (CommandQueue.link != null) {
            return CommandQueue.link.getMode();
        }
        return BBDeviceController.ActiveFunction.NONE;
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
                    CommandQueue.device.reportError(BBDeviceController.ErrorCode.COMM_LINK_UNINITIALIZED, "");
                    return;
                }
                if (!CommandQueue.device.isReady()) {
                    CommandQueue.device.notifyNotReady();
                    return;
                }
                // In audio mode without a delegate, audio is started on demand. If it still has
                // not started, the call ends silently with no error callback.
                if (CommandQueue.link.getMode() == BBDeviceController.ActiveFunction.AUDIO && !CommandQueue.link.audioReady && BBDeviceController.externalController == null) {
                    CommandQueue.link.initAudio();
                    if (!CommandQueue.link.audioReady && BBDeviceController.externalController == null) {
                        return;
                    }
                }
                // When a delegate is set it handles the whole request, and none of the TLV
                // building below runs.
                if (BBDeviceController.externalController != null) {
                    try {
                        // The delegate path needs the "data" key. A missing key or a non-String
                        // value is reported as INPUT_INVALID.
                        if (commandData.containsKey("data")) {
                            BBDeviceController.externalController.encryptData((String) commandData.get("data"));
                        } else {
                            CommandQueue.device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, "");
                        }
                    } catch (Exception ex) {
                        CommandQueue.device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, "");
                    }
                    return;
                }
                // The link mode code under DF39 is always the first tag. Optional fields follow in
                // this fixed order, each present only when its key is non-null.
                String tlvData = "" + HexUtil.encodeTlv(CommLink.modeTags.get(CommandQueue.link.getMode()), "DF39");
                final Object data = commandData.get("data");
                if (data != null) {
                    final String tlv = HexUtil.encodeTlv(data, "DF1E");
                    // If any field fails to encode, the whole command is abandoned with
                    // INPUT_INVALID and nothing is sent.
                    if (tlv == null) {
                        CommandQueue.device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, "");
                        return;
                    }
                    tlvData = new StringBuilder(String.valueOf(tlvData)).append(tlv).toString();
                }
                final Object randomNumber = commandData.get("randomNumber");
                if (randomNumber != null) {
                    final String tlv = HexUtil.encodeTlv(randomNumber, "CA");
                    if (tlv == null) {
                        CommandQueue.device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, "");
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
                        CommandQueue.device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, "");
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
                        CommandQueue.device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, "");
                        return;
                    }
                    tlvData = new StringBuilder(String.valueOf(tlvData)).append(tlv).toString();
                }
                final Object keyUsage = commandData.get("keyUsage");
                if (keyUsage != null) {
                    final String tlv = HexUtil.encodeTlv(keyUsage, "DF5A");
                    if (tlv == null) {
                        CommandQueue.device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, "");
                        return;
                    }
                    tlvData = new StringBuilder(String.valueOf(tlvData)).append(tlv).toString();
                }
                final Object initialVector = commandData.get("initialVector");
                if (initialVector != null) {
                    final String tlv = HexUtil.encodeTlv(initialVector, "DF1D");
                    if (tlv == null) {
                        CommandQueue.device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, "");
                        return;
                    }
                    tlvData = new StringBuilder(String.valueOf(tlvData)).append(tlv).toString();
                }
                // Shared state is cleared before the new command is stored in the static command
                // field and sent. Every command path here keeps this order.
                CommandQueue.setCommandState(0);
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
                    CommandQueue.device.reportError(BBDeviceController.ErrorCode.COMM_LINK_UNINITIALIZED, "");
                    return;
                }
                if (!CommandQueue.device.isReady()) {
                    CommandQueue.device.notifyNotReady();
                    return;
                }
                // Same on-demand audio start as in the other commands. A failed start ends the
                // call without reporting anything.
                if (CommandQueue.link.getMode() == BBDeviceController.ActiveFunction.AUDIO && !CommandQueue.link.audioReady && BBDeviceController.externalController == null) {
                    CommandQueue.link.initAudio();
                    if (!CommandQueue.link.audioReady && BBDeviceController.externalController == null) {
                        return;
                    }
                }
                if (BBDeviceController.externalController != null) {
                    BBDeviceController.externalController.sendHexData(data);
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
                    CommandQueue.setCommandState(0);
                    CommandQueue.command = new ApduCommand(CommandBytes.SEND_DATA, (byte) 0, (byte) 0, HexUtil.hexToBytes(tlvData));
                    CommandQueue.link.send(CommandQueue.command);
                    return;
                }
                CommandQueue.device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, "Invalid HEX string");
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
                    CommandQueue.device.reportError(BBDeviceController.ErrorCode.COMM_LINK_UNINITIALIZED, "");
                    return;
                }
                if (!CommandQueue.device.isReady()) {
                    CommandQueue.device.notifyNotReady();
                    return;
                }
                if (CommandQueue.link.getMode() == BBDeviceController.ActiveFunction.AUDIO && !CommandQueue.link.audioReady && BBDeviceController.externalController == null) {
                    CommandQueue.link.initAudio();
                    if (!CommandQueue.link.audioReady && BBDeviceController.externalController == null) {
                        return;
                    }
                }
                if (BBDeviceController.externalController != null) {
                    BBDeviceController.externalController.setTerminalTime(data);
                    return;
                }
                // Exactly 12 characters are required, giving six two-character fields.
                if (data.length() != 12) {
                    CommandQueue.device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, "");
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
                    CommandQueue.device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, "");
                    return;
                }
                final String hexString = HexUtil.toHex(timeBytes);
                // Six bytes become 12 hex characters, so the length passed to encodeLength is 6.
                final String tlvData = "DF04" + HexUtil.encodeLength(hexString.length() / 2) + hexString;
                CommandQueue.setCommandState(0);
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
                    CommandQueue.device.reportError(BBDeviceController.ErrorCode.COMM_LINK_UNINITIALIZED, "");
                    return;
                }
                if (!CommandQueue.device.isReady()) {
                    CommandQueue.device.notifyNotReady();
                    return;
                }
                if (CommandQueue.link.getMode() == BBDeviceController.ActiveFunction.AUDIO && !CommandQueue.link.audioReady && BBDeviceController.externalController == null) {
                    CommandQueue.link.initAudio();
                    if (!CommandQueue.link.audioReady && BBDeviceController.externalController == null) {
                        return;
                    }
                }
                if (BBDeviceController.externalController != null) {
                    BBDeviceController.externalController.readDeviceInfo();
                    return;
                }
                final String hexString = HexUtil.toHex(CommandBytes.DEVICE_INFO_TAGS);
                final String tlvData = "DF59" + HexUtil.encodeLength(hexString.length() / 2) + hexString;
                CommandQueue.setCommandState(0);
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
            CommandQueue.device.reportError(BBDeviceController.ErrorCode.COMM_LINK_UNINITIALIZED, "");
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
                CommandQueue.device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, "");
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
                CommandQueue.device.reportError(BBDeviceController.ErrorCode.CASHBACK_NOT_SUPPORTED, "Cashback not supported");
                return false;
            }
            if (amountTlv == null) {
                CommandQueue.device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, "");
                return false;
            }
            tlvData = "" + amountTlv;
            final Object currencyCharacters = ht.get("currencyCharacters");
            if (currencyCharacters != null) {
                final String tlv = HexUtil.encodeTlv(currencyCharacters, "DF32");
                if (tlv == null) {
                    CommandQueue.device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, "");
                    return false;
                }
                tlvData = new StringBuilder(String.valueOf(tlvData)).append(tlv).toString();
            }
        } catch (Exception ex) {
            CommandQueue.device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, "");
            return false;
        }
        // The amount goes to the device at once unless the link is in audio mode and deferAmount
        // is false. In that one case it is only stored. True is returned in both cases and means
        // the input was accepted, not that the device answered.
        if (deferAmount || CommandQueue.link.getMode() != BBDeviceController.ActiveFunction.AUDIO) {
            final String amountData = tlvData;
            new Thread(new Runnable() {
                @Override
                public final void run() {
                    if (CommandQueue.link == null) {
                        CommandQueue.device.reportError(BBDeviceController.ErrorCode.COMM_LINK_UNINITIALIZED, "");
                    }
                    if (!CommandQueue.device.isReady()) {
                        CommandQueue.device.notifyNotReady();
                    }
                    CommandQueue.setCommandState(0);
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
                    CommandQueue.device.reportError(BBDeviceController.ErrorCode.COMM_LINK_UNINITIALIZED, "");
                    return;
                }
                if (!CommandQueue.device.isReady()) {
                    CommandQueue.device.notifyNotReady();
                    return;
                }
                if (CommandQueue.link.getMode() == BBDeviceController.ActiveFunction.AUDIO && !CommandQueue.link.audioReady && BBDeviceController.externalController == null) {
                    CommandQueue.link.initAudio();
                    if (!CommandQueue.link.audioReady && BBDeviceController.externalController == null) {
                        return;
                    }
                }
                if (BBDeviceController.externalController != null) {
                    try {
                        final BBDeviceController.EmvOption emvOption = (BBDeviceController.EmvOption) ht.get("emvOption");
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
                        final BBDeviceController.CheckOption checkOption = (BBDeviceController.CheckOption) ht.get("checkCardMode");
                        if (checkOption != null) {
                            ht.put("checkCardMode", EnumMappings.toSwipeMode(checkOption));
                        }
                        final BBDeviceController.TransactionType transactionType = (BBDeviceController.TransactionType) ht.get("transactionType");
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
                        BBDeviceController.externalController.startEmvTransaction(ht);
                    } catch (Exception ex) {
                        CommandQueue.device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, "");
                    }
                    return;
                }
                // As in sendEncryptedCommand, the mode code under DF39 leads, and each optional
                // field either encodes or aborts the whole start with INPUT_INVALID.
                String tlvData = "" + HexUtil.encodeTlv(CommLink.modeTags.get(CommandQueue.link.getMode()), "DF39");
                try {
                    final Object emvOptionValue = ht.get("emvOption");
                    if (emvOptionValue != null) {
                        final String tlv = HexUtil.encodeTlv(emvOptionValue, "DF20");
                        if (tlv == null) {
                            CommandQueue.device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        tlvData = new StringBuilder(String.valueOf(tlvData)).append(tlv).toString();
                    }
                    final Object orderId = ht.get("orderID");
                    if (orderId != null) {
                        final String tlv = HexUtil.encodeTlv(orderId, "DF21");
                        if (tlv == null) {
                            CommandQueue.device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        tlvData = new StringBuilder(String.valueOf(tlvData)).append(tlv).toString();
                    }
                    final Object randomNumber = ht.get("randomNumber");
                    if (randomNumber != null) {
                        final String tlv = HexUtil.encodeTlv(randomNumber, "CA");
                        if (tlv == null) {
                            CommandQueue.device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        tlvData = new StringBuilder(String.valueOf(tlvData)).append(tlv).toString();
                    }
                    final Object epbRandomNumber = ht.get("epbRandomNumber");
                    if (epbRandomNumber != null) {
                        final String tlv = HexUtil.encodeTlv(epbRandomNumber, "DF8321");
                        if (tlv == null) {
                            CommandQueue.device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        tlvData = new StringBuilder(String.valueOf(tlvData)).append(tlv).toString();
                    }
                    final Object checkCardMode = ht.get("checkCardMode");
                    if (checkCardMode != null) {
                        final String tlv = HexUtil.encodeTlv(checkCardMode, "DF0E");
                        if (tlv == null) {
                            CommandQueue.device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        tlvData = new StringBuilder(String.valueOf(tlvData)).append(tlv).toString();
                    }
                    final Object checkCardTimeout = ht.get("checkCardTimeout");
                    if (checkCardTimeout != null) {
                        final String tlv = HexUtil.encodeTlv(checkCardTimeout, "DF60");
                        if (tlv == null) {
                            CommandQueue.device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        tlvData = new StringBuilder(String.valueOf(tlvData)).append(tlv).toString();
                    }
                    final Object pinEntryTimeout = ht.get("pinEntryTimeout");
                    if (pinEntryTimeout != null) {
                        final String tlv = HexUtil.encodeTlv(pinEntryTimeout, "DF61");
                        if (tlv == null) {
                            CommandQueue.device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        tlvData = new StringBuilder(String.valueOf(tlvData)).append(tlv).toString();
                    }
                    final Object selectApplicationTimeout = ht.get("selectApplicationTimeout");
                    if (selectApplicationTimeout != null) {
                        final String tlv = HexUtil.encodeTlv(selectApplicationTimeout, "DF64");
                        if (tlv == null) {
                            CommandQueue.device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        tlvData = new StringBuilder(String.valueOf(tlvData)).append(tlv).toString();
                    }
                    final Object setAmountTimeout = ht.get("setAmountTimeout");
                    if (setAmountTimeout != null) {
                        final String tlv = HexUtil.encodeTlv(setAmountTimeout, "DF65");
                        if (tlv == null) {
                            CommandQueue.device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        tlvData = new StringBuilder(String.valueOf(tlvData)).append(tlv).toString();
                    }
                    final Object onlineProcessTimeout = ht.get("onlineProcessTimeout");
                    if (onlineProcessTimeout != null) {
                        final String tlv = HexUtil.encodeTlv(onlineProcessTimeout, "DF67");
                        if (tlv == null) {
                            CommandQueue.device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        tlvData = new StringBuilder(String.valueOf(tlvData)).append(tlv).toString();
                    }
                    final Object finalConfirmTimeout = ht.get("finalConfirmTimeout");
                    if (finalConfirmTimeout != null) {
                        final String tlv = HexUtil.encodeTlv(finalConfirmTimeout, "DF68");
                        if (tlv == null) {
                            CommandQueue.device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, "");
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
                            CommandQueue.device.reportError(BBDeviceController.ErrorCode.CASHBACK_NOT_SUPPORTED, "Cashback not supported");
                            return;
                        }
                        if (amountTlv == null) {
                            CommandQueue.device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, "");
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
                            CommandQueue.device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        tlvData = new StringBuilder(String.valueOf(tlvData)).append(tlv).toString();
                    }
                    final Object currencyCharacters = ht.get("currencyCharacters");
                    if (currencyCharacters != null) {
                        final String tlv = HexUtil.encodeTlv(currencyCharacters, "DF32");
                        if (tlv == null) {
                            CommandQueue.device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        tlvData = new StringBuilder(String.valueOf(tlvData)).append(tlv).toString();
                    }
                    final Object enableDisplayText = ht.get("enableDisplayText");
                    if (enableDisplayText != null) {
                        final String tlv = HexUtil.encodeTlv(enableDisplayText, "DF22");
                        if (tlv == null) {
                            CommandQueue.device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        tlvData = new StringBuilder(String.valueOf(tlvData)).append(tlv).toString();
                    }
                    final Object encOnlineMessageTags = ht.get("encOnlineMessageTags");
                    if (encOnlineMessageTags != null) {
                        final String tlv = HexUtil.encodeTlv(encOnlineMessageTags, "DFDF02");
                        if (tlv == null) {
                            CommandQueue.device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        tlvData = new StringBuilder(String.valueOf(tlvData)).append(tlv).toString();
                    }
                    final Object encBatchDataTags = ht.get("encBatchDataTags");
                    if (encBatchDataTags != null) {
                        final String tlv = HexUtil.encodeTlv(encBatchDataTags, "DFDF45");
                        if (tlv == null) {
                            CommandQueue.device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        tlvData = new StringBuilder(String.valueOf(tlvData)).append(tlv).toString();
                    }
                    final Object encReversalDataTags = ht.get("encReversalDataTags");
                    if (encReversalDataTags != null) {
                        final String tlv = HexUtil.encodeTlv(encReversalDataTags, "DFDF46");
                        if (tlv == null) {
                            CommandQueue.device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        tlvData = new StringBuilder(String.valueOf(tlvData)).append(tlv).toString();
                    }
                    final Object encPinKey = ht.get("encPinKey");
                    if (encPinKey != null) {
                        final String tlv = HexUtil.encodeTlv(encPinKey, "DF8254");
                        if (tlv == null) {
                            CommandQueue.device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        tlvData = new StringBuilder(String.valueOf(tlvData)).append(tlv).toString();
                    }
                    final Object encDataKey = ht.get("encDataKey");
                    if (encDataKey != null) {
                        final String tlv = HexUtil.encodeTlv(encDataKey, "DF8255");
                        if (tlv == null) {
                            CommandQueue.device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        tlvData = new StringBuilder(String.valueOf(tlvData)).append(tlv).toString();
                    }
                    final Object encMacKey = ht.get("encMacKey");
                    if (encMacKey != null) {
                        final String tlv = HexUtil.encodeTlv(encMacKey, "DF8256");
                        if (tlv == null) {
                            CommandQueue.device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        tlvData = new StringBuilder(String.valueOf(tlvData)).append(tlv).toString();
                    }
                    final Object data = ht.get("data");
                    if (data != null) {
                        final String tlv = HexUtil.encodeTlv(data, "DF8314");
                        if (tlv == null) {
                            CommandQueue.device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        tlvData = new StringBuilder(String.valueOf(tlvData)).append(tlv).toString();
                    }
                    final Object agnosParameter = ht.get("agnosInitTransactionParameter");
                    if (agnosParameter != null) {
                        final String tlv = HexUtil.encodeTlv(agnosParameter, "DF825B");
                        if (tlv == null) {
                            CommandQueue.device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        tlvData = new StringBuilder(String.valueOf(tlvData)).append(tlv).toString();
                    }
                    final Object disableQuickChip = ht.get("disableQuickChip");
                    if (disableQuickChip != null) {
                        final String tlv = HexUtil.encodeTlv(disableQuickChip, "DF8356");
                        if (tlv == null) {
                            CommandQueue.device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        tlvData = new StringBuilder(String.valueOf(tlvData)).append(tlv).toString();
                    }
                } catch (Exception ex2) {
                    CommandQueue.device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, "");
                    return;
                }
                // Before the start command is sent, the acknowledgement flag is cleared, the link
                // is reset and shared state is cleared, in that order.
                CommandQueue.awaitingAck = false;
                CommLink.reset();
                CommandQueue.setCommandState(0);
                CommandQueue.command = new ApduCommand(CommandBytes.START_EMV, (byte) 0, (byte) 0, HexUtil.hexToBytes(tlvData));
                CommandQueue.link.send(CommandQueue.command);
            }
        }).start();
    }


    private void dispatchCommand(ApduCommand receivedCommand, boolean deliverCached) {
        List parsedTlv = AppConfig.toTlvList(HexUtil.toHex(receivedCommand.getData()));
        if (parsedTlv == null && !Arrays.equals(receivedCommand.getCode(), CommandBytes.SET_TSK_RESULT)
                && !Arrays.equals(receivedCommand.getCode(), CommandBytes.SET_TKEK_RESULT)
                && !Arrays.equals(receivedCommand.getCode(), CommandBytes.SET_TCMACK_RESULT)
                && !Arrays.equals(receivedCommand.getCode(), CommandBytes.SET_KEY_FINAL_RESULT)) {
            sendResponseStatus((byte) 12);
            return;
        }
        String errorHex = AppConfig.findTag(parsedTlv, "DF822D").value;
        if (errorHex != null) {
            if (Arrays.equals(receivedCommand.getCode(), CommandBytes.REQUEST_EVENT)) {
                sendCommand(CommandBytes.REQUEST_EVENT_ACK, (byte) 0);
                device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, HexUtil.decodeHexText(errorHex));
                return;
            }
            if (Arrays.equals(receivedCommand.getCode(), CommandBytes.DISPLAY_TEXT)) {
                sendCommand(CommandBytes.DISPLAY_TEXT_ACK, (byte) 0);
                device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, HexUtil.decodeHexText(errorHex));
                return;
            }
            if (Arrays.equals(receivedCommand.getCode(), CommandBytes.VALUE_REQUEST)) {
                sendCommand(CommandBytes.VALUE_REQUEST_ACK, (byte) 0);
                device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, HexUtil.decodeHexText(errorHex));
                return;
            }
            if (Arrays.equals(receivedCommand.getCode(), CommandBytes.READER_STATE)) {
                sendCommand(CommandBytes.READER_STATE_ACK, (byte) 0);
                device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, HexUtil.decodeHexText(errorHex));
                return;
            }
            if (Arrays.equals(receivedCommand.getCode(), CommandBytes.CARD_RESULT)) {
                sendCommand(CommandBytes.CARD_RESULT_ACK, (byte) 0);
                device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, HexUtil.decodeHexText(errorHex));
                return;
            }
            if (Arrays.equals(receivedCommand.getCode(), CommandBytes.PIN_RESULT)) {
                sendCommand(CommandBytes.PIN_RESULT_ACK, (byte) 0);
                device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, HexUtil.decodeHexText(errorHex));
                return;
            }
            if (Arrays.equals(receivedCommand.getCode(), CommandBytes.BLOCK_REQUEST)) {
                sendCommand(CommandBytes.BLOCK_REQUEST_ACK, (byte) 0);
                device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, HexUtil.decodeHexText(errorHex));
                return;
            }
            if (Arrays.equals(receivedCommand.getCode(), CommandBytes.STATE_EVENT)) {
                sendCommand(CommandBytes.STATE_EVENT_ACK, (byte) 0);
                device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, HexUtil.decodeHexText(errorHex));
                return;
            }
            if (Arrays.equals(receivedCommand.getCode(), CommandBytes.PRINTER_EVENT)) {
                sendCommand(CommandBytes.PRINTER_EVENT_ACK, (byte) 0);
                device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, HexUtil.decodeHexText(errorHex));
                return;
            }
            if (Arrays.equals(receivedCommand.getCode(), CommandBytes.RECORD_FIELDS_EVENT)) {
                sendCommand(CommandBytes.RECORD_FIELDS_EVENT_ACK, (byte) 0);
                device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, HexUtil.decodeHexText(errorHex));
                return;
            }
            if (Arrays.equals(receivedCommand.getCode(), CommandBytes.ENCRYPT_DATA)) {
                sendCommand(CommandBytes.ENCRYPT_DATA_ACK, (byte) 0);
                device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, HexUtil.decodeHexText(errorHex));
                return;
            }
            if (Arrays.equals(receivedCommand.getCode(), CommandBytes.AMOUNT_REQUEST)) {
                sendCommand(CommandBytes.AMOUNT_REQUEST_ACK, (byte) 0);
                device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, HexUtil.decodeHexText(errorHex));
                return;
            }
            if (Arrays.equals(receivedCommand.getCode(), CommandBytes.CONFIRM_REQUEST)) {
                sendCommand(CommandBytes.CONFIRM_REQUEST_ACK, (byte) 0);
                device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, HexUtil.decodeHexText(errorHex));
                return;
            }
            if (Arrays.equals(receivedCommand.getCode(), CommandBytes.APP_LIST)) {
                sendCommand(CommandBytes.APP_LIST_ACK, (byte) 0);
                device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, HexUtil.decodeHexText(errorHex));
                return;
            }
            if (Arrays.equals(receivedCommand.getCode(), CommandBytes.INPUT_SOURCE_EVENT)) {
                sendCommand(CommandBytes.INPUT_SOURCE_EVENT_ACK, (byte) 0);
                device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, HexUtil.decodeHexText(errorHex));
                return;
            }
            if (Arrays.equals(receivedCommand.getCode(), CommandBytes.TRANSACTION_RESULT)) {
                sendCommand(CommandBytes.TRANSACTION_RESULT_ACK, (byte) 0);
                device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, HexUtil.decodeHexText(errorHex));
                return;
            }
            if (Arrays.equals(receivedCommand.getCode(), CommandBytes.JOB_DONE_EVENT)) {
                sendCommand(CommandBytes.JOB_DONE_EVENT_ACK, (byte) 0);
                device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, HexUtil.decodeHexText(errorHex));
                return;
            }
            if (Arrays.equals(receivedCommand.getCode(), CommandBytes.CARD_DATA_EVENT)) {
                sendCommand(CommandBytes.CARD_DATA_EVENT_ACK, (byte) 0);
                device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, HexUtil.decodeHexText(errorHex));
                return;
            }
            if (Arrays.equals(receivedCommand.getCode(), CommandBytes.RAW_DATA_EVENT)) {
                sendCommand(CommandBytes.RAW_DATA_EVENT_ACK, (byte) 0);
                device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, HexUtil.decodeHexText(errorHex));
                return;
            }
            if (Arrays.equals(receivedCommand.getCode(), CommandBytes.KEY_INPUT_EVENT)) {
                sendCommand(CommandBytes.KEY_INPUT_EVENT_ACK, (byte) 0);
                device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, HexUtil.decodeHexText(errorHex));
                return;
            }
            if (Arrays.equals(receivedCommand.getCode(), CommandBytes.CARD_MODE_EVENT)) {
                sendCommand(CommandBytes.CARD_MODE_EVENT_ACK, (byte) 0);
                device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, HexUtil.decodeHexText(errorHex));
                return;
            }
            if (Arrays.equals(receivedCommand.getCode(), CommandBytes.READY_EVENT)) {
                sendCommand(CommandBytes.READY_EVENT_ACK, (byte) 0);
                device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, HexUtil.decodeHexText(errorHex));
                return;
            }
            if (Arrays.equals(receivedCommand.getCode(), CommandBytes.DATA_EVENT)) {
                sendCommand(CommandBytes.DATA_EVENT_ACK, (byte) 0);
                device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, HexUtil.decodeHexText(errorHex));
                return;
            }
            if (Arrays.equals(receivedCommand.getCode(), CommandBytes.READ_EVENT)) {
                sendCommand(CommandBytes.READ_EVENT_ACK, (byte) 0);
                device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, HexUtil.decodeHexText(errorHex));
                return;
            }
            if (Arrays.equals(receivedCommand.getCode(), CommandBytes.UPDATE_EVENT)) {
                sendCommand(CommandBytes.UPDATE_EVENT_ACK, (byte) 0);
                device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, HexUtil.decodeHexText(errorHex));
                return;
            }
            if (Arrays.equals(receivedCommand.getCode(), CommandBytes.WRITE_EVENT)) {
                sendCommand(CommandBytes.WRITE_EVENT_ACK, (byte) 0);
                device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, HexUtil.decodeHexText(errorHex));
                return;
            }
            if (Arrays.equals(receivedCommand.getCode(), CommandBytes.PIN_RESULT_EVENT)) {
                sendCommand(CommandBytes.PIN_RESULT_EVENT_ACK, (byte) 0);
                device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, HexUtil.decodeHexText(errorHex));
                return;
            }
            if (Arrays.equals(receivedCommand.getCode(), CommandBytes.FINISH_EVENT)) {
                sendCommand(CommandBytes.FINISH_EVENT_ACK, (byte) 0);
                device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, HexUtil.decodeHexText(errorHex));
                return;
            }
            if (Arrays.equals(receivedCommand.getCode(), CommandBytes.FLAG_EVENT)) {
                sendCommand(CommandBytes.FLAG_EVENT_ACK, (byte) 0);
                device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, HexUtil.decodeHexText(errorHex));
                return;
            }
            if (Arrays.equals(receivedCommand.getCode(), CommandBytes.KEYPAD_EVENT)) {
                sendCommand(CommandBytes.KEYPAD_EVENT_ACK, (byte) 0);
                device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, HexUtil.decodeHexText(errorHex));
                return;
            }
            if (Arrays.equals(receivedCommand.getCode(), CommandBytes.SCREEN_EVENT)) {
                sendCommand(CommandBytes.SCREEN_EVENT_ACK, (byte) 0);
                device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, HexUtil.decodeHexText(errorHex));
                return;
            }
            if (Arrays.equals(receivedCommand.getCode(), CommandBytes.NO_RESPONSE_EVENT)) {
                sendCommand(CommandBytes.NO_RESPONSE_EVENT_ACK, (byte) 0);
                device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, HexUtil.decodeHexText(errorHex));
                return;
            }
            if (Arrays.equals(receivedCommand.getCode(), CommandBytes.POWER_EVENT)) {
                sendCommand(CommandBytes.POWER_EVENT_ACK, (byte) 0);
                device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, HexUtil.decodeHexText(errorHex));
                return;
            }
            if (Arrays.equals(receivedCommand.getCode(), CommandBytes.IDLE_EVENT)) {
                sendCommand(CommandBytes.IDLE_EVENT_ACK, (byte) 0);
                device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, HexUtil.decodeHexText(errorHex));
                return;
            }
            if (Arrays.equals(receivedCommand.getCode(), CommandBytes.SELECTION_EVENT)) {
                sendCommand(CommandBytes.SELECTION_EVENT_ACK, (byte) 0);
                device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, HexUtil.decodeHexText(errorHex));
                return;
            }
            if (Arrays.equals(receivedCommand.getCode(), CommandBytes.VAS_EVENT)) {
                sendCommand(CommandBytes.VAS_EVENT_ACK, (byte) 0);
                device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, HexUtil.decodeHexText(errorHex));
                return;
            }
            if (Arrays.equals(receivedCommand.getCode(), CommandBytes.VAS_END_EVENT)) {
                sendCommand(CommandBytes.VAS_END_EVENT_ACK, (byte) 0);
                device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, HexUtil.decodeHexText(errorHex));
                return;
            }
        }

        if (Arrays.equals(receivedCommand.getCode(), CommandBytes.DEVICE_INFO)) {
            String productId = AppConfig.findTag(parsedTlv, "D3").value;
            String formatIdHex = AppConfig.findTag(parsedTlv, "D4").value;
            String vendorId = AppConfig.findTag(parsedTlv, "DF25").value;
            String valueDf3a = AppConfig.findTag(parsedTlv, "DF3A").value;
            String valueCd = AppConfig.findTag(parsedTlv, "CD").value;
            String hardwareVersionHex = AppConfig.findTag(parsedTlv, "DF12").value;
            String valueD5 = AppConfig.findTag(parsedTlv, "D5").value;
            String bootloaderVersionHex = AppConfig.findTag(parsedTlv, "D6").value;
            String firmwareVersionHex = AppConfig.findTag(parsedTlv, "D7").value;
            String uid = AppConfig.findTag(parsedTlv, "D8").value;
            String batteryVoltageHex = AppConfig.findTag(parsedTlv, "D9").value;
            String batteryLevelHex = AppConfig.findTag(parsedTlv, "DF8239").value;
            String chargingHex = AppConfig.findTag(parsedTlv, "DA").value;
            String usbConnectedHex = AppConfig.findTag(parsedTlv, "DB").value;
            String pinKsn = AppConfig.findTag(parsedTlv, "DF05").value;
            String emvKsn = AppConfig.findTag(parsedTlv, "DF06").value;
            String trackKsn = AppConfig.findTag(parsedTlv, "DF07").value;
            String macKsn = AppConfig.findTag(parsedTlv, "DF08").value;
            String csn = AppConfig.findTag(parsedTlv, "DF31").value;
            String coprocessorBootloaderVersionHex = AppConfig.findTag(parsedTlv, "DF0F").value;
            String coprocessorVersionHex = AppConfig.findTag(parsedTlv, "DF10").value;
            String valueDf11 = AppConfig.findTag(parsedTlv, "DF11").value;
            String nfcSupportHex = AppConfig.findTag(parsedTlv, "DF3F").value;
            String trackSupportHex = AppConfig.findTag(parsedTlv, "DF40").value;
            String terminalSettingVersionHex = AppConfig.findTag(parsedTlv, "DF5E").value;
            String deviceSettingVersionHex = AppConfig.findTag(parsedTlv, "DF5D").value;
            String serialNumberHex = AppConfig.findTag(parsedTlv, "DF826E").value;
            String modelNameHex = AppConfig.findTag(parsedTlv, "DF8328").value;
            String batteryPercentageHex = AppConfig.findTag(parsedTlv, "DF8237").value;
            String nfcKsn = AppConfig.findTag(parsedTlv, "DF8349").value;
            String messageKsn = AppConfig.findTag(parsedTlv, "DF834A").value;
            String bIdHex = AppConfig.findTag(parsedTlv, "DF834F").value;
            String publicKeyVersionHex = AppConfig.findTag(parsedTlv, "DF8363").value;
            String caKeyVersionHex = AppConfig.findTag(parsedTlv, "DF5F").value;
            String df8602 = AppConfig.findTag(parsedTlv, "DF8602").value;

            String batteryLevel = batteryLevelHex == null ? "" : new String(HexUtil.hexToBytes(batteryLevelHex));
            if (batteryLevel.equals("")) {
                if (batteryVoltageHex == null) {
                    batteryLevel = "";
                } else {
                    double rawVoltage = Integer.parseInt(batteryVoltageHex, 16);
                    double millivolts = Math.round(rawVoltage / 47.0 * 69.0 / 5.0 * 3.0 / 4.096);
                    batteryLevel = "" + millivolts / 1000.0;
                }
            }
            String batteryPercentage = batteryPercentageHex == null
                    ? ""
                    : new String(HexUtil.hexToBytes(batteryPercentageHex));
            if (batteryPercentage.equalsIgnoreCase("")) {
                if (!batteryLevel.equals("")) {
                    double level = Double.parseDouble(batteryLevel);
                    int step = 0;
                    int lastStep = 0;
                    // Index of the step just below the first threshold that the level does not exceed
                    while (step < voltageSteps.length && level > voltageSteps[step]) {
                        lastStep = step;
                        step++;
                    }
                    batteryPercentage = String.valueOf(lastStep);
                } else {
                    batteryPercentage = "";
                }
            }

            Hashtable parsedFields = new Hashtable<>();
            if (productId != null) {
                parsedFields.put("productID", productId);
                parsedFields.put("productId", productId);
            }
            if (formatIdHex != null) {
                parsedFields.put("formatID", new String(HexUtil.hexToBytes(formatIdHex)));
            }
            if (vendorId != null) {
                parsedFields.put("vendorID", vendorId);
            }
            if (trackSupportHex != null) {
                parsedFields.put("isSupportedTrack1", "" + trackSupportHex.substring(0, 2).equals("01"));
                parsedFields.put("isSupportedTrack2", "" + trackSupportHex.substring(2, 4).equals("01"));
                parsedFields.put("isSupportedTrack3", "" + trackSupportHex.substring(4, 6).equals("01"));
            }
            if (nfcSupportHex != null) {
                parsedFields.put("isSupportedNfc", "" + nfcSupportHex.substring(0, 2).equals("01"));
            }
            if (batteryVoltageHex != null || batteryLevelHex != null || batteryPercentageHex != null) {
                parsedFields.put("batteryPercentage", batteryPercentage);
            }
            if (bootloaderVersionHex != null) {
                parsedFields.put("bootloaderVersion", new String(HexUtil.hexToBytes(bootloaderVersionHex)));
            }
            if (firmwareVersionHex != null) {
                parsedFields.put("firmwareVersion", new String(HexUtil.hexToBytes(firmwareVersionHex)));
            }
            if (usbConnectedHex != null) {
                parsedFields.put("isUsbConnected", "" + usbConnectedHex.substring(0, 2).equals("01"));
            }
            if (chargingHex != null) {
                parsedFields.put("isCharging", "" + chargingHex.substring(0, 2).equals("01"));
            }
            if (batteryVoltageHex != null || batteryLevelHex != null) {
                parsedFields.put("batteryLevel", batteryLevel);
            }
            if (hardwareVersionHex != null) {
                parsedFields.put("hardwareVersion", new String(HexUtil.hexToBytes(hardwareVersionHex)));
            }
            if (pinKsn != null) {
                parsedFields.put("pinKsn", pinKsn);
            }
            if (trackKsn != null) {
                parsedFields.put("trackKsn", trackKsn);
            }
            if (emvKsn != null) {
                parsedFields.put("emvKsn", emvKsn);
            }
            if (csn != null) {
                parsedFields.put("csn", csn);
            }
            if (uid != null) {
                parsedFields.put("uid", uid);
            }
            if (terminalSettingVersionHex != null) {
                parsedFields.put("terminalSettingVersion", new String(HexUtil.hexToBytes(terminalSettingVersionHex)));
            }
            if (deviceSettingVersionHex != null) {
                parsedFields.put("deviceSettingVersion", new String(HexUtil.hexToBytes(deviceSettingVersionHex)));
            }
            if (coprocessorVersionHex != null) {
                parsedFields.put("coprocessorVersion", new String(HexUtil.hexToBytes(coprocessorVersionHex)));
            }
            if (coprocessorBootloaderVersionHex != null) {
                parsedFields.put("coprocessorBootloaderVersion",
                        new String(HexUtil.hexToBytes(coprocessorBootloaderVersionHex)));
            }
            if (serialNumberHex != null) {
                parsedFields.put("serialNumber",
                        new String(HexUtil.hexToBytes(serialNumberHex)).replaceAll("\\u0000", ""));
            }
            if (modelNameHex != null) {
                parsedFields.put("modelName", new String(HexUtil.hexToBytes(modelNameHex)));
            }
            if (macKsn != null) {
                parsedFields.put("macKsn", macKsn);
            }
            if (nfcKsn != null) {
                parsedFields.put("nfcKsn", nfcKsn);
            }
            if (messageKsn != null) {
                parsedFields.put("messageKsn", messageKsn);
            }
            if (bIdHex != null) {
                parsedFields.put("bID", new String(HexUtil.hexToBytes(bIdHex)));
            }
            if (publicKeyVersionHex != null) {
                parsedFields.put("publicKeyVersion", new String(HexUtil.hexToBytes(publicKeyVersionHex)));
            }
            if (caKeyVersionHex != null) {
                parsedFields.put("caKeyVersion", new String(HexUtil.hexToBytes(caKeyVersionHex)));
            }
            if (df8602 != null) {
                parsedFields.put("df8602", df8602);
            }
            if (busy) {
                device.notifyDeviceInfoPolled(true);
                return;
            }
            if (isWaiting) {
                try {
                    parsedFields.put("isNewProtocol", "true");
                    BBDeviceOTAController.getInstance(null, null).internalFunction2(parsedFields);
                } catch (Throwable ignored) {
                    device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                }
                return;
            }
            device.notifyResult(parsedFields);
            return;
        }

        if (Arrays.equals(receivedCommand.getCode(), CommandBytes.REQUEST_EVENT)) {
            sendCommand(CommandBytes.REQUEST_EVENT_ACK, (byte) 0);
            if (!deliverCached) {
                device.notifyCompleted();
            }
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.DISPLAY_TEXT)) {
            try {
                BBDeviceController.DisplayText displayText;
                switch (Integer.parseInt(AppConfig.findTag(parsedTlv, "DF0D").value, 16)) {
                    case 1:
                        displayText = BBDeviceController.DisplayText.AMOUNT;
                        break;
                    case 2:
                        displayText = BBDeviceController.DisplayText.AMOUNT_OK_OR_NOT;
                        break;
                    case 3:
                        displayText = BBDeviceController.DisplayText.APPROVED;
                        break;
                    case 4:
                        displayText = BBDeviceController.DisplayText.CALL_YOUR_BANK;
                        break;
                    case 5:
                        displayText = BBDeviceController.DisplayText.CANCEL_OR_ENTER;
                        break;
                    case 6:
                        displayText = BBDeviceController.DisplayText.CARD_ERROR;
                        break;
                    case 7:
                        displayText = BBDeviceController.DisplayText.DECLINED;
                        break;
                    case 8:
                        sendCommand(CommandBytes.DISPLAY_TEXT_ACK, (byte) 0);
                        return;
                    case 9:
                        if (lastResponseCode.equals("010000")) {
                            sendCommand(CommandBytes.DISPLAY_TEXT_ACK, (byte) 0);
                            return;
                        }
                        displayText = BBDeviceController.DisplayText.ENTER_PIN;
                        break;
                    case 10:
                        displayText = BBDeviceController.DisplayText.INCORRECT_PIN;
                        break;
                    case 11:
                        displayText = BBDeviceController.DisplayText.INSERT_CARD;
                        break;
                    case 12:
                        displayText = BBDeviceController.DisplayText.NOT_ACCEPTED;
                        break;
                    case 13:
                        displayText = BBDeviceController.DisplayText.PIN_OK;
                        break;
                    case 14:
                        displayText = BBDeviceController.DisplayText.PLEASE_WAIT;
                        break;
                    case 15:
                        displayText = BBDeviceController.DisplayText.PROCESSING_ERROR;
                        break;
                    case 16:
                    case 36:
                    case 47:
                        displayText = BBDeviceController.DisplayText.REMOVE_CARD;
                        break;
                    case 17:
                    case 38:
                        displayText = BBDeviceController.DisplayText.INSERT_SWIPE_OR_TRY_ANOTHER_CARD;
                        break;
                    case 18:
                        displayText = BBDeviceController.DisplayText.USE_MAG_STRIPE;
                        break;
                    case 19:
                        displayText = BBDeviceController.DisplayText.TRY_AGAIN;
                        break;
                    case 20:
                        displayText = BBDeviceController.DisplayText.REFER_TO_YOUR_PAYMENT_DEVICE;
                        break;
                    case 21:
                        displayText = BBDeviceController.DisplayText.TRANSACTION_TERMINATED;
                        break;
                    case 22:
                        displayText = BBDeviceController.DisplayText.TRY_ANOTHER_INTERFACE;
                        break;
                    case 23:
                        displayText = BBDeviceController.DisplayText.ONLINE_REQUIRED;
                        break;
                    case 24:
                        displayText = BBDeviceController.DisplayText.PROCESSING;
                        break;
                    case 25:
                        displayText = BBDeviceController.DisplayText.WELCOME;
                        break;
                    case 26:
                    case 40:
                        displayText = BBDeviceController.DisplayText.MULTIPLE_CARDS_DETECTED;
                        break;
                    case 27:
                        displayText = BBDeviceController.DisplayText.CAPK_LOADING_FAILED;
                        break;
                    case 31:
                        displayText = BBDeviceController.DisplayText.LAST_PIN_TRY;
                        break;
                    case 32:
                        displayText = BBDeviceController.DisplayText.INSERT_OR_TAP_CARD;
                        break;
                    case 33:
                        displayText = BBDeviceController.DisplayText.SELECT_ACCOUNT;
                        break;
                    case 34:
                        displayText = BBDeviceController.DisplayText.APPROVED_PLEASE_SIGN;
                        break;
                    case 35:
                        displayText = BBDeviceController.DisplayText.TAP_CARD_AGAIN;
                        break;
                    case 37:
                        displayText = BBDeviceController.DisplayText.AUTHORISING;
                        break;
                    case 39:
                        displayText = BBDeviceController.DisplayText.INSERT_OR_SWIPE_CARD;
                        break;
                    case 43:
                        displayText = BBDeviceController.DisplayText.TIMEOUT;
                        break;
                    case 44:
                        displayText = BBDeviceController.DisplayText.APPLICATION_EXPIRED;
                        break;
                    case 45:
                        displayText = BBDeviceController.DisplayText.FINAL_CONFIRM;
                        break;
                    case 46:
                        displayText = BBDeviceController.DisplayText.SHOW_THANK_YOU;
                        break;
                    case 48:
                        displayText = BBDeviceController.DisplayText.PIN_TRY_LIMIT_EXCEEDED;
                        break;
                    case 49:
                        displayText = BBDeviceController.DisplayText.NOT_ICC_CARD;
                        break;
                    case 50:
                        displayText = BBDeviceController.DisplayText.CARD_INSERTED;
                        break;
                    case 51:
                        displayText = BBDeviceController.DisplayText.CARD_REMOVED;
                        break;
                    default:
                        sendCommand(CommandBytes.DISPLAY_TEXT_ACK, (byte) 12);
                        return;
                }
                sendCommand(CommandBytes.DISPLAY_TEXT_ACK, (byte) 0);
                if (!deliverCached) {
                    device.notifyDisplay(displayText);
                }
            } catch (Exception e) {
                sendCommand(CommandBytes.DISPLAY_TEXT_ACK, (byte) 12);
            }
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.VALUE_REQUEST)) {
            try {
                int value = Integer.parseInt(AppConfig.findTag(parsedTlv, "DF8226").value, 16);
                sendCommand(CommandBytes.VALUE_REQUEST_ACK, (byte) 0);
                if (!deliverCached) {
                    device.notifyValue(value);
                }
            } catch (Exception e) {
                sendCommand(CommandBytes.VALUE_REQUEST_ACK, (byte) 12);
            }
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.READER_STATE)) {
            try {
                String stateHex = AppConfig.findTag(parsedTlv, "DF837D").value;
                int cardState = Integer.parseInt(stateHex.substring(0, 2), 16);
                int indicator = Integer.parseInt(stateHex.substring(2, 4), 16);
                BBDeviceController.CardReadState cardReadState;
                switch (cardState) {
                    case 0:
                        cardReadState = null;
                        break;
                    case 1:
                        cardReadState = BBDeviceController.CardReadState.NOT_READY;
                        break;
                    case 2:
                        cardReadState = BBDeviceController.CardReadState.IDLE;
                        break;
                    case 3:
                        cardReadState = BBDeviceController.CardReadState.READY_TO_READ;
                        break;
                    case 4:
                        cardReadState = BBDeviceController.CardReadState.PROCESSING;
                        break;
                    case 5:
                        cardReadState = BBDeviceController.CardReadState.CARD_READ_SUCCESS;
                        break;
                    case 6:
                        cardReadState = BBDeviceController.CardReadState.PROCESSING_ERROR_OR_CARD_NOT_REMOVED;
                        break;
                    default:
                        sendCommand(CommandBytes.READER_STATE_ACK, (byte) 12);
                        return;
                }
                BBDeviceController.IndicatorState indicatorState;
                if (indicator == 0) {
                    indicatorState = null;
                } else if (indicator == 1) {
                    indicatorState = BBDeviceController.IndicatorState.SUCCESS;
                } else if (indicator == 2) {
                    indicatorState = BBDeviceController.IndicatorState.ALERT;
                } else {
                    sendCommand(CommandBytes.READER_STATE_ACK, (byte) 12);
                    return;
                }
                sendCommand(CommandBytes.READER_STATE_ACK, (byte) 0);
                if (!deliverCached) {
                    if (cardReadState != null) {
                        device.notifyCardState(cardReadState);
                    }
                    if (indicatorState != null) {
                        device.notifyIndicator(indicatorState);
                    }
                }
            } catch (Exception e) {
                sendCommand(CommandBytes.READER_STATE_ACK, (byte) 12);
            }
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.CHECK_CARD_RESULT)) {
            String cancelHex = AppConfig.findTag(parsedTlv, "DF35").value;
            String modeHex = AppConfig.findTag(parsedTlv, "DF0E").value;
            String errorTextHex = AppConfig.findTag(parsedTlv, "DF822D").value;
            if (errorTextHex != null) {
                device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, HexUtil.decodeHexText(errorTextHex));
                return;
            }
            if (cancelHex != null) {
                try {
                    int cancelCode = Integer.parseInt(cancelHex, 16);
                    boolean cancelled;
                    if (cancelCode == 0) {
                        cancelled = true;
                    } else if (cancelCode == 1) {
                        cancelled = false;
                    } else {
                        device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                        return;
                    }
                    device.setBatteryMode(cancelled);
                } catch (Exception e) {
                    device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                }
                return;
            }
            if (modeHex != null) {
                try {
                    BBDeviceController.CheckOption selectionMode;
                    switch (Integer.parseInt(modeHex, 16)) {
                        case 1:
                            selectionMode = BBDeviceController.CheckOption.SWIPE;
                            break;
                        case 2:
                            selectionMode = BBDeviceController.CheckOption.INSERT;
                            break;
                        case 3:
                            selectionMode = BBDeviceController.CheckOption.SWIPE_OR_INSERT;
                            break;
                        case 4:
                            selectionMode = BBDeviceController.CheckOption.TAP;
                            break;
                        case 5:
                            selectionMode = BBDeviceController.CheckOption.SWIPE_OR_TAP;
                            break;
                        case 6:
                            selectionMode = BBDeviceController.CheckOption.INSERT_OR_TAP;
                            break;
                        case 7:
                            selectionMode = BBDeviceController.CheckOption.SWIPE_OR_INSERT_OR_TAP;
                            break;
                        case 9:
                            selectionMode = BBDeviceController.CheckOption.MANUAL_PAN_ENTRY;
                            break;
                        default:
                            device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                            return;
                    }
                    device.setCardEntryMode(selectionMode);
                } catch (Exception e) {
                    device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                }
                return;
            }
            device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.CARD_RESULT)) {
            String cancelHex = AppConfig.findTag(parsedTlv, "DF35").value;
            String resultHex = AppConfig.findTag(parsedTlv, "DE").value;
            String cardStatusHex = AppConfig.findTag(parsedTlv, "DF50").value;
            String trackEncodingHex = AppConfig.findTag(parsedTlv, "CD").value;
            String maskedPanHex = AppConfig.findTag(parsedTlv, "C4").value;
            String panDataHex = AppConfig.findTag(parsedTlv, "DF03").value;
            String cardholderNameHex = AppConfig.findTag(parsedTlv, "5F20").value;
            String serviceCodeValue = AppConfig.findTag(parsedTlv, "5F30").value;
            String expiryDate = AppConfig.findTag(parsedTlv, "5F24").value;
            String encTrack1 = AppConfig.findTag(parsedTlv, "D0").value;
            String encTrack2 = AppConfig.findTag(parsedTlv, "D1").value;
            String encTrack3 = AppConfig.findTag(parsedTlv, "D2").value;
            String firstSubsidiaryHex = AppConfig.findTag(parsedTlv, "DF00").value;
            String secondSubsidiaryHex = AppConfig.findTag(parsedTlv, "DF01").value;
            String randomNumber = AppConfig.findTag(parsedTlv, "CA").value;
            String trackDataHex = AppConfig.findTag(parsedTlv, "DF41").value;
            String ksn = AppConfig.findTag(parsedTlv, "DF07").value;
            String invalidInputHex = AppConfig.findTag(parsedTlv, "DF822D").value;
            String nfcCardUid = AppConfig.findTag(parsedTlv, "DF821D").value;
            String extraData = AppConfig.findTag(parsedTlv, "DF8315").value;
            String pinResultHex = AppConfig.findTag(parsedTlv, "DF51").value;
            String macPrimary = AppConfig.findTag(parsedTlv, "DF0B").value;
            String panHex = AppConfig.findTag(parsedTlv, "5A").value;
            String track1LengthHex = AppConfig.findTag(parsedTlv, "DF8279").value;
            String track2LengthHex = AppConfig.findTag(parsedTlv, "DF827A").value;
            String track3LengthHex = AppConfig.findTag(parsedTlv, "DF827B").value;
            String encTracks = AppConfig.findTag(parsedTlv, "DF8257").value;
            String macSecondary = AppConfig.findTag(parsedTlv, "DF11").value;
            String macAlgorithm = AppConfig.findTag(parsedTlv, "DF12").value;
            String extraTlv = AppConfig.findTag(parsedTlv, "E1").value;
            String serialNumberHex = AppConfig.findTag(parsedTlv, "DF826E").value;
            String bIdHex = AppConfig.findTag(parsedTlv, "DF834F").value;
            String serialNumber = (serialNumberHex == null ? "" : new String(HexUtil.hexToBytes(serialNumberHex)))
                    .replaceAll("\\u0000", "");
            String bId = bIdHex == null ? "" : new String(HexUtil.hexToBytes(bIdHex));
            String posEntryMode = AppConfig.findTag(parsedTlv, "9F39").value;
            String encPan = AppConfig.findTag(parsedTlv, "C9").value;
            String valueDf8221 = AppConfig.findTag(parsedTlv, "DF8221").value;
            if (pinResultHex != null) {
                BBDeviceController.PinEntryResult pinResult;
                switch (Integer.parseInt(pinResultHex, 16)) {
                    case 0:
                        pinResult = BBDeviceController.PinEntryResult.ENTERED;
                        break;
                    case 1:
                        pinResult = BBDeviceController.PinEntryResult.CANCEL;
                        break;
                    case 2:
                        pinResult = BBDeviceController.PinEntryResult.TIMEOUT;
                        break;
                    case 3:
                        pinResult = BBDeviceController.PinEntryResult.KEY_ERROR;
                        break;
                    case 4:
                        pinResult = BBDeviceController.PinEntryResult.BYPASS;
                        break;
                    case 5:
                        pinResult = BBDeviceController.PinEntryResult.WRONG_PIN_LENGTH;
                        break;
                    case 6:
                        pinResult = BBDeviceController.PinEntryResult.INCORRECT_PIN;
                        break;
                    case 7:
                        sendCommand(CommandBytes.CARD_RESULT_ACK, (byte) 0);
                        device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, "");
                        return;
                    default:
                        sendCommand(CommandBytes.CARD_RESULT_ACK, (byte) 12);
                        device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "Unknown PinEntryResult");
                        return;
                }
                if (!deliverCached) {
                    device.notifyPinResult(pinResult, new Hashtable<>());
                }
            }
            if (cancelHex != null) {
                try {
                    int cancelCode = Integer.parseInt(cancelHex, 16);
                    boolean cancelled;
                    if (cancelCode == 0) {
                        cancelled = true;
                    } else if (cancelCode == 1) {
                        cancelled = false;
                    } else {
                        sendCommand(CommandBytes.CARD_RESULT_ACK, (byte) 12);
                        return;
                    }
                    sendPacket(CommandBytes.CARD_RESULT_ACK, (byte) 0, HexUtil.hexToBytes("DE0100"));
                    if (!deliverCached) {
                        device.setBatteryMode(cancelled);
                    }
                } catch (Exception e) {
                    sendCommand(CommandBytes.CARD_RESULT_ACK, (byte) 12);
                }
                return;
            }
            if (cardStatusHex == null) {
                sendCommand(CommandBytes.CARD_RESULT_ACK, (byte) 12);
                return;
            }
            try {
                int cardStatusCode = Integer.parseInt(cardStatusHex, 16);
                BBDeviceController.CardStatusType cardStatus;
                Hashtable cardData;
                if (cardStatusCode == 0) {
                    cardStatus = BBDeviceController.CardStatusType.NO_CARD;
                    cardData = null;
                } else if (cardStatusCode == 1) {
                    cardStatus = BBDeviceController.CardStatusType.INSERTED_CARD;
                    cardData = null;
                } else if (cardStatusCode == 2) {
                    cardStatus = BBDeviceController.CardStatusType.MCR;
                    Hashtable trackFields = null;
                    if (trackDataHex != null) {
                        TrackDataParser trackParser = new TrackDataParser(HexUtil.hexToBytes(trackDataHex));
                        if (trackParser.crcError) {
                            sendCommand(CommandBytes.CARD_RESULT_ACK, (byte) 0);
                            device.reportError(BBDeviceController.ErrorCode.CRC_ERROR, "");
                            return;
                        }
                        trackFields = trackParser.toHashtable();
                        if (((String) trackFields.get("formatID")).equals("61")) {
                            if (panDataHex == null || serviceCodeValue == null) {
                                sendCommand(CommandBytes.CARD_RESULT_ACK, (byte) 0);
                                return;
                            }
                            trackFields.put("maskedPAN", new String(HexUtil.hexToBytes(panDataHex)));
                            trackFields.put("serviceCode", serviceCodeValue.substring(0, 3));
                        }
                    }
                    Hashtable swipeData = trackFields == null ? new Hashtable<>() : trackFields;
                    String formatId = swipeData.containsKey("formatID") ? (String) swipeData.get("formatID") : "";
                    swipeData.put("formatID", formatId);
                    if (macPrimary != null) {
                        swipeData.put("mac", macPrimary);
                    } else if (!swipeData.containsKey("mac")) {
                        swipeData.put("mac", "");
                    }
                    if (macSecondary != null) {
                        swipeData.put("mac", macSecondary);
                    } else if (!swipeData.containsKey("mac")) {
                        swipeData.put("mac", "");
                    }
                    if (maskedPanHex != null) {
                        swipeData.put("maskedPAN", HexUtil.hexToBytes(maskedPanHex));
                    } else if (!swipeData.containsKey("maskedPAN")) {
                        swipeData.put("maskedPAN", "");
                    }
                    if (panHex != null) {
                        swipeData.put("PAN", HexUtil.hexToBytes(panHex));
                    } else if (!swipeData.containsKey("PAN")) {
                        swipeData.put("PAN", "");
                    }
                    if (panDataHex != null) {
                        if (formatId.equals("61")) {
                            swipeData.put("maskedPAN", HexUtil.hexToBytes(panDataHex));
                        } else {
                            swipeData.put("PAN", HexUtil.hexToBytes(panDataHex));
                        }
                    } else if (!swipeData.containsKey("PAN")) {
                        swipeData.put("PAN", "");
                    }
                    if (cardholderNameHex != null) {
                        swipeData.put("cardholderName", HexUtil.hexToBytes(cardholderNameHex));
                    } else if (!swipeData.containsKey("cardholderName")) {
                        swipeData.put("cardholderName", "");
                    }
                    if (serviceCodeValue != null) {
                        swipeData.put("serviceCode", serviceCodeValue.length() >= 4
                                ? serviceCodeValue.substring(0, 3) : serviceCodeValue);
                    } else if (!swipeData.containsKey("serviceCode")) {
                        swipeData.put("serviceCode", "");
                    }
                    if (expiryDate != null) {
                        swipeData.put("expiryDate", expiryDate);
                    } else if (!swipeData.containsKey("expiryDate")) {
                        swipeData.put("expiryDate", "");
                    }
                    if (ksn != null) {
                        swipeData.put("ksn", ksn);
                    } else if (!swipeData.containsKey("ksn")) {
                        swipeData.put("ksn", "");
                    }
                    if (encTrack1 != null) {
                        swipeData.put("encTrack1", encTrack1);
                    } else if (!swipeData.containsKey("encTrack1")) {
                        swipeData.put("encTrack1", "");
                    }
                    if (encTrack2 != null) {
                        swipeData.put("encTrack2", encTrack2);
                    } else if (!swipeData.containsKey("encTrack2")) {
                        swipeData.put("encTrack2", "");
                    }
                    if (encTrack3 != null) {
                        swipeData.put("encTrack3", encTrack3);
                    } else if (!swipeData.containsKey("encTrack3")) {
                        swipeData.put("encTrack3", "");
                    }
                    if (track1LengthHex != null) {
                        swipeData.put("track1Length", "" + Integer.parseInt(track1LengthHex, 16));
                    } else if (!swipeData.containsKey("track1Length")) {
                        swipeData.put("track1Length", "");
                    }
                    if (track2LengthHex != null) {
                        swipeData.put("track2Length", "" + Integer.parseInt(track2LengthHex, 16));
                    } else if (!swipeData.containsKey("track2Length")) {
                        swipeData.put("track2Length", "");
                    }
                    if (track3LengthHex != null) {
                        swipeData.put("track3Length", "" + Integer.parseInt(track3LengthHex, 16));
                    } else if (!swipeData.containsKey("track3Length")) {
                        swipeData.put("track3Length", "");
                    }
                    if (encTracks != null) {
                        swipeData.put("encTracks", encTracks);
                    } else if (!swipeData.containsKey("encTracks")) {
                        swipeData.put("encTracks", "");
                    }
                    if (firstSubsidiaryHex != null) {
                        swipeData.put("firstSubsidiaryAccountNumber", HexUtil.hexToBytes(firstSubsidiaryHex));
                    } else if (!swipeData.containsKey("firstSubsidiaryAccountNumber")) {
                        swipeData.put("firstSubsidiaryAccountNumber", "");
                    }
                    if (secondSubsidiaryHex != null) {
                        swipeData.put("secondSubsidiaryAccountNumber", HexUtil.hexToBytes(secondSubsidiaryHex));
                    } else if (!swipeData.containsKey("secondSubsidiaryAccountNumber")) {
                        swipeData.put("secondSubsidiaryAccountNumber", "");
                    }
                    if (randomNumber != null) {
                        swipeData.put("randomNumber", randomNumber);
                    } else if (!swipeData.containsKey("randomNumber")) {
                        swipeData.put("randomNumber", "");
                    }
                    if (macAlgorithm != null) {
                        swipeData.put("cardDataMacAlgorithmIdAndMacDOL", macAlgorithm);
                    } else if (!swipeData.containsKey("cardDataMacAlgorithmIdAndMacDOL")) {
                        swipeData.put("cardDataMacAlgorithmIdAndMacDOL", "");
                    }
                    if (trackEncodingHex != null) {
                        // Bit 3 of the second byte marks BCD-encoded tracks
                        swipeData.put("trackEncoding",
                                (HexUtil.hexToBytes(trackEncodingHex)[1] >> 3 & 1) == 1 ? "BCD" : "ASCII");
                    } else if (!swipeData.containsKey("trackEncoding")) {
                        swipeData.put("trackEncoding", "");
                    }
                    if (!swipeData.containsKey("partialTrack")) {
                        swipeData.put("partialTrack", "");
                    }
                    if (!swipeData.containsKey("track1Status")) {
                        swipeData.put("track1Status", "");
                    }
                    if (!swipeData.containsKey("track2Status")) {
                        swipeData.put("track2Status", "");
                    }
                    if (!swipeData.containsKey("track3Status")) {
                        swipeData.put("track3Status", "");
                    }
                    if (!swipeData.containsKey("productType")) {
                        swipeData.put("productType", "");
                    }
                    if (!swipeData.containsKey("finalMessage")) {
                        swipeData.put("finalMessage", "");
                    }
                    if (!swipeData.containsKey("encWorkingKey")) {
                        swipeData.put("encWorkingKey", "");
                    }
                    if (formatId.equals("46") || formatId.equals("55") || formatId.equals("60") || formatId.equals("64")
                            || formatId.equals("65")) {
                        if (((String) swipeData.get("track1Length")).equals("0")) {
                            swipeData.put("encTrack1", "");
                        }
                        if (((String) swipeData.get("track2Length")).equals("0")) {
                            swipeData.put("encTrack2", "");
                        }
                        if (((String) swipeData.get("track3Length")).equals("0")) {
                            swipeData.put("encTrack3", "");
                        }
                        if (((String) swipeData.get("expiryDate")).equals("0000")) {
                            swipeData.put("expiryDate", "");
                        }
                        if (((String) swipeData.get("serviceCode")).equals("000")) {
                            swipeData.put("serviceCode", "");
                        }
                        if (swipeData.containsKey("PANLength")
                                && Integer.parseInt((String) swipeData.get("PANLength")) == 0) {
                            swipeData.put("PAN", "");
                            swipeData.put("maskedPAN", "");
                        }
                    }
                    if (posEntryMode != null) {
                        swipeData.put("posEntryMode", posEntryMode);
                    } else if (!swipeData.containsKey("posEntryMode")) {
                        swipeData.put("posEntryMode", "");
                    }
                    cardData = swipeData;
                } else if (cardStatusCode == 3) {
                    cardStatus = BBDeviceController.CardStatusType.TAP_CARD_DETECTED;
                    if (nfcCardUid != null && !nfcCardUid.equalsIgnoreCase("")) {
                        cardData = new Hashtable<>();
                        cardData.put("nfcCardUid", nfcCardUid);
                    } else {
                        cardData = null;
                    }
                } else if (cardStatusCode == 4) {
                    Hashtable manualData = new Hashtable<>();
                    if (maskedPanHex != null) {
                        String maskedPan = maskedPanHex.replaceAll("f", "X").replaceAll("F", "X");
                        while (maskedPan.endsWith("X")) {
                            maskedPan = maskedPan.substring(0, maskedPan.length() - 1);
                        }
                        manualData.put("maskedPAN", maskedPan);
                    } else if (!manualData.containsKey("maskedPAN")) {
                        manualData.put("maskedPAN", "");
                    }
                    if (encPan != null) {
                        manualData.put("encPAN", encPan);
                    } else if (!manualData.containsKey("encPAN")) {
                        manualData.put("encPAN", "");
                    }
                    if (expiryDate != null) {
                        manualData.put("expiryDate", expiryDate);
                    } else if (!manualData.containsKey("expiryDate")) {
                        manualData.put("expiryDate", "");
                    }
                    if (ksn != null) {
                        manualData.put("ksn", ksn);
                    } else if (!manualData.containsKey("ksn")) {
                        manualData.put("ksn", "");
                    }
                    if (posEntryMode != null) {
                        manualData.put("posEntryMode", posEntryMode);
                    } else if (!manualData.containsKey("posEntryMode")) {
                        manualData.put("posEntryMode", "");
                    }
                    cardStatus = BBDeviceController.CardStatusType.MANUAL_PAN_ENTRY;
                    cardData = manualData;
                } else if (cardStatusCode == 249) {
                    cardStatus = BBDeviceController.CardStatusType.KEY_ERROR;
                    cardData = null;
                } else if (cardStatusCode == 250) {
                    String invalidInputText = HexUtil.decodeHexText(invalidInputHex);
                    sendCommand(CommandBytes.CARD_RESULT_ACK, (byte) 0);
                    device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, invalidInputText);
                    return;
                } else if (cardStatusCode == 252) {
                    cardStatus = BBDeviceController.CardStatusType.MAG_HEAD_FAIL;
                    cardData = null;
                } else if (cardStatusCode == 254) {
                    cardStatus = BBDeviceController.CardStatusType.BAD_SWIPE;
                    cardData = null;
                } else if (cardStatusCode == 255) {
                    cardStatus = BBDeviceController.CardStatusType.NOT_ICC;
                    cardData = null;
                } else {
                    sendCommand(CommandBytes.CARD_RESULT_ACK, (byte) 12);
                    return;
                }
                sendCommand(CommandBytes.CARD_RESULT_ACK, (byte) 0);
                if (awaitingAck) {
                    awaitingAck = false;
                    String pan;
                    if (cardStatus == BBDeviceController.CardStatusType.MCR) {
                        String fullPan = (String) cardData.get("PAN");
                        String maskedPan = (String) cardData.get("maskedPAN");
                        if (fullPan != null && !fullPan.equals("")) {
                            pan = fullPan;
                        } else if (maskedPan != null && !maskedPan.equals("")) {
                            pan = maskedPan;
                        } else {
                            pan = "";
                        }
                    } else {
                        pan = "";
                    }
                    if (!deliverCached) {
                        device.notifyCardDetected(cardStatus, pan);
                    }
                } else if (!deliverCached) {
                    if (extraData != null) {
                        if (cardData == null) {
                            cardData = new Hashtable<>();
                        }
                        cardData.put("data", extraData);
                    }
                    if (extraTlv != null) {
                        Hashtable extraFields = BBDeviceController.parseTlv(extraTlv);
                        if (extraFields != null) {
                            if (cardData == null) {
                                cardData = new Hashtable<>();
                            }
                            Object[] keys = extraFields.keySet().toArray();
                            Arrays.sort(keys);
                            for (Object key : keys) {
                                cardData.put((String) key, (String) extraFields.get((String) key));
                            }
                        }
                    }
                    if (cardData == null) {
                        cardData = new Hashtable<>();
                    }
                    if (!serialNumber.equals("")) {
                        cardData.put("serialNumber", serialNumber);
                    }
                    if (!bId.equals("")) {
                        cardData.put("bID", bId);
                    }
                    device.notifyCardData(cardStatus, cardData);
                }
            } catch (Exception e) {
                sendCommand(CommandBytes.CARD_RESULT_ACK, (byte) 12);
            }
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.CARD_MODE_EVENT)) {
            String modeHex = AppConfig.findTag(parsedTlv, "DF0E").value;
            if (modeHex == null) {
                sendCommand(CommandBytes.CARD_MODE_EVENT_ACK, (byte) 12);
                return;
            }
            try {
                BBDeviceController.CheckOption selectionMode;
                switch (Integer.parseInt(modeHex, 16)) {
                    case 1:
                        selectionMode = BBDeviceController.CheckOption.SWIPE;
                        break;
                    case 2:
                        selectionMode = BBDeviceController.CheckOption.INSERT;
                        break;
                    case 3:
                        selectionMode = BBDeviceController.CheckOption.SWIPE_OR_INSERT;
                        break;
                    case 4:
                        selectionMode = BBDeviceController.CheckOption.TAP;
                        break;
                    case 5:
                        selectionMode = BBDeviceController.CheckOption.SWIPE_OR_TAP;
                        break;
                    case 6:
                        selectionMode = BBDeviceController.CheckOption.INSERT_OR_TAP;
                        break;
                    case 7:
                        selectionMode = BBDeviceController.CheckOption.SWIPE_OR_INSERT_OR_TAP;
                        break;
                    case 9:
                        selectionMode = BBDeviceController.CheckOption.MANUAL_PAN_ENTRY;
                        break;
                    default:
                        sendCommand(CommandBytes.CARD_MODE_EVENT_ACK, (byte) 12);
                        return;
                }
                sendCommand(CommandBytes.CARD_MODE_EVENT_ACK, (byte) 0);
                if (!deliverCached) {
                    device.setCardEntryMode(selectionMode);
                }
            } catch (Exception e) {
                sendCommand(CommandBytes.CARD_MODE_EVENT_ACK, (byte) 12);
            }
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.PIN_REQUEST_RESULT)) {
            String cancelHex = AppConfig.findTag(parsedTlv, "DF35").value;
            String resultHex = AppConfig.findTag(parsedTlv, "DE").value;
            String inputSourceHex = AppConfig.findTag(parsedTlv, "DF8205").value;
            String unavailableHex = AppConfig.findTag(parsedTlv, "DF822D").value;
            if (cancelHex != null) {
                try {
                    int cancelCode = Integer.parseInt(cancelHex, 16);
                    boolean cancelled;
                    if (cancelCode == 0) {
                        cancelled = true;
                    } else if (cancelCode == 1) {
                        cancelled = false;
                    } else {
                        device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                        return;
                    }
                    if (cancelled) {
                        Hashtable pinData = new Hashtable<>();
                        device.notifyPinResult(BBDeviceController.PinEntryResult.CANCEL, pinData);
                    }
                } catch (Exception e) {
                    device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                }
                return;
            }
            if (resultHex == null) {
                device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                return;
            }
            try {
                int resultCode = Integer.parseInt(resultHex, 16);
                boolean accepted;
                if (resultCode == 0) {
                    accepted = true;
                } else if (resultCode == 1) {
                    accepted = false;
                } else {
                    device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                    return;
                }
                if (!accepted) {
                    if (unavailableHex != null) {
                        device.reportError(BBDeviceController.ErrorCode.CMD_NOT_AVAILABLE,
                                HexUtil.decodeHexText(unavailableHex));
                        return;
                    }
                    device.reportError(BBDeviceController.ErrorCode.CMD_NOT_AVAILABLE, "");
                    return;
                }
                if (!deliverCached) {
                    BBDeviceController.InputSource inputSource = inputSourceHex != null
                            && Integer.parseInt(inputSourceHex, 16) == 0
                            ? BBDeviceController.InputSource.PHONE : BBDeviceController.InputSource.KEYPAD;
                    device.setInputDevice(inputSource);
                }
            } catch (Exception e) {
                device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
            }
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.PIN_RESULT)) {
            String pinResultHex = AppConfig.findTag(parsedTlv, "DF51").value;
            String epb = AppConfig.findTag(parsedTlv, "CE").value;
            String ksn = AppConfig.findTag(parsedTlv, "DF05").value;
            String randomNumber = AppConfig.findTag(parsedTlv, "CA").value;
            String encWorkingKey = AppConfig.findTag(parsedTlv, "DF5C").value;
            if (pinResultHex == null) {
                sendCommand(CommandBytes.PIN_RESULT_ACK, (byte) 12);
                return;
            }
            try {
                BBDeviceController.PinEntryResult pinResult;
                switch (Integer.parseInt(pinResultHex, 16)) {
                    case 0:
                        pinResult = BBDeviceController.PinEntryResult.ENTERED;
                        break;
                    case 1:
                        pinResult = BBDeviceController.PinEntryResult.CANCEL;
                        break;
                    case 2:
                        pinResult = BBDeviceController.PinEntryResult.TIMEOUT;
                        break;
                    case 3:
                        pinResult = BBDeviceController.PinEntryResult.KEY_ERROR;
                        break;
                    case 4:
                        pinResult = BBDeviceController.PinEntryResult.BYPASS;
                        break;
                    case 5:
                        pinResult = BBDeviceController.PinEntryResult.WRONG_PIN_LENGTH;
                        break;
                    case 6:
                        pinResult = BBDeviceController.PinEntryResult.INCORRECT_PIN;
                        break;
                    case 7:
                        sendCommand(CommandBytes.PIN_RESULT_ACK, (byte) 0);
                        device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, "");
                        return;
                    default:
                        sendCommand(CommandBytes.PIN_RESULT_ACK, (byte) 12);
                        return;
                }
                Hashtable pinData = new Hashtable<>();
                pinData.put("epb", epb == null ? "" : epb);
                pinData.put("ksn", ksn == null ? "" : ksn);
                pinData.put("randomNumber", randomNumber == null ? "" : randomNumber);
                pinData.put("encWorkingKey", encWorkingKey == null ? "" : encWorkingKey);
                sendCommand(CommandBytes.PIN_RESULT_ACK, (byte) 0);
                if (!deliverCached) {
                    device.notifyPinResult(pinResult, pinData);
                }
            } catch (Exception e) {
                sendCommand(CommandBytes.PIN_RESULT_ACK, (byte) 12);
            }
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.PIN_RESULT_EVENT)) {
            String pinResultHex = AppConfig.findTag(parsedTlv, "DF51").value;
            String epb = AppConfig.findTag(parsedTlv, "CE").value;
            String ksn = AppConfig.findTag(parsedTlv, "DF05").value;
            String randomNumber = AppConfig.findTag(parsedTlv, "CA").value;
            String encWorkingKey = AppConfig.findTag(parsedTlv, "DF5C").value;
            if (pinResultHex == null) {
                sendCommand(CommandBytes.PIN_RESULT_EVENT_ACK, (byte) 12);
                return;
            }
            try {
                BBDeviceController.PinEntryResult pinResult;
                switch (Integer.parseInt(pinResultHex, 16)) {
                    case 0:
                        pinResult = BBDeviceController.PinEntryResult.ENTERED;
                        break;
                    case 1:
                        pinResult = BBDeviceController.PinEntryResult.CANCEL;
                        break;
                    case 2:
                        pinResult = BBDeviceController.PinEntryResult.TIMEOUT;
                        break;
                    case 3:
                        pinResult = BBDeviceController.PinEntryResult.KEY_ERROR;
                        break;
                    case 4:
                        pinResult = BBDeviceController.PinEntryResult.BYPASS;
                        break;
                    case 5:
                        pinResult = BBDeviceController.PinEntryResult.WRONG_PIN_LENGTH;
                        break;
                    case 6:
                        pinResult = BBDeviceController.PinEntryResult.INCORRECT_PIN;
                        break;
                    case 7:
                        sendCommand(CommandBytes.PIN_RESULT_EVENT_ACK, (byte) 0);
                        device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, "");
                        return;
                    default:
                        sendCommand(CommandBytes.PIN_RESULT_EVENT_ACK, (byte) 12);
                        return;
                }
                Hashtable pinData = new Hashtable<>();
                pinData.put("epb", epb == null ? "" : epb);
                pinData.put("ksn", ksn == null ? "" : ksn);
                pinData.put("randomNumber", randomNumber == null ? "" : randomNumber);
                pinData.put("encWorkingKey", encWorkingKey == null ? "" : encWorkingKey);
                sendCommand(CommandBytes.PIN_RESULT_EVENT_ACK, (byte) 0);
                if (!deliverCached) {
                    device.notifyPinResult(pinResult, pinData);
                }
            } catch (Exception e) {
                sendCommand(CommandBytes.PIN_RESULT_EVENT_ACK, (byte) 12);
            }
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.ENCRYPT_STATUS)) {
            String resultHex = AppConfig.findTag(parsedTlv, "DE").value;
            String encData = AppConfig.findTag(parsedTlv, "DF1F").value;
            String ksn = AppConfig.findTag(parsedTlv, "DF06").value;
            try {
                int resultCode = Integer.parseInt(resultHex, 16);
                if (resultCode != 0) {
                    if (resultCode != 1) {
                        device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                        return;
                    }
                    device.reportError(BBDeviceController.ErrorCode.CMD_NOT_AVAILABLE, "");
                }
            } catch (Exception ignored) {
            }
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.ENCRYPT_DATA)) {
            String resultHex = AppConfig.findTag(parsedTlv, "DE").value;
            String encData = AppConfig.findTag(parsedTlv, "DF1F").value;
            String ksn = AppConfig.findTag(parsedTlv, "DF06").value;
            String mac = AppConfig.findTag(parsedTlv, "DF0B").value;
            String randomNumber = AppConfig.findTag(parsedTlv, "CA").value;
            String errorMessageHex = AppConfig.findTag(parsedTlv, "DF822D").value;
            try {
                int resultCode = Integer.parseInt(resultHex, 16);
                boolean success;
                if (resultCode == 0) {
                    success = true;
                } else if (resultCode == 1) {
                    success = false;
                } else {
                    sendCommand(CommandBytes.ENCRYPT_DATA_ACK, (byte) 12);
                    return;
                }
                Hashtable encryptResult = new Hashtable<>();
                if (success) {
                    if (encData != null) {
                        encryptResult.put("encData", encData);
                    }
                    if (ksn != null) {
                        encryptResult.put("ksn", ksn);
                    }
                    if (mac != null) {
                        encryptResult.put("mac", mac);
                    }
                    if (randomNumber != null) {
                        encryptResult.put("randomNumber", randomNumber);
                    }
                }
                if (errorMessageHex != null) {
                    encryptResult.put("errorMessage", HexUtil.decodeHexText(errorMessageHex));
                }
                sendCommand(CommandBytes.ENCRYPT_DATA_ACK, (byte) 0);
                if (!deliverCached) {
                    device.notifyMacResult(success, encryptResult);
                }
            } catch (Exception e) {
                sendCommand(CommandBytes.ENCRYPT_DATA_ACK, (byte) 12);
            }
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.RECORD_FIELDS_EVENT)) {
            sendCommand(CommandBytes.RECORD_FIELDS_EVENT_ACK, (byte) 0);
            if (!deliverCached) {
                device.notifyRecordFields();
            }
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.DATA_ACK_RESULT)) {
            // Nothing to do for this response.
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.INPUT_RESULT)) {
            String resultHex = AppConfig.findTag(parsedTlv, "DE").value;
            String invalidInputHex = AppConfig.findTag(parsedTlv, "DF822D").value;
            if (resultHex != null) {
                try {
                    int resultCode = Integer.parseInt(resultHex, 16);
                    if (resultCode == 1) {
                        String invalidInputText = HexUtil.decodeHexText(invalidInputHex);
                        device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, invalidInputText);
                    } else if (resultCode != 0) {
                        device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                    }
                } catch (Exception e) {
                    device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                }
            }
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.READY_EVENT)) {
            sendCommand(CommandBytes.READY_EVENT_ACK, (byte) 0);
            if (!currentKey.equals("")) {
                CommandQueue.sequence = 0;
                ApduCommand amountCommand = command = new ApduCommand(CommandBytes.AMOUNT_COMMAND, (byte) 0, (byte) 0,
                        HexUtil.hexToBytes(currentKey));
                currentKey = "";
                link.send(amountCommand);
                return;
            }
            deferAmount = true;
            if (!deliverCached) {
                device.notifyReady();
            }
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.AMOUNT_RESULT)) {
            String resultHex = AppConfig.findTag(parsedTlv, "DE").value;
            if (resultHex != null) {
                try {
                    int resultCode = Integer.parseInt(resultHex, 16);
                    if (resultCode == 1) {
                        device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, "");
                    } else if (resultCode != 0) {
                        device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                    }
                } catch (Exception e) {
                    device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                }
            }
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.APP_LIST)) {
            String applicationList = AppConfig.findTag(parsedTlv, "DF27").value;
            String optionHex = AppConfig.findTag(parsedTlv, "DF3E").value;
            if (applicationList == null || optionHex == null) {
                sendCommand(CommandBytes.APP_LIST_ACK, (byte) 12);
                return;
            }
            byte[] bytes = HexUtil.hexToBytes(applicationList);
            List applications = new ArrayList<>();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Names are separated by zero bytes
            for (int i = 0; i < bytes.length; i++) {
                byte value = bytes[i];
                if (value != 0) {
                    stream.write(value);
                } else if (stream.size() > 0) {
                    applications.add(new String(stream.toByteArray()));
                    stream.reset();
                }
            }
            if (applications.size() == 0) {
                sendCommand(CommandBytes.APP_LIST_ACK, (byte) 12);
                return;
            }
            boolean option;
            try {
                int optionCode = Integer.parseInt(optionHex, 16);
                if (optionCode == 0) {
                    option = false;
                } else if (optionCode == 1) {
                    option = true;
                } else {
                    sendCommand(CommandBytes.APP_LIST_ACK, (byte) 12);
                    return;
                }
            } catch (Exception e) {
                sendCommand(CommandBytes.APP_LIST_ACK, (byte) 12);
                return;
            }
            sendCommand(CommandBytes.APP_LIST_ACK, (byte) 0);
            if (!deliverCached) {
                device.notifyApplicationList(applications, option);
            }
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.APP_LIST_STATUS)) {
            // Nothing to do for this response.
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.INPUT_SOURCE_EVENT)) {
            String inputSourceHex = AppConfig.findTag(parsedTlv, "DF8205").value;
            sendCommand(CommandBytes.INPUT_SOURCE_EVENT_ACK, (byte) 0);
            if (!deliverCached) {
                BBDeviceController.InputSource inputSource = inputSourceHex != null
                        && Integer.parseInt(inputSourceHex, 16) != 0
                        ? BBDeviceController.InputSource.KEYPAD : BBDeviceController.InputSource.PHONE;
                device.setInputDevice(inputSource);
            }
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.PIN_STATUS)) {
            // Nothing to do for this response.
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.DATA_EVENT)) {
            String data = AppConfig.findTag(parsedTlv, "DF3B").value;
            String dataUpdate = AppConfig.findTag(parsedTlv, "DF3C").value;
            String dataComplete = AppConfig.findTag(parsedTlv, "DF3D").value;
            if (data != null) {
                sendCommand(CommandBytes.DATA_EVENT_ACK, (byte) 0);
                if (!deliverCached) {
                    device.notifyData(data);
                    return;
                }
                if (Arrays.equals(command.getCode(), CommandBytes.DATA_REQUEST_COMMAND)) {
                    sendResponseStatus((byte) 0);
                }
            } else if (dataUpdate != null) {
                sendCommand(CommandBytes.DATA_EVENT_ACK, (byte) 0);
                if (!deliverCached) {
                    device.notifyDataUpdate(dataUpdate);
                }
            } else {
                if (dataComplete == null) {
                    sendCommand(CommandBytes.DATA_EVENT_ACK, (byte) 12);
                    return;
                }
                sendCommand(CommandBytes.DATA_EVENT_ACK, (byte) 0);
                if (!deliverCached) {
                    device.notifyDataComplete(dataComplete);
                }
            }
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.DATA_STATUS)) {
            // Nothing to do for this response.
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.TRANSACTION_RESULT)) {
            String outcomeHex = AppConfig.findTag(parsedTlv, "DF2A").value;
            String amountAuthorised = AppConfig.findTag(parsedTlv, "9F04").value;
            if (outcomeHex == null) {
                sendCommand(CommandBytes.TRANSACTION_RESULT_ACK, (byte) 12);
                return;
            }
            try {
                BBDeviceController.TransactionOutcome outcome;
                switch (Integer.parseInt(outcomeHex, 16)) {
                    case 0:
                        outcome = BBDeviceController.TransactionOutcome.APPROVED;
                        break;
                    case 1:
                        outcome = BBDeviceController.TransactionOutcome.TERMINATED;
                        break;
                    case 2:
                        outcome = BBDeviceController.TransactionOutcome.DECLINED;
                        break;
                    case 3:
                        outcome = BBDeviceController.TransactionOutcome.CANCELED_OR_TIMEOUT;
                        break;
                    case 4:
                        outcome = BBDeviceController.TransactionOutcome.CAPK_FAIL;
                        break;
                    case 5:
                        outcome = BBDeviceController.TransactionOutcome.NOT_ICC;
                        break;
                    case 6:
                        outcome = BBDeviceController.TransactionOutcome.CARD_BLOCKED;
                        break;
                    case 7:
                        outcome = BBDeviceController.TransactionOutcome.DEVICE_ERROR;
                        break;
                    case 8:
                        outcome = BBDeviceController.TransactionOutcome.CARD_NOT_SUPPORTED;
                        break;
                    case 9:
                        outcome = BBDeviceController.TransactionOutcome.MISSING_MANDATORY_DATA;
                        break;
                    case 10:
                        outcome = BBDeviceController.TransactionOutcome.NO_EMV_APPS;
                        break;
                    case 11:
                        outcome = BBDeviceController.TransactionOutcome.INVALID_ICC_DATA;
                        break;
                    case 12:
                        outcome = BBDeviceController.TransactionOutcome.CONDITION_NOT_SATISFIED;
                        break;
                    case 13:
                        outcome = BBDeviceController.TransactionOutcome.APPLICATION_BLOCKED;
                        break;
                    case 14:
                        outcome = BBDeviceController.TransactionOutcome.NOT_ACCEPTED;
                        break;
                    case 20:
                        outcome = BBDeviceController.TransactionOutcome.ICC_CARD_REMOVED;
                        break;
                    case 23:
                        outcome = BBDeviceController.TransactionOutcome.CANCELED;
                        break;
                    case 24:
                        outcome = BBDeviceController.TransactionOutcome.TIMEOUT;
                        break;
                    default:
                        sendCommand(CommandBytes.TRANSACTION_RESULT_ACK, (byte) 12);
                        return;
                }
                sendCommand(CommandBytes.TRANSACTION_RESULT_ACK, (byte) 0);
                if (!deliverCached) {
                    device.notifyTransactionOutcome(outcome);
                }
            } catch (Exception e) {
                sendCommand(CommandBytes.TRANSACTION_RESULT_ACK, (byte) 12);
            }
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.JOB_DONE_EVENT)) {
            sendCommand(CommandBytes.JOB_DONE_EVENT_ACK, (byte) 0);
            if (!deliverCached) {
                device.notifyJobDone();
            }
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.TRANSACTION_STATUS)) {
            // Nothing to do for this response.
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.FINISH_EVENT)) {
            sendCommand(CommandBytes.FINISH_EVENT_ACK, (byte) 0);
            if (!deliverCached) {
                device.notifyFinished();
            }
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.FLAG_EVENT)) {
            String resultHex = AppConfig.findTag(parsedTlv, "DE").value;
            try {
                int resultCode = Integer.parseInt(resultHex, 16);
                boolean flag;
                if (resultCode == 0) {
                    flag = true;
                } else if (resultCode == 1) {
                    flag = false;
                } else {
                    sendCommand(CommandBytes.FLAG_EVENT_ACK, (byte) 12);
                    return;
                }
                sendCommand(CommandBytes.FLAG_EVENT_ACK, (byte) 0);
                if (!deliverCached) {
                    device.setBoolean(flag);
                }
            } catch (Exception e) {
                sendCommand(CommandBytes.FLAG_EVENT_ACK, (byte) 12);
            }
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.CARD_DATA_CANCEL_RESULT)) {
            String cancelHex = AppConfig.findTag(parsedTlv, "DF35").value;
            if (cancelHex != null) {
                try {
                    int cancelCode = Integer.parseInt(cancelHex, 16);
                    if (cancelCode != 0) {
                        if (cancelCode != 1) {
                            device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                        }
                        return;
                    }
                    if (awaitingAck) {
                        device.notifyPanResult(false, "");
                        return;
                    }
                    device.notifyCardDataResult(false, "");
                } catch (Exception e) {
                    device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                }
            }
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.CARD_DATA_EVENT)) {
            String cardDataTlv = AppConfig.findTag(parsedTlv, "DF46").value;
            sendCommand(CommandBytes.CARD_DATA_EVENT_ACK, (byte) 0);
            if (cardDataTlv != null && cardDataTlv.length() > 0) {
                if (awaitingAck) {
                    try {
                        Hashtable cardTags = BBDeviceController.parseTlv(cardDataTlv);
                        String pan = (String) cardTags.get("5A");
                        if (pan == null) {
                            pan = (String) cardTags.get("C4");
                        }
                        String maskedPan = (pan == null ? "" : pan).replaceAll("f", "X").replaceAll("F", "X");
                        while (maskedPan.endsWith("X")) {
                            maskedPan = maskedPan.substring(0, maskedPan.length() - 1);
                        }
                        if (!deliverCached) {
                            device.notifyPanResult(true, maskedPan);
                        }
                    } catch (Exception e) {
                        if (!deliverCached) {
                            device.notifyPanResult(false, "");
                        }
                    }
                } else if (!deliverCached) {
                    device.notifyCardDataResult(true, cardDataTlv);
                }
            } else if (awaitingAck) {
                if (!deliverCached) {
                    device.notifyPanResult(false, "");
                }
            } else if (!deliverCached) {
                device.notifyCardDataResult(false, null);
            }
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.RAW_DATA_EVENT)) {
            sendCommand(CommandBytes.RAW_DATA_EVENT_ACK, (byte) 0);
            if (!deliverCached) {
                device.notifyRawDirect(HexUtil.toHex(receivedCommand.getData()));
            }
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.CARD_DATA_STATUS)) {
            // Nothing to do for this response.
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.KSN_RESULT)) {
            String pinKsn = AppConfig.findTag(parsedTlv, "DF05").value;
            String emvKsn = AppConfig.findTag(parsedTlv, "DF06").value;
            String trackKsn = AppConfig.findTag(parsedTlv, "DF07").value;
            String uid = AppConfig.findTag(parsedTlv, "D8").value;
            String csn = AppConfig.findTag(parsedTlv, "DF31").value;
            if (pinKsn != null && emvKsn != null && trackKsn != null && uid != null) {
                Hashtable keyInfo = new Hashtable<>();
                keyInfo.put("pinKsn", pinKsn);
                keyInfo.put("emvKsn", emvKsn);
                keyInfo.put("trackKsn", trackKsn);
                keyInfo.put("uid", uid);
                keyInfo.put("csn", csn == null ? "" : csn);
                device.notifyKeyInfo(keyInfo);
                return;
            }
            device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.POWER_ON_RESULT)) {
            String resultHex = AppConfig.findTag(parsedTlv, "DE").value;
            String atr = AppConfig.findTag(parsedTlv, "DF13").value;
            String atrLengthHex = AppConfig.findTag(parsedTlv, "DF42").value;
            String ksn = AppConfig.findTag(parsedTlv, "DF06").value;
            try {
                int resultCode = Integer.parseInt(resultHex, 16);
                boolean success;
                if (resultCode == 0) {
                    success = true;
                } else if (resultCode == 1) {
                    success = false;
                } else {
                    device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                    return;
                }
                Hashtable atrData = new Hashtable<>();
                atrData.put("atr", atr == null ? "" : atr);
                atrData.put("atrLength", "" + Integer.parseInt(atrLengthHex == null ? "0" : atrLengthHex, 16));
                atrData.put("ksn", ksn == null ? "" : ksn);
                device.notifyAtr(success, atrData);
            } catch (Exception e) {
                device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
            }
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.POWER_OFF_RESULT)) {
            String resultHex = AppConfig.findTag(parsedTlv, "DE").value;
            try {
                int resultCode = Integer.parseInt(resultHex, 16);
                boolean success;
                if (resultCode == 0) {
                    success = true;
                } else if (resultCode == 1) {
                    success = false;
                } else {
                    device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                    return;
                }
                device.setCertStatus(success);
            } catch (Exception e) {
                device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
            }
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.APDU_RESULT)) {
            String resultHex = AppConfig.findTag(parsedTlv, "DE").value;
            String apduLengthHex = AppConfig.findTag(parsedTlv, "DF43").value;
            String apdu = AppConfig.findTag(parsedTlv, "DF15").value;
            String valueDf44 = AppConfig.findTag(parsedTlv, "DF44").value;
            try {
                int resultCode = Integer.parseInt(resultHex, 16);
                boolean success;
                if (resultCode == 0) {
                    success = true;
                } else if (resultCode == 1) {
                    success = false;
                } else {
                    device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                    return;
                }
                Hashtable apduData;
                if (success) {
                    if (apdu == null) {
                        device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                        return;
                    }
                    apduData = new Hashtable<>();
                    apduData.put("apdu", apdu);
                    if (apduLengthHex != null) {
                        apduData.put("apduLength", String.valueOf(Integer.parseInt(apduLengthHex, 16)));
                    }
                } else {
                    apduData = null;
                }
                device.notifyApdu(success, apduData);
            } catch (Exception e) {
                device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
            }
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.READ_TAGS_RESULT)) {
            String statusHex = AppConfig.findTag(parsedTlv, "DF54").value;
            String resultHex = AppConfig.findTag(parsedTlv, "DE").value;
            String singleTagTlv = AppConfig.findTag(parsedTlv, "E0").value;
            String settingsTlv = AppConfig.findTag(parsedTlv, "E1").value;
            String valuesTlv = AppConfig.findTag(parsedTlv, "E3").value;
            String statusesTlv = AppConfig.findTag(parsedTlv, "E4").value;
            if (statusHex != null) {
                try {
                    int statusCode = Integer.parseInt(statusHex, 16);
                    BBDeviceController.TagStatus tagStatus;
                    if (statusCode == 0) {
                        tagStatus = BBDeviceController.TagStatus.SUCCESS;
                    } else if (statusCode == 1) {
                        tagStatus = BBDeviceController.TagStatus.TAG_NOT_FOUND;
                    } else if (statusCode == 2) {
                        tagStatus = BBDeviceController.TagStatus.INVALID_LENGTH;
                    } else if (statusCode == 3) {
                        tagStatus = BBDeviceController.TagStatus.BOOTLOADER_NOT_SUPPORTED;
                    } else if (statusCode == 5) {
                        tagStatus = BBDeviceController.TagStatus.TAG_NOT_ALLOWED_TO_ACCESS;
                    } else if (statusCode == 6) {
                        tagStatus = BBDeviceController.TagStatus.USER_DEFINED_DATA_NOT_ENALBLED;
                    } else {
                        device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                        return;
                    }
                    String tagValue = "";
                    if (tagStatus == BBDeviceController.TagStatus.SUCCESS) {
                        for (int i = 0; i < parsedTlv.size(); i++) {
                            TlvTag tag = (TlvTag) parsedTlv.get(i);
                            if (!tag.name.equalsIgnoreCase("DF54") && (tagValue.equals("") || !tag.enabled)) {
                                tagValue = tag.value;
                            }
                        }
                        if (tagValue.equals("")) {
                            device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                            return;
                        }
                    }
                    device.notifyTagValue(tagStatus, tagValue);
                } catch (Exception e) {
                    device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                }
                return;
            }
            if (resultHex == null) {
                device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                return;
            }
            if (singleTagTlv == null) {
                if (settingsTlv != null && device.connectionType == BBDeviceController.ConnectionType.WIFI) {
                    Hashtable settingTags = BBDeviceController.parseTlv(settingsTlv);
                    if (settingTags != null) {
                        try {
                            int resultCode = Integer.parseInt(resultHex, 16);
                            Hashtable wifiSettings = new Hashtable<>();
                            Hashtable otherSettings = new Hashtable<>();
                            if (resultCode != 0) {
                                if (resultCode != 1) {
                                    device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                                    return;
                                }
                                Object[] keys = settingTags.keySet().toArray();
                                Arrays.sort(keys);
                                for (Object key : keys) {
                                    try {
                                        int tagStatusCode = Integer.parseInt((String) settingTags.get(key), 16);
                                        BBDeviceController.TagStatus tagStatus;
                                        if (tagStatusCode == 0) {
                                            tagStatus = BBDeviceController.TagStatus.SUCCESS;
                                        } else if (tagStatusCode == 1) {
                                            tagStatus = BBDeviceController.TagStatus.TAG_NOT_FOUND;
                                        } else if (tagStatusCode == 2) {
                                            tagStatus = BBDeviceController.TagStatus.INVALID_LENGTH;
                                        } else if (tagStatusCode == 3) {
                                            tagStatus = BBDeviceController.TagStatus.BOOTLOADER_NOT_SUPPORTED;
                                        } else if (tagStatusCode == 5) {
                                            tagStatus = BBDeviceController.TagStatus.TAG_NOT_ALLOWED_TO_ACCESS;
                                        } else if (tagStatusCode == 6) {
                                            tagStatus = BBDeviceController.TagStatus.USER_DEFINED_DATA_NOT_ENALBLED;
                                        } else {
                                            device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                                            return;
                                        }
                                        if (device.connectionType == BBDeviceController.ConnectionType.WIFI
                                                && (key.equals("DF8209") || key.equals("DF820A")
                                                || key.equals("DF8214") || key.equals("DF8212"))) {
                                            String settingName;
                                            if (key.equals("DF8209")) {
                                                settingName = "ssid";
                                            } else if (key.equals("DF8214")) {
                                                settingName = "url";
                                            } else if (key.equals("DF8212")) {
                                                settingName = "portNumber";
                                            } else if (key.equals("DF820A")) {
                                                settingName = "password";
                                            } else {
                                                continue;
                                            }
                                            wifiSettings.put(settingName, tagStatus);
                                        } else {
                                            otherSettings.put((String) key, tagStatus);
                                        }
                                    } catch (Exception e) {
                                        device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                                        return;
                                    }
                                }
                                if (device.connectionType == BBDeviceController.ConnectionType.WIFI) {
                                    device.notifyWifiSettings(false, wifiSettings);
                                    return;
                                }
                                BBDeviceController.reportReadNotSupported();
                                return;
                            }
                            Object[] keys = settingTags.keySet().toArray();
                            Arrays.sort(keys);
                            for (Object key : keys) {
                                if (device.connectionType == BBDeviceController.ConnectionType.WIFI
                                        && (key.equals("DF8209") || key.equals("DF820A")
                                        || key.equals("DF8214") || key.equals("DF8212"))) {
                                    if (key.equals("DF8209")) {
                                        String ssidHex = (String) settingTags.get("DF8209");
                                        wifiSettings.put("ssid", ssidHex == null ? "" : HexUtil.hexToBytes(ssidHex));
                                    }
                                    if (key.equals("DF8214")) {
                                        String urlHex = (String) settingTags.get("DF8214");
                                        wifiSettings.put("url", urlHex == null ? "" : HexUtil.hexToBytes(urlHex));
                                    }
                                    if (key.equals("DF8212")) {
                                        String portHex = (String) settingTags.get("DF8212");
                                        String portNumber;
                                        if (portHex == null) {
                                            portNumber = "";
                                        } else {
                                            // The port is stored little-endian
                                            portNumber = Integer.toString(Integer.parseInt(portHex.substring(6, 8)
                                                    + portHex.substring(4, 6) + portHex.substring(2, 4)
                                                    + portHex.substring(0, 2), 16));
                                        }
                                        wifiSettings.put("portNumber", portNumber);
                                    }
                                    if (key.equals("DF820A")) {
                                        String passwordHex = (String) settingTags.get("DF820A");
                                        wifiSettings.put("password",
                                                passwordHex == null ? "" : HexUtil.hexToBytes(passwordHex));
                                    }
                                } else {
                                    otherSettings.put((String) key, settingTags.get(key));
                                }
                            }
                            if (device.connectionType == BBDeviceController.ConnectionType.WIFI) {
                                device.notifyWifiSettings(true, wifiSettings);
                                return;
                            }
                            BBDeviceController.reportReadNotSupported();
                        } catch (Exception e) {
                            device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                        }
                        return;
                    }
                    device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                    return;
                }
                if (valuesTlv != null && statusesTlv != null) {
                    Hashtable tagValues = BBDeviceController.parseTlv(valuesTlv);
                    Hashtable tagStatuses = BBDeviceController.parseTlv(statusesTlv);
                    Hashtable aidSettings = new Hashtable<>();
                    if (tagValues != null) {
                        Object[] keys = tagValues.keySet().toArray();
                        Arrays.sort(keys);
                        for (Object key : keys) {
                            try {
                                String settingName = device.connectionType == BBDeviceController.ConnectionType.AID
                                        ? HexUtil.toAidKey((String) key) : (String) key;
                                aidSettings.put(settingName, (String) tagValues.get(key));
                            } catch (Exception e) {
                                device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                                return;
                            }
                        }
                    }
                    if (tagStatuses != null) {
                        Object[] keys = tagStatuses.keySet().toArray();
                        Arrays.sort(keys);
                        for (Object key : keys) {
                            try {
                                int tagStatusCode = Integer.parseInt((String) tagStatuses.get(key), 16);
                                BBDeviceController.TagStatus tagStatus;
                                if (tagStatusCode == 0) {
                                    tagStatus = BBDeviceController.TagStatus.SUCCESS;
                                } else if (tagStatusCode == 1) {
                                    tagStatus = BBDeviceController.TagStatus.TAG_NOT_FOUND;
                                } else if (tagStatusCode == 2) {
                                    tagStatus = BBDeviceController.TagStatus.INVALID_LENGTH;
                                } else if (tagStatusCode == 3) {
                                    tagStatus = BBDeviceController.TagStatus.BOOTLOADER_NOT_SUPPORTED;
                                } else if (tagStatusCode == 5) {
                                    tagStatus = BBDeviceController.TagStatus.TAG_NOT_ALLOWED_TO_ACCESS;
                                } else if (tagStatusCode == 6) {
                                    tagStatus = BBDeviceController.TagStatus.USER_DEFINED_DATA_NOT_ENALBLED;
                                } else {
                                    device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                                    return;
                                }
                                aidSettings.put(device.connectionType == BBDeviceController.ConnectionType.AID
                                        ? HexUtil.toAidKey((String) key) : (String) key, tagStatus);
                            } catch (Exception e) {
                                device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                                return;
                            }
                        }
                        if (device.connectionType == BBDeviceController.ConnectionType.AID) {
                            device.notifyAidSettings(aidSettings);
                        }
                        return;
                    }
                    device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                    return;
                }
                device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                return;
            }
            Hashtable singleTag = BBDeviceController.parseTlv(singleTagTlv);
            if (singleTag == null) {
                device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                return;
            }
            try {
                int resultCode = Integer.parseInt(resultHex, 16);
                if (resultCode != 0) {
                    if (resultCode != 1) {
                        device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                        return;
                    }
                    Object[] keys = singleTag.keySet().toArray();
                    Arrays.sort(keys);
                    if (keys.length != 0) {
                        Object key = keys[0];
                        try {
                            int tagStatusCode = Integer.parseInt((String) singleTag.get(key), 16);
                            BBDeviceController.TagStatus tagStatus;
                            if (tagStatusCode == 0) {
                                tagStatus = BBDeviceController.TagStatus.SUCCESS;
                            } else if (tagStatusCode == 1) {
                                tagStatus = BBDeviceController.TagStatus.TAG_NOT_FOUND;
                            } else if (tagStatusCode == 2) {
                                tagStatus = BBDeviceController.TagStatus.INVALID_LENGTH;
                            } else if (tagStatusCode == 3) {
                                tagStatus = BBDeviceController.TagStatus.BOOTLOADER_NOT_SUPPORTED;
                            } else if (tagStatusCode == 5) {
                                tagStatus = BBDeviceController.TagStatus.TAG_NOT_ALLOWED_TO_ACCESS;
                            } else if (tagStatusCode == 6) {
                                tagStatus = BBDeviceController.TagStatus.USER_DEFINED_DATA_NOT_ENALBLED;
                            } else {
                                device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                                return;
                            }
                            if (device.connectionType == BBDeviceController.ConnectionType.GPRS
                                    && key.equals("DF8238")) {
                                Hashtable gprsSettings = new Hashtable<>();
                                gprsSettings.put("gprs", tagStatus);
                                device.notifyGprsSettings(false, gprsSettings);
                                return;
                            }
                            if (device.connectionType == BBDeviceController.ConnectionType.WIFI
                                    && (key.equals("DF8209") || key.equals("DF820A")
                                    || key.equals("DF8214") || key.equals("DF8212"))) {
                                Hashtable wifiSettings = new Hashtable<>();
                                if (key.equals("DF8209")) {
                                    wifiSettings.put("ssid", tagStatus);
                                } else if (key.equals("DF820A")) {
                                    wifiSettings.put("password", tagStatus);
                                } else if (key.equals("DF8214")) {
                                    wifiSettings.put("url", tagStatus);
                                } else if (key.equals("DF8212")) {
                                    wifiSettings.put("portNumber", tagStatus);
                                }
                                device.notifyWifiSettings(false, wifiSettings);
                                return;
                            }
                            device.notifyTagValue(tagStatus, "");
                        } catch (Exception e) {
                            device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                        }
                    }
                } else {
                    Object[] keys = singleTag.keySet().toArray();
                    Arrays.sort(keys);
                    if (keys.length != 0) {
                        Object key = keys[0];
                        if (device.connectionType == BBDeviceController.ConnectionType.GPRS
                                && key.equals("DF8238")) {
                            Hashtable gprsSettings = new Hashtable<>();
                            String gprsData = (String) singleTag.get(key);
                            // Length-prefixed fields: operator, APN, user name, password
                            int operatorEnd = ((Integer.parseInt(gprsData.substring(0, 2), 16) - 1) << 1) + 4;
                            String operatorHex = gprsData.substring(4, operatorEnd);
                            int apnStart = operatorEnd + 2;
                            int apnEnd = (Integer.parseInt(gprsData.substring(operatorEnd, apnStart), 16) << 1)
                                    + apnStart;
                            String apnHex = gprsData.substring(apnStart, apnEnd);
                            int usernameStart = apnEnd + 2;
                            int usernameEnd = (Integer.parseInt(gprsData.substring(apnEnd, usernameStart), 16) << 1)
                                    + usernameStart;
                            String usernameHex = gprsData.substring(usernameStart, usernameEnd);
                            int passwordStart = usernameEnd + 2;
                            String passwordHex = gprsData.substring(passwordStart,
                                    (Integer.parseInt(gprsData.substring(usernameEnd, passwordStart), 16) << 1)
                                            + passwordStart);
                            gprsSettings.put("operator", HexUtil.hexToBytes(operatorHex));
                            gprsSettings.put("apn", HexUtil.hexToBytes(apnHex));
                            gprsSettings.put("username", HexUtil.hexToBytes(usernameHex));
                            gprsSettings.put("password", HexUtil.hexToBytes(passwordHex));
                            device.notifyGprsSettings(true, gprsSettings);
                            return;
                        }
                        if (device.connectionType == BBDeviceController.ConnectionType.WIFI
                                && (key.equals("DF8209") || key.equals("DF820A")
                                || key.equals("DF8214") || key.equals("DF8212"))) {
                            Hashtable wifiSettings = new Hashtable<>();
                            if (key.equals("DF8209")) {
                                String ssidHex = (String) singleTag.get("DF8209");
                                wifiSettings.put("ssid", ssidHex == null ? "" : HexUtil.hexToBytes(ssidHex));
                            } else if (key.equals("DF8214")) {
                                String urlHex = (String) singleTag.get("DF8214");
                                wifiSettings.put("url", urlHex == null ? "" : HexUtil.hexToBytes(urlHex));
                            } else if (key.equals("DF8212")) {
                                String portHex = (String) singleTag.get("DF8212");
                                // The port is stored little-endian
                                wifiSettings.put("portNumber", portHex == null ? ""
                                        : Integer.toString(Integer.parseInt(portHex.substring(6, 8)
                                        + portHex.substring(4, 6) + portHex.substring(2, 4)
                                        + portHex.substring(0, 2), 16)));
                            } else if (key.equals("DF820A")) {
                                String passwordHex = (String) singleTag.get("DF820A");
                                wifiSettings.put("password", passwordHex == null ? "" : HexUtil.hexToBytes(passwordHex));
                            }
                            device.notifyWifiSettings(true, wifiSettings);
                            return;
                        }
                        device.notifyTagValue(BBDeviceController.TagStatus.SUCCESS, (String) singleTag.get(key));
                    }
                }
            } catch (Exception e) {
                device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
            }
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.WRITE_TAGS_RESULT)) {
            String statusHex = AppConfig.findTag(parsedTlv, "DF55").value;
            String resultHex = AppConfig.findTag(parsedTlv, "DE").value;
            String singleTagTlv = AppConfig.findTag(parsedTlv, "E0").value;
            String settingsTlv = AppConfig.findTag(parsedTlv, "E1").value;
            if (statusHex != null) {
                try {
                    BBDeviceController.TagStatus tagStatus;
                    switch (Integer.parseInt(statusHex, 16)) {
                        case 0:
                            tagStatus = BBDeviceController.TagStatus.SUCCESS;
                            break;
                        case 1:
                            tagStatus = BBDeviceController.TagStatus.TAG_NOT_FOUND;
                            break;
                        case 2:
                            tagStatus = BBDeviceController.TagStatus.INVALID_LENGTH;
                            break;
                        case 3:
                            tagStatus = BBDeviceController.TagStatus.INVALID_TLV_FORMAT;
                            break;
                        case 4:
                            tagStatus = BBDeviceController.TagStatus.BOOTLOADER_NOT_SUPPORTED;
                            break;
                        case 5:
                            tagStatus = BBDeviceController.TagStatus.TAG_NOT_ALLOWED_TO_ACCESS;
                            break;
                        case 6:
                            tagStatus = BBDeviceController.TagStatus.USER_DEFINED_DATA_NOT_ENALBLED;
                            break;
                        case 7:
                            tagStatus = BBDeviceController.TagStatus.TAG_NOT_WRITTEN_CORRECTLY;
                            break;
                        case 8:
                            tagStatus = BBDeviceController.TagStatus.INVALID_VALUE;
                            break;
                        default:
                            device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                            return;
                    }
                    device.notifyTagStatus(tagStatus);
                } catch (Exception e) {
                    device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                }
                return;
            }
            if (resultHex == null) {
                device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                return;
            }
            if (singleTagTlv == null) {
                if (settingsTlv != null) {
                    Hashtable settingTags = BBDeviceController.parseTlv(settingsTlv);
                    if (settingTags != null) {
                        try {
                            int resultCode = Integer.parseInt(resultHex, 16);
                            boolean success = true;
                            if (resultCode != 0) {
                                if (resultCode != 1) {
                                    device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                                    return;
                                }
                                success = false;
                            }
                            Hashtable writeStatuses = new Hashtable<>();
                            Object[] keys = settingTags.keySet().toArray();
                            Arrays.sort(keys);
                            for (Object key : keys) {
                                try {
                                    BBDeviceController.TagStatus tagStatus;
                                    switch (Integer.parseInt((String) settingTags.get(key), 16)) {
                                        case 0:
                                            tagStatus = BBDeviceController.TagStatus.SUCCESS;
                                            break;
                                        case 1:
                                            tagStatus = BBDeviceController.TagStatus.TAG_NOT_FOUND;
                                            break;
                                        case 2:
                                            tagStatus = BBDeviceController.TagStatus.INVALID_LENGTH;
                                            break;
                                        case 3:
                                            tagStatus = BBDeviceController.TagStatus.INVALID_TLV_FORMAT;
                                            break;
                                        case 4:
                                            tagStatus = BBDeviceController.TagStatus.BOOTLOADER_NOT_SUPPORTED;
                                            break;
                                        case 5:
                                            tagStatus = BBDeviceController.TagStatus.TAG_NOT_ALLOWED_TO_ACCESS;
                                            break;
                                        case 6:
                                            tagStatus = BBDeviceController.TagStatus.USER_DEFINED_DATA_NOT_ENALBLED;
                                            break;
                                        case 7:
                                            tagStatus = BBDeviceController.TagStatus.TAG_NOT_WRITTEN_CORRECTLY;
                                            break;
                                        case 8:
                                            tagStatus = BBDeviceController.TagStatus.INVALID_VALUE;
                                            break;
                                        default:
                                            device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                                            return;
                                    }
                                    String settingName;
                                    if (device.connectionType == BBDeviceController.ConnectionType.WIFI
                                            && (settingTags.containsKey("DF8209")
                                            || settingTags.containsKey("DF8214")
                                            || settingTags.containsKey("DF8212")
                                            || settingTags.containsKey("DF820A"))) {
                                        if (key.equals("DF8209")) {
                                            settingName = "ssid";
                                        } else if (key.equals("DF820A")) {
                                            settingName = "password";
                                        } else if (key.equals("DF8214")) {
                                            settingName = "url";
                                        } else if (key.equals("DF8212")) {
                                            settingName = "portNumber";
                                        } else {
                                            continue;
                                        }
                                    } else {
                                        settingName = device.connectionType == BBDeviceController.ConnectionType.AID
                                                ? HexUtil.toAidKey((String) key) : (String) key;
                                    }
                                    writeStatuses.put(settingName, tagStatus);
                                } catch (Exception ignored) {
                                }
                            }
                            if (device.connectionType == BBDeviceController.ConnectionType.WIFI
                                    && (settingTags.containsKey("DF8209")
                                    || settingTags.containsKey("DF8214")
                                    || settingTags.containsKey("DF8212")
                                    || settingTags.containsKey("DF820A"))) {
                                device.notifyWifiSettingsUpdated(success, writeStatuses);
                                return;
                            }
                            if (device.connectionType == BBDeviceController.ConnectionType.AID) {
                                device.notifyAidSettingsUpdated(writeStatuses);
                                return;
                            }
                            BBDeviceController.reportWriteNotSupported();
                        } catch (Exception e) {
                            device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                        }
                        return;
                    }
                    device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                    return;
                }
                device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                return;
            }
            Hashtable singleTag = BBDeviceController.parseTlv(singleTagTlv);
            if (singleTag == null) {
                device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                return;
            }
            try {
                int resultCode = Integer.parseInt(resultHex, 16);
                boolean success = true;
                if (resultCode != 0) {
                    if (resultCode != 1) {
                        device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                        return;
                    }
                    success = false;
                }
                Hashtable writeStatuses = new Hashtable<>();
                Object[] keys = singleTag.keySet().toArray();
                Arrays.sort(keys);
                if (keys.length != 0) {
                    Object key = keys[0];
                    BBDeviceController.TagStatus tagStatus;
                    switch (Integer.parseInt((String) singleTag.get(key), 16)) {
                        case 0:
                            tagStatus = BBDeviceController.TagStatus.SUCCESS;
                            break;
                        case 1:
                            tagStatus = BBDeviceController.TagStatus.TAG_NOT_FOUND;
                            break;
                        case 2:
                            tagStatus = BBDeviceController.TagStatus.INVALID_LENGTH;
                            break;
                        case 3:
                            tagStatus = BBDeviceController.TagStatus.INVALID_TLV_FORMAT;
                            break;
                        case 4:
                            tagStatus = BBDeviceController.TagStatus.BOOTLOADER_NOT_SUPPORTED;
                            break;
                        case 5:
                            tagStatus = BBDeviceController.TagStatus.TAG_NOT_ALLOWED_TO_ACCESS;
                            break;
                        case 6:
                            tagStatus = BBDeviceController.TagStatus.USER_DEFINED_DATA_NOT_ENALBLED;
                            break;
                        case 7:
                            tagStatus = BBDeviceController.TagStatus.TAG_NOT_WRITTEN_CORRECTLY;
                            break;
                        case 8:
                            tagStatus = BBDeviceController.TagStatus.INVALID_VALUE;
                            break;
                        default:
                            device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                            return;
                    }
                    if (device.connectionType == BBDeviceController.ConnectionType.GPRS && key.equals("DF8238")) {
                        writeStatuses.put("gprs", tagStatus);
                        device.notifyGprsSettingsUpdated(success, writeStatuses);
                        return;
                    }
                    if (device.connectionType == BBDeviceController.ConnectionType.WIFI
                            && (key.equals("DF8209") || key.equals("DF820A")
                            || key.equals("DF8214") || key.equals("DF8212"))) {
                        if (key.equals("DF8209")) {
                            writeStatuses.put("ssid", tagStatus);
                        } else if (key.equals("DF820A")) {
                            writeStatuses.put("password", tagStatus);
                        } else if (key.equals("DF8214")) {
                            writeStatuses.put("url", tagStatus);
                        } else if (key.equals("DF8212")) {
                            writeStatuses.put("portNumber", tagStatus);
                        }
                        device.notifyWifiSettingsUpdated(success, writeStatuses);
                        return;
                    }
                    device.notifyTagStatus(tagStatus);
                }
            } catch (Exception e) {
                device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
            }
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.PIN_BLOCK_RESULT)) {
            String resultHex = AppConfig.findTag(parsedTlv, "DE").value;
            String epb = AppConfig.findTag(parsedTlv, "CE").value;
            String ksn = AppConfig.findTag(parsedTlv, "DF05").value;
            String randomNumber = AppConfig.findTag(parsedTlv, "CA").value;
            String encWorkingKey = AppConfig.findTag(parsedTlv, "DF5C").value;
            String errorMessageHex = AppConfig.findTag(parsedTlv, "DF822D").value;
            boolean success;
            if (resultHex != null) {
                try {
                    int resultCode = Integer.parseInt(resultHex, 16);
                    if (resultCode != 0) {
                        if (resultCode != 1) {
                            device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                            return;
                        }
                        Hashtable failure = new Hashtable<>();
                        if (errorMessageHex != null) {
                            failure.put("errorMessage", HexUtil.decodeHexText(errorMessageHex));
                        }
                        device.notifyMacResultAlt(false, failure);
                        return;
                    }
                } catch (Exception e) {
                    device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                    return;
                }
                success = true;
            } else {
                success = false;
            }
            if (epb != null) {
                success = true;
            }
            Hashtable pinData = new Hashtable<>();
            pinData.put("epb", epb == null ? "" : epb);
            pinData.put("ksn", ksn == null ? "" : ksn);
            pinData.put("randomNumber", randomNumber == null ? "" : randomNumber);
            pinData.put("encWorkingKey", encWorkingKey == null ? "" : encWorkingKey);
            if (errorMessageHex != null) {
                pinData.put("errorMessage", HexUtil.decodeHexText(errorMessageHex));
                success = false;
            }
            device.notifyMacResultAlt(success, pinData);
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.ECHO_TEST)) {
            String echoHex = AppConfig.findTag(parsedTlv, "DF45").value;
            if (echoHex == null) {
                LoopbackTest.finish(false);
                return;
            }
            byte[] echoBytes = HexUtil.hexToBytes(echoHex);
            // Every byte must equal its own position
            for (int i = 0; i < echoBytes.length; i++) {
                if ((echoBytes[i] & 0xff) != (i & 0xff)) {
                    LoopbackTest.finish(false);
                    return;
                }
            }
            LoopbackTest.finish(true);
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.CONFIRM_REQUEST)) {
            String resultHex = AppConfig.findTag(parsedTlv, "DE").value;
            try {
                int resultCode = Integer.parseInt(resultHex, 16);
                boolean confirmed;
                if (resultCode == 0) {
                    confirmed = true;
                } else if (resultCode == 1) {
                    confirmed = false;
                } else {
                    sendCommand(CommandBytes.CONFIRM_REQUEST_ACK, (byte) 12);
                    return;
                }
                sendCommand(CommandBytes.CONFIRM_REQUEST_ACK, (byte) 0);
                if (!deliverCached) {
                    device.setAccepted(confirmed);
                }
            } catch (Exception e) {
                sendCommand(CommandBytes.CONFIRM_REQUEST_ACK, (byte) 12);
            }
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.ACCEPT_RESULT)) {
            String resultHex = AppConfig.findTag(parsedTlv, "DE").value;
            try {
                if (resultHex != null) {
                    int resultCode = Integer.parseInt(resultHex, 16);
                    boolean accepted;
                    if (resultCode == 0) {
                        accepted = true;
                    } else if (resultCode == 1) {
                        accepted = false;
                    } else {
                        device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                        return;
                    }
                    device.setAcceptedAlt(accepted);
                    return;
                }
                device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
            } catch (Exception e) {
                device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
            }
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.SELECTION_EVENT)) {
            String resultHex = AppConfig.findTag(parsedTlv, "DE").value;
            String selectionStatusHex = AppConfig.findTag(parsedTlv, "DF860E").value;
            String selectedIndexHex = AppConfig.findTag(parsedTlv, "DF860C").value;
            if (selectionStatusHex == null) {
                sendCommand(CommandBytes.SELECTION_EVENT_ACK, (byte) 12);
                device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                return;
            }
            try {
                int selectionStatus = Integer.parseInt(selectionStatusHex, 16);
                if (selectionStatus == 0) {
                    if (selectedIndexHex == null) {
                        sendCommand(CommandBytes.SELECTION_EVENT_ACK, (byte) 12);
                        device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                        return;
                    }
                    sendCommand(CommandBytes.SELECTION_EVENT_ACK, (byte) 0);
                    if (!deliverCached) {
                        device.notifySelection(BBDeviceController.SelectionResult.SUCCESS,
                                Integer.parseInt(selectedIndexHex, 16));
                    }
                } else if (selectionStatus == 1) {
                    sendCommand(CommandBytes.SELECTION_EVENT_ACK, (byte) 0);
                    if (!deliverCached) {
                        device.notifySelection(BBDeviceController.SelectionResult.TIMEOUT, 0);
                    }
                } else if (selectionStatus == 2) {
                    sendCommand(CommandBytes.SELECTION_EVENT_ACK, (byte) 0);
                    if (!deliverCached) {
                        device.notifySelection(BBDeviceController.SelectionResult.CANCEL, 0);
                    }
                } else if (selectionStatus == 3) {
                    sendCommand(CommandBytes.SELECTION_EVENT_ACK, (byte) 0);
                    if (!deliverCached) {
                        device.notifySelection(BBDeviceController.SelectionResult.INVALID_SELECTION, 0);
                    }
                } else {
                    sendCommand(CommandBytes.SELECTION_EVENT_ACK, (byte) 12);
                    device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                }
            } catch (Exception e) {
                sendCommand(CommandBytes.SELECTION_EVENT_ACK, (byte) 12);
                device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
            }
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.PRINT_RESPONSE)) {
            String resultHex = AppConfig.findTag(parsedTlv, "DE").value;
            String cancelHex = AppConfig.findTag(parsedTlv, "DF35").value;
            try {
                if (cancelHex != null) {
                    int cancelCode = Integer.parseInt(cancelHex, 16);
                    boolean cancelled;
                    if (cancelCode == 0) {
                        cancelled = true;
                    } else if (cancelCode == 1) {
                        cancelled = false;
                    } else {
                        device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                        return;
                    }
                    device.notifyPrinterAccepted(cancelled);
                    return;
                }
                if (resultHex != null) {
                    int resultCode = Integer.parseInt(resultHex, 16);
                    boolean success;
                    if (resultCode == 0) {
                        success = true;
                    } else if (resultCode == 1) {
                        success = false;
                    } else {
                        device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                        return;
                    }
                    device.notifyPrinterDone(success);
                    return;
                }
                device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
            } catch (Exception e) {
                device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
            }
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.AMOUNT_REQUEST)) {
            String amount = AppConfig.findTag(parsedTlv, "9F02").value;
            String otherAmount = AppConfig.findTag(parsedTlv, "9F03").value;
            String currencyCode = AppConfig.findTag(parsedTlv, "5F2A").value;
            String exponentHex = AppConfig.findTag(parsedTlv, "5F36").value;
            String transactionType = AppConfig.findTag(parsedTlv, "9C").value;
            String requestStatusHex = AppConfig.findTag(parsedTlv, "DF53").value;
            if (requestStatusHex == null) {
                sendCommand(CommandBytes.AMOUNT_REQUEST_ACK, (byte) 12);
                return;
            }
            try {
                int requestStatus = Integer.parseInt(requestStatusHex, 16);
                if (requestStatus == 0) {
                    if (amount == null || currencyCode == null || exponentHex == null) {
                        sendCommand(CommandBytes.AMOUNT_REQUEST_ACK, (byte) 12);
                        return;
                    }
                    int exponent = Integer.parseInt(exponentHex, 16);
                    if (exponent > 0) {
                        amount = amount.substring(0, amount.length() - exponent) + "."
                                + amount.substring(amount.length() - exponent);
                    }
                    while (amount.startsWith("0") && !amount.startsWith("0.")) {
                        amount = amount.substring(1);
                    }
                    Hashtable amountData = new Hashtable<>();
                    amountData.put("amount", amount);
                    amountData.put("currencyCode", currencyCode);
                    sendCommand(CommandBytes.AMOUNT_REQUEST_ACK, (byte) 0);
                    if (!deliverCached) {
                        device.setTransactionAmount(amountData);
                    }
                } else if (requestStatus == 1) {
                    sendCommand(CommandBytes.AMOUNT_REQUEST_ACK, (byte) 0);
                    if (!deliverCached) {
                        device.notifyPrinterAccepted(true);
                    }
                } else if (requestStatus == 2) {
                    sendCommand(CommandBytes.AMOUNT_REQUEST_ACK, (byte) 0);
                } else {
                    sendCommand(CommandBytes.AMOUNT_REQUEST_ACK, (byte) 12);
                }
            } catch (Exception e) {
                sendCommand(CommandBytes.AMOUNT_REQUEST_ACK, (byte) 12);
            }
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.KEY_INPUT_RESULT)) {
            String resultHex = AppConfig.findTag(parsedTlv, "DE").value;
            String cancelHex = AppConfig.findTag(parsedTlv, "DF35").value;
            try {
                if (cancelHex != null) {
                    int cancelCode = Integer.parseInt(cancelHex, 16);
                    if (cancelCode == 0) {
                        device.notifyKeyAction(BBDeviceController.PinEntryOutcome.CANCEL, "");
                    } else if (cancelCode == 1) {
                        device.reportError(BBDeviceController.ErrorCode.CMD_NOT_AVAILABLE, "");
                    } else {
                        device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                    }
                    return;
                }
                if (resultHex != null) {
                    int resultCode = Integer.parseInt(resultHex, 16);
                    if (resultCode == 1) {
                        device.reportError(BBDeviceController.ErrorCode.CMD_NOT_AVAILABLE, "");
                    } else if (resultCode != 0) {
                        device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                    }
                    return;
                }
                device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
            } catch (Exception e) {
                device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
            }
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.KEY_INPUT_EVENT)) {
            String cancelHex = AppConfig.findTag(parsedTlv, "DF35").value;
            String outcomeHex = AppConfig.findTag(parsedTlv, "DF56").value;
            String keyValue = AppConfig.findTag(parsedTlv, "DF2D").value;
            try {
                if (cancelHex != null) {
                    int cancelCode = Integer.parseInt(cancelHex, 16);
                    if (cancelCode == 0) {
                        sendCommand(CommandBytes.KEY_INPUT_EVENT_ACK, (byte) 0);
                        if (!deliverCached) {
                            device.notifyKeyAction(BBDeviceController.PinEntryOutcome.CANCEL, "");
                        }
                    } else if (cancelCode == 1) {
                        sendCommand(CommandBytes.KEY_INPUT_EVENT_ACK, (byte) 0);
                        device.reportError(BBDeviceController.ErrorCode.CMD_NOT_AVAILABLE, "");
                    } else {
                        sendCommand(CommandBytes.KEY_INPUT_EVENT_ACK, (byte) 12);
                    }
                    return;
                }
                if (outcomeHex == null) {
                    sendCommand(CommandBytes.KEY_INPUT_EVENT_ACK, (byte) 12);
                    return;
                }
                int outcomeCode = Integer.parseInt(outcomeHex, 16);
                BBDeviceController.PinEntryOutcome outcome;
                if (outcomeCode == 0) {
                    if (keyValue == null) {
                        sendCommand(CommandBytes.KEY_INPUT_EVENT_ACK, (byte) 12);
                        return;
                    }
                    byte[] keyBytes = HexUtil.hexToBytes(keyValue);
                    keyValue = "";
                    for (int i = 0; i < keyBytes.length; i++) {
                        keyValue = keyValue + keyBytes[i];
                    }
                    outcome = BBDeviceController.PinEntryOutcome.ENTERED;
                } else if (outcomeCode == 1) {
                    outcome = BBDeviceController.PinEntryOutcome.TIMEOUT;
                } else if (outcomeCode == 2) {
                    outcome = BBDeviceController.PinEntryOutcome.WRONG_LENGTH;
                } else if (outcomeCode == 3) {
                    outcome = BBDeviceController.PinEntryOutcome.CANCEL;
                } else if (outcomeCode == 4) {
                    outcome = BBDeviceController.PinEntryOutcome.BYPASS;
                } else {
                    sendCommand(CommandBytes.KEY_INPUT_EVENT_ACK, (byte) 12);
                    return;
                }
                String enteredValue = keyValue == null ? "" : keyValue;
                sendCommand(CommandBytes.KEY_INPUT_EVENT_ACK, (byte) 0);
                if (!deliverCached) {
                    device.notifyKeyAction(outcome, enteredValue);
                }
            } catch (Exception e) {
                sendCommand(CommandBytes.KEY_INPUT_EVENT_ACK, (byte) 12);
            }
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.CANCEL_RESULT)) {
            String resultHex = AppConfig.findTag(parsedTlv, "DE").value;
            String cancelledCommandHex = AppConfig.findTag(parsedTlv, "DF59").value;
            if (resultHex == null || cancelledCommandHex == null || cancelledCommandHex.length() != 4) {
                device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                return;
            }
            try {
                byte[] cancelledCommand = HexUtil.hexToBytes(cancelledCommandHex);
                int resultCode = Integer.parseInt(resultHex, 16);
                if (resultCode != 0) {
                    if (resultCode != 1) {
                        device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                        return;
                    }
                    if (Arrays.equals(cancelledCommand, CommandBytes.CHECK_CARD_COMMAND)) {
                        device.setBatteryMode(false);
                    } else if (Arrays.equals(cancelledCommand, CommandBytes.KEY_INPUT_COMMAND)) {
                        device.reportError(BBDeviceController.ErrorCode.CMD_NOT_AVAILABLE, "");
                    } else if (Arrays.equals(cancelledCommand, CommandBytes.PIN_COMMAND)) {
                        device.reportError(BBDeviceController.ErrorCode.CMD_NOT_AVAILABLE, "");
                    } else if (Arrays.equals(cancelledCommand, CommandBytes.SELECT_APP_COMMAND)) {
                        device.reportError(BBDeviceController.ErrorCode.CMD_NOT_AVAILABLE, "");
                    } else if (Arrays.equals(cancelledCommand, CommandBytes.AMOUNT_COMMAND)) {
                        device.reportError(BBDeviceController.ErrorCode.CMD_NOT_AVAILABLE, "");
                    } else if (Arrays.equals(cancelledCommand, CommandBytes.PRINT_COMMAND)) {
                        device.notifyPrinterAccepted(false);
                    } else if (Arrays.equals(cancelledCommand, CommandBytes.PIN_ENTRY_COMMAND)) {
                        device.reportError(BBDeviceController.ErrorCode.CMD_NOT_AVAILABLE, "");
                    } else if (Arrays.equals(cancelledCommand, CommandBytes.CARD_DATA_COMMAND)) {
                        device.setBatteryMode(false);
                    } else if (Arrays.equals(cancelledCommand, CommandBytes.KEY_MODE_COMMAND)) {
                        device.setKeyMode(false);
                    } else {
                        device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                    }
                    return;
                }
                if (Arrays.equals(cancelledCommand, CommandBytes.CHECK_CARD_COMMAND)) {
                    device.setBatteryMode(true);
                } else if (Arrays.equals(cancelledCommand, CommandBytes.KEY_INPUT_COMMAND)) {
                    device.notifyKeyAction(BBDeviceController.PinEntryOutcome.CANCEL, "");
                } else if (Arrays.equals(cancelledCommand, CommandBytes.PIN_COMMAND)) {
                    device.notifyPinResult(BBDeviceController.PinEntryResult.CANCEL, null);
                } else if (!Arrays.equals(cancelledCommand, CommandBytes.SELECT_APP_COMMAND)
                        && !Arrays.equals(cancelledCommand, CommandBytes.AMOUNT_COMMAND)) {
                    if (Arrays.equals(cancelledCommand, CommandBytes.PRINT_COMMAND)) {
                        device.notifyPrinterAccepted(true);
                    } else if (Arrays.equals(cancelledCommand, CommandBytes.PIN_ENTRY_COMMAND)) {
                        device.notifyPinResult(BBDeviceController.PinEntryResult.CANCEL, null);
                    } else if (Arrays.equals(cancelledCommand, CommandBytes.CARD_DATA_COMMAND)) {
                        device.setBatteryMode(true);
                    } else if (Arrays.equals(cancelledCommand, CommandBytes.KEY_MODE_COMMAND)) {
                        device.setKeyMode(true);
                    } else {
                        device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                    }
                }
            } catch (Exception e) {
                device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
            }
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.APDU_SCRIPT_RESULT)) {
            String response = AppConfig.findTag(parsedTlv, "DF2C").value;
            String valueDf2e = AppConfig.findTag(parsedTlv, "DF2E").value;
            if (response == null) {
                device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                return;
            }
            if (!isDone) {
                device.notifyFirmware(response);
                return;
            }
            if (partIndex < tags.length) {
                emptyResult.put(tagOrder[partIndex], response);
                if (++partIndex < tags.length) {
                    sendRecordFields();
                }
            }
            if (partIndex >= tags.length) {
                emptyResult.put(tagOrder[partIndex - 1], response);
                if (!response.endsWith("9000")) {
                    device.notifyResultMap(emptyResult);
                    return;
                }
                sendNextPart();
            }
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.OTA_RESPONSE)) {
            String responseHex = HexUtil.toHex(receivedCommand.getData());
            try {
                BBDeviceOTAController.getInstance(null, null).internalFunction1(false, responseHex);
            } catch (Throwable ignored) {
                device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
            }
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.PRINT_RESULT)) {
            String printStatusHex = AppConfig.findTag(parsedTlv, "DF52").value;
            if (printStatusHex != null) {
                int printStatus = Integer.parseInt(printStatusHex, 16);
                BBDeviceController.PrinterResult printerResult;
                if (printStatus == 0) {
                    printerResult = BBDeviceController.PrinterResult.SUCCESS;
                } else if (printStatus == 1) {
                    printerResult = BBDeviceController.PrinterResult.NO_PAPER_OR_COVER_OPENED;
                } else if (printStatus == 2) {
                    printerResult = BBDeviceController.PrinterResult.WRONG_PRINTER_COMMAND;
                } else if (printStatus == 3) {
                    printerResult = BBDeviceController.PrinterResult.OVERHEAT;
                } else if (printStatus == 4) {
                    printerResult = BBDeviceController.PrinterResult.PRINTER_ERROR;
                } else {
                    return;
                }
                if (!deliverCached && printerResult != BBDeviceController.PrinterResult.SUCCESS) {
                    device.notifyPrinterResult(printerResult);
                    device.notifyPrintFinished();
                }
            }
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.BLOCK_REQUEST)) {
            String continueHex = AppConfig.findTag(parsedTlv, "DF1A").value;
            String blockNumberHex = AppConfig.findTag(parsedTlv, "DF1B").value;
            String blockErrorHex = AppConfig.findTag(parsedTlv, "DF8222").value;
            if (blockErrorHex != null) {
                int blockError = Integer.parseInt(blockErrorHex, 16);
                if (blockError != 0) {
                    sendCommand(CommandBytes.BLOCK_REQUEST_ACK, (byte) 0);
                    sendBlock(blockError);
                    return;
                }
            }
            if (continueHex == null || blockNumberHex == null) {
                sendCommand(CommandBytes.BLOCK_REQUEST_ACK, (byte) 12);
                return;
            }
            boolean continueBlocks = !continueHex.equalsIgnoreCase("00");
            int blockNumber = Integer.parseInt(blockNumberHex, 16);
            sendCommand(CommandBytes.BLOCK_REQUEST_ACK, (byte) 0);
            if (!deliverCached) {
                device.notifyBlock(blockNumber - 1, continueBlocks);
            }
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.PRINT_STATUS)) {
            // Nothing to do for this response.
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.PRINTER_EVENT)) {
            String printStatusHex = AppConfig.findTag(parsedTlv, "DF52").value;
            if (printStatusHex == null) {
                sendCommand(CommandBytes.PRINTER_EVENT_ACK, (byte) 12);
                return;
            }
            int printStatus = Integer.parseInt(printStatusHex, 16);
            BBDeviceController.PrinterResult printerResult;
            if (printStatus == 0) {
                printerResult = BBDeviceController.PrinterResult.SUCCESS;
            } else if (printStatus == 1) {
                printerResult = BBDeviceController.PrinterResult.NO_PAPER_OR_COVER_OPENED;
            } else if (printStatus == 2) {
                printerResult = BBDeviceController.PrinterResult.WRONG_PRINTER_COMMAND;
            } else if (printStatus == 3) {
                printerResult = BBDeviceController.PrinterResult.OVERHEAT;
            } else if (printStatus == 4) {
                printerResult = BBDeviceController.PrinterResult.PRINTER_ERROR;
            } else {
                sendCommand(CommandBytes.PRINTER_EVENT_ACK, (byte) 12);
                return;
            }
            sendCommand(CommandBytes.PRINTER_EVENT_ACK, (byte) 0);
            if (!deliverCached) {
                device.notifyPrinterResult(printerResult);
                device.notifyPrintFinished();
            }
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.STATE_EVENT)) {
            String stateHex = AppConfig.findTag(parsedTlv, "DF8216").value;
            if (stateHex == null) {
                sendCommand(CommandBytes.STATE_EVENT_ACK, (byte) 12);
                return;
            }
            int stateCode = Integer.parseInt(stateHex, 16);
            boolean stateOn;
            if (stateCode == 0) {
                stateOn = true;
            } else if (stateCode == 1) {
                stateOn = false;
            } else {
                sendCommand(CommandBytes.STATE_EVENT_ACK, (byte) 12);
                return;
            }
            sendCommand(CommandBytes.STATE_EVENT_ACK, (byte) 0);
            if (!deliverCached) {
                if (stateOn) {
                    device.notifyStateOn();
                } else {
                    device.notifyStateOff();
                }
            }
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.READ_CANCEL_RESULT)) {
            String cancelHex = AppConfig.findTag(parsedTlv, "DF35").value;
            if (cancelHex != null) {
                try {
                    int cancelCode = Integer.parseInt(cancelHex, 16);
                    if (cancelCode != 0) {
                        if (cancelCode != 1) {
                            device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                        }
                        return;
                    }
                    device.notifyReadResult(false, "");
                } catch (Exception e) {
                    device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                }
            }
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.READ_EVENT)) {
            String resultHex = AppConfig.findTag(parsedTlv, "DE").value;
            String readData = AppConfig.findTag(parsedTlv, "DF7E").value;
            if (resultHex == null) {
                sendCommand(CommandBytes.READ_EVENT_ACK, (byte) 12);
                return;
            }
            try {
                int resultCode = Integer.parseInt(resultHex, 16);
                boolean success;
                if (resultCode == 0) {
                    success = true;
                } else if (resultCode == 1) {
                    success = false;
                } else {
                    sendCommand(CommandBytes.READ_EVENT_ACK, (byte) 12);
                    return;
                }
                sendCommand(CommandBytes.READ_EVENT_ACK, (byte) 0);
                String data = readData == null ? "" : readData;
                if (!deliverCached) {
                    device.notifyReadResult(success, data);
                }
            } catch (Exception e) {
                sendCommand(CommandBytes.READ_EVENT_ACK, (byte) 12);
            }
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.UPDATE_CANCEL_RESULT)) {
            String cancelHex = AppConfig.findTag(parsedTlv, "DF35").value;
            if (cancelHex != null) {
                try {
                    int cancelCode = Integer.parseInt(cancelHex, 16);
                    if (cancelCode != 0) {
                        if (cancelCode != 1) {
                            device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                        }
                        return;
                    }
                    device.notifyUpdateResult(null);
                } catch (Exception e) {
                    device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                }
            }
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.UPDATE_EVENT)) {
            String resultHex = AppConfig.findTag(parsedTlv, "DE").value;
            String updateData = AppConfig.findTag(parsedTlv, "DF7F").value;
            if (resultHex != null) {
                try {
                    int resultCode = Integer.parseInt(resultHex, 16);
                    if (resultCode == 0 || resultCode == 1) {
                        sendCommand(CommandBytes.UPDATE_EVENT_ACK, (byte) 0);
                        (updateData == null ? "" : updateData).equals("");
                        // Always raises a NullPointerException, which the catch below reports as a failure
                        throw null;
                    }
                    sendCommand(CommandBytes.UPDATE_EVENT_ACK, (byte) 12);
                } catch (Exception e) {
                    sendCommand(CommandBytes.UPDATE_EVENT_ACK, (byte) 12);
                }
                return;
            }
            sendCommand(CommandBytes.UPDATE_EVENT_ACK, (byte) 12);
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.WRITE_CANCEL_RESULT)) {
            String cancelHex = AppConfig.findTag(parsedTlv, "DF35").value;
            if (cancelHex != null) {
                try {
                    int cancelCode = Integer.parseInt(cancelHex, 16);
                    if (cancelCode != 0) {
                        if (cancelCode != 1) {
                            device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                        }
                        return;
                    }
                    device.notifyWriteResult(null);
                } catch (Exception e) {
                    device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                }
            }
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.WRITE_EVENT)) {
            String resultHex = AppConfig.findTag(parsedTlv, "DE").value;
            String writeData = AppConfig.findTag(parsedTlv, "DF7F").value;
            if (resultHex != null) {
                try {
                    int resultCode = Integer.parseInt(resultHex, 16);
                    if (resultCode == 0 || resultCode == 1) {
                        sendCommand(CommandBytes.WRITE_EVENT_ACK, (byte) 0);
                        (writeData == null ? "" : writeData).equals("");
                        // Always raises a NullPointerException, which the catch below reports as a failure
                        throw null;
                    }
                    sendCommand(CommandBytes.WRITE_EVENT_ACK, (byte) 12);
                } catch (Exception e) {
                    sendCommand(CommandBytes.WRITE_EVENT_ACK, (byte) 12);
                }
                return;
            }
            sendCommand(CommandBytes.WRITE_EVENT_ACK, (byte) 12);
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.RECORD_LIST_RESULT)) {
            String resultHex = AppConfig.findTag(parsedTlv, "DE").value;
            if (resultHex == null) {
                device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                return;
            }
            try {
                int resultCode = Integer.parseInt(resultHex, 16);
                boolean success;
                if (resultCode == 0) {
                    success = true;
                } else if (resultCode == 1) {
                    success = false;
                } else {
                    device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                    return;
                }
                if (!success) {
                    device.notifyRecordList(null);
                    return;
                }
                int pageState = state;
                if (pageState == 1) {
                    // First page received, request the next one
                    state = 2;
                    applicationList = HexUtil.toRecordList(parsedTlv);
                    String pageRequest = "DF824A" + HexUtil.encodeLength(1) + "19";
                    command = new ApduCommand(CommandBytes.RECORD_PAGE_REQUEST, (byte) 0, (byte) 0,
                            HexUtil.hexToBytes(pageRequest));
                    link.send(command);
                    return;
                }
                if (pageState == 2) {
                    state = 0;
                    List page = HexUtil.toRecordList(parsedTlv);
                    if (applicationList != null) {
                        // Merge the second page into the first, skipping duplicates
                        for (int i = 0; i < page.size(); i++) {
                            RecordList.Record record = (RecordList.Record) page.get(i);
                            boolean found = false;
                            for (int j = 0; j < applicationList.size(); j++) {
                                if (((RecordList.Record) applicationList.get(j)).id.equalsIgnoreCase(record.id)) {
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                applicationList.add(record);
                            }
                        }
                        device.notifyRecordList(applicationList);
                        return;
                    }
                    device.notifyRecordList(page);
                    return;
                }
                device.notifyRecordList(HexUtil.toRecordList(parsedTlv));
            } catch (Exception e) {
                device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
            }
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.RECORD_RESULT)) {
            String resultHex = AppConfig.findTag(parsedTlv, "DE").value;
            if (resultHex == null) {
                device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                return;
            }
            try {
                int resultCode = Integer.parseInt(resultHex, 16);
                boolean success;
                if (resultCode == 0) {
                    success = true;
                } else if (resultCode == 1) {
                    success = false;
                } else {
                    device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                    return;
                }
                List records = HexUtil.toRecordList(parsedTlv);
                if (success && records.size() > 0) {
                    device.notifyRecord((RecordList.Record) records.get(0));
                    return;
                }
                device.notifyRecord(null);
            } catch (Exception e) {
                device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
            }
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.RECORD_DATA_RESULT)) {
            String resultHex = AppConfig.findTag(parsedTlv, "DE").value;
            String recordData = AppConfig.findTag(parsedTlv, "DF824A").value;
            if (resultHex == null) {
                device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                return;
            }
            try {
                int resultCode = Integer.parseInt(resultHex, 16);
                boolean success;
                if (resultCode == 0) {
                    success = true;
                } else if (resultCode == 1) {
                    success = false;
                } else {
                    device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                    return;
                }
                if (success) {
                    device.notifyRecordData(recordData);
                    return;
                }
                device.notifyRecordData("");
            } catch (Exception e) {
                device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
            }
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.RECORD_REMOVE_RESULT)) {
            String resultHex = AppConfig.findTag(parsedTlv, "DE").value;
            String invalidInputHex = AppConfig.findTag(parsedTlv, "DF822D").value;
            if (invalidInputHex != null) {
                device.reportError(BBDeviceController.ErrorCode.INPUT_INVALID, HexUtil.decodeHexText(invalidInputHex));
                return;
            }
            if (resultHex == null) {
                device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                return;
            }
            try {
                int resultCode = Integer.parseInt(resultHex, 16);
                boolean success;
                if (resultCode == 0) {
                    success = true;
                } else if (resultCode == 1) {
                    success = false;
                } else {
                    device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                    return;
                }
                device.notifyRecordRemoved(success);
            } catch (Exception e) {
                device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
            }
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.TAG_LIST_RESULT)) {
            String resultHex = AppConfig.findTag(parsedTlv, "DE").value;
            if (resultHex == null) {
                device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                return;
            }
            try {
                int resultCode = Integer.parseInt(resultHex, 16);
                boolean success;
                if (resultCode == 0) {
                    success = true;
                } else if (resultCode == 1) {
                    success = false;
                } else {
                    device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                    return;
                }
                if (success) {
                    device.notifyTagList(HexUtil.toTagList(parsedTlv));
                    return;
                }
                device.notifyTagList(null);
            } catch (Exception e) {
                device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
            }
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.TLV_DATA_RESULT)) {
            String resultHex = AppConfig.findTag(parsedTlv, "DE").value;
            if (resultHex == null) {
                device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                return;
            }
            try {
                int resultCode = Integer.parseInt(resultHex, 16);
                boolean success;
                if (resultCode == 0) {
                    success = true;
                } else if (resultCode == 1) {
                    success = false;
                } else {
                    device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                    return;
                }
                if (success) {
                    String tlvData = "";
                    for (int i = 0; i < parsedTlv.size(); i++) {
                        TlvTag tag = (TlvTag) parsedTlv.get(i);
                        if (!tag.name.equalsIgnoreCase("DE")) {
                            tlvData = tlvData + tag.name + tag.length + tag.value;
                        }
                    }
                    device.notifyTlvData(tlvData);
                    return;
                }
                device.notifyTlvData("");
            } catch (Exception e) {
                device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
            }
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.SET_TSK_RESULT)) {
            if (receivedCommand.getData().length == 1 && receivedCommand.getData()[0] == 0) {
                String keyHex = HexUtil.toHex(pendingTag, byte[].class);
                String keyData = keyHex == null ? "" : keyHex;
                CommandQueue.sequence = 0;
                command = new ApduCommand(CommandBytes.SET_TKEK_COMMAND, (byte) 0, (byte) 0, HexUtil.hexToBytes(keyData));
                link.send(command);
                return;
            }
            Hashtable failure = new Hashtable<>();
            failure.put("errorMessage", "Failed to set TSK");
            device.notifyKeyInjection(false, failure);
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.SET_TKEK_RESULT)) {
            if (receivedCommand.getData().length == 1 && receivedCommand.getData()[0] == 0) {
                String keyHex = HexUtil.toHex(pendingData, byte[].class);
                String keyData = keyHex == null ? "" : keyHex;
                CommandQueue.sequence = 0;
                command = new ApduCommand(CommandBytes.SET_TCMACK_COMMAND, (byte) 0, (byte) 0,
                        HexUtil.hexToBytes(keyData));
                link.send(command);
                return;
            }
            Hashtable failure = new Hashtable<>();
            failure.put("errorMessage", "Failed to set TKEK");
            device.notifyKeyInjection(false, failure);
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.SET_TCMACK_RESULT)) {
            if (receivedCommand.getData().length == 1 && receivedCommand.getData()[0] == 0) {
                String keyHex = HexUtil.toHex(cachedResult, byte[].class);
                String keyData = keyHex == null ? "" : keyHex;
                CommandQueue.sequence = 0;
                command = new ApduCommand(CommandBytes.SET_KEY_FINAL_COMMAND, (byte) 0, (byte) 0,
                        HexUtil.hexToBytes(keyData));
                link.send(command);
                return;
            }
            Hashtable failure = new Hashtable<>();
            failure.put("errorMessage", "Failed to set TCMACK");
            device.notifyKeyInjection(false, failure);
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.SET_KEY_FINAL_RESULT)) {
            if (receivedCommand.getData().length == 1 && receivedCommand.getData()[0] == 0) {
                device.notifyKeyInjection(true, null);
                return;
            }
            Hashtable failure = new Hashtable<>();
            failure.put("errorMessage", "Failed to set TCMACK");
            device.notifyKeyInjection(false, failure);
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.KEY_INJECTION_RESULT)) {
            String resultHex = AppConfig.findTag(parsedTlv, "DE").value;
            String data = AppConfig.findTag(parsedTlv, "DF827E").value;
            String errorMessageHex = AppConfig.findTag(parsedTlv, "DF827F").value;
            if (resultHex == null) {
                device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                return;
            }
            try {
                int resultCode = Integer.parseInt(resultHex, 16);
                boolean success;
                if (resultCode == 0) {
                    success = true;
                } else if (resultCode == 1) {
                    success = false;
                } else {
                    device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                    return;
                }
                if (data == null) {
                    data = "";
                }
                String errorMessage = errorMessageHex == null ? "" : new String(HexUtil.hexToBytes(errorMessageHex));
                Hashtable injectionResult = new Hashtable<>();
                if (success) {
                    injectionResult.put("data", data);
                } else {
                    injectionResult.put("errorMessage", errorMessage);
                }
                device.notifyKeyInjection(success, injectionResult);
            } catch (Exception e) {
                device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
            }
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.ENCRYPTED_DATA_RESULT)) {
            String resultHex = AppConfig.findTag(parsedTlv, "DE").value;
            String data = AppConfig.findTag(parsedTlv, "DF827E").value;
            String errorMessageHex = AppConfig.findTag(parsedTlv, "DF827F").value;
            if (resultHex == null) {
                device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                return;
            }
            try {
                int resultCode = Integer.parseInt(resultHex, 16);
                boolean success;
                if (resultCode == 0) {
                    success = true;
                } else if (resultCode == 1) {
                    success = false;
                } else {
                    device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                    return;
                }
                if (data == null) {
                    data = "";
                }
                String errorMessage = errorMessageHex == null ? "" : new String(HexUtil.hexToBytes(errorMessageHex));
                Hashtable encryptedResult = new Hashtable<>();
                if (success) {
                    encryptedResult.put("data", data);
                } else {
                    encryptedResult.put("errorMessage", errorMessage);
                }
                device.notifyEncryptedData(success, encryptedResult);
            } catch (Exception e) {
                device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
            }
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.KEY_LOAD_RESULT)) {
            String resultHex = AppConfig.findTag(parsedTlv, "DE").value;
            String errorMessageHex = AppConfig.findTag(parsedTlv, "DF827F").value;
            String errorTextHex = AppConfig.findTag(parsedTlv, "DF822D").value;
            if (resultHex == null) {
                device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                return;
            }
            try {
                int resultCode = Integer.parseInt(resultHex, 16);
                boolean success;
                if (resultCode == 0) {
                    success = true;
                } else if (resultCode == 1) {
                    success = false;
                } else {
                    device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                    return;
                }
                Hashtable loadResult = new Hashtable<>();
                if (!success) {
                    loadResult.put("errorMessage", errorTextHex != null ? HexUtil.decodeHexText(errorTextHex)
                            : errorMessageHex == null ? "" : new String(HexUtil.hexToBytes(errorMessageHex)));
                }
                device.notifyKeyInjection(success, loadResult);
            } catch (Exception e) {
                device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
            }
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.CONFIG_RESULT)) {
            String resultHex = AppConfig.findTag(parsedTlv, "DE").value;
            if (resultHex == null) {
                device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                return;
            }
            try {
                int resultCode = Integer.parseInt(resultHex, 16);
                boolean success;
                if (resultCode == 0) {
                    success = true;
                } else if (resultCode == 1) {
                    success = false;
                } else {
                    device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                    return;
                }
                device.notifyConfigResult(success);
            } catch (Exception e) {
                device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
            }
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.COMMAND_STATUS_RESULT)) {
            String resultHex = AppConfig.findTag(parsedTlv, "DE").value;
            if (resultHex == null) {
                device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                return;
            }
            try {
                int resultCode = Integer.parseInt(resultHex, 16);
                boolean success;
                if (resultCode == 0) {
                    success = true;
                } else if (resultCode == 1) {
                    success = false;
                } else {
                    device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                    return;
                }
                Hashtable statusResult = new Hashtable<>();
                device.notifyCommandResult(success, statusResult);
            } catch (Exception e) {
                device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
            }
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.COMMAND_DATA_RESULT)) {
            String resultHex = AppConfig.findTag(parsedTlv, "DE").value;
            String errorMessageHex = AppConfig.findTag(parsedTlv, "DF827F").value;
            String errorTextHex = AppConfig.findTag(parsedTlv, "DF822D").value;
            String data = AppConfig.findTag(parsedTlv, "DF827E").value;
            if (resultHex == null) {
                device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                return;
            }
            try {
                int resultCode = Integer.parseInt(resultHex, 16);
                boolean success;
                if (resultCode == 0) {
                    success = true;
                } else if (resultCode == 1) {
                    success = false;
                } else {
                    device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                    return;
                }
                Hashtable dataResult = new Hashtable<>();
                String resultKey = "errorMessage";
                if (success) {
                    if (data == null) {
                        data = "";
                    }
                    resultKey = "data";
                } else if (errorTextHex != null) {
                    data = HexUtil.decodeHexText(errorTextHex);
                } else if (errorMessageHex == null) {
                    data = "";
                } else {
                    data = new String(HexUtil.hexToBytes(errorMessageHex));
                }
                dataResult.put(resultKey, data);
                device.notifyCommandResult(success, dataResult);
            } catch (Exception e) {
                device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
            }
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.SETTING_RESULT)) {
            String resultHex = AppConfig.findTag(parsedTlv, "DE").value;
            if (resultHex == null) {
                device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                return;
            }
            try {
                int resultCode = Integer.parseInt(resultHex, 16);
                boolean success;
                if (resultCode == 0) {
                    success = true;
                } else if (resultCode == 1) {
                    success = false;
                } else {
                    device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                    return;
                }
                device.notifySettingResult(success);
            } catch (Exception e) {
                device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
            }
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.MODE_RESULT)) {
            String resultHex = AppConfig.findTag(parsedTlv, "DE").value;
            if (resultHex == null) {
                device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                return;
            }
            try {
                int resultCode = Integer.parseInt(resultHex, 16);
                boolean success;
                if (resultCode == 0) {
                    success = true;
                } else if (resultCode == 1) {
                    success = false;
                } else {
                    device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                    return;
                }
                device.notifyModeResult(success);
            } catch (Exception e) {
                device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
            }
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.RESEND_REQUEST)) {
            if (LoopbackTest.running) {
                LoopbackTest.finish(false);
                return;
            }
            if (command != null && command.getCode()[1] % 2 == 0) {
                link.send(command);
                return;
            }
            device.notifyNoResponse();
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.RANDOM_NUMBER_RESULT)) {
            String randomNumber = AppConfig.findTag(parsedTlv, "CA").value;
            String ksn = AppConfig.findTag(parsedTlv, "DF70").value;
            try {
                Hashtable randomData = new Hashtable<>();
                randomData.put("randomNumber", randomNumber == null ? "" : randomNumber);
                randomData.put("ksn", ksn == null ? "" : ksn);
                device.notifyRandomNumber(randomData);
            } catch (Exception e) {
                device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
            }
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.RESET_RESULT)) {
            String resultHex = AppConfig.findTag(parsedTlv, "DE").value;
            if (resultHex == null) {
                device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                return;
            }
            try {
                int resultCode = Integer.parseInt(resultHex, 16);
                boolean success;
                if (resultCode == 0) {
                    success = true;
                } else if (resultCode == 1) {
                    success = false;
                } else {
                    device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                    return;
                }
                device.notifyReset(success);
            } catch (Exception e) {
                device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
            }
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.DEVICE_DATA_RESULT)) {
            String deviceData = AppConfig.findTag(parsedTlv, "DF8329").value;
            if (deviceData != null) {
                device.notifyDeviceData(deviceData);
                return;
            }
            device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.CONFIG_STATUS)
                || Arrays.equals(receivedCommand.getCode(), CommandBytes.CONFIG_UPDATE_STATUS)) {
            // Nothing to do for these responses.
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.NDEF_RESULT)) {
            String resultHex = AppConfig.findTag(parsedTlv, "DE").value;
            String ndefRecord = AppConfig.findTag(parsedTlv, "DF8359").value;
            String errorMessageHex = AppConfig.findTag(parsedTlv, "DF822D").value;
            if (ndefRecord == null) {
                ndefRecord = "";
            }
            try {
                int resultCode = Integer.parseInt(resultHex, 16);
                boolean success;
                if (resultCode == 0) {
                    success = true;
                } else if (resultCode == 1) {
                    success = false;
                } else {
                    device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                    return;
                }
                if (!success) {
                    Hashtable failure = new Hashtable<>();
                    failure.put("errorMessage", HexUtil.decodeHexText(errorMessageHex));
                    device.notifyNdefRecord(false, failure);
                    return;
                }
                Hashtable ndefData = new Hashtable<>();
                ndefData.put("ndefRecord", ndefRecord);
                device.notifyNdefRecord(true, ndefData);
            } catch (Exception e) {
                device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
            }
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.NFC_DETECTION_EVENT)) {
            sendCommand(CommandBytes.NFC_DETECTION_EVENT_ACK, (byte) 0);
            String detectionHex = AppConfig.findTag(parsedTlv, "DF835A").value;
            String nfcTagInfo = AppConfig.findTag(parsedTlv, "DF8357").value;
            String nfcCardUid = AppConfig.findTag(parsedTlv, "DF821D").value;
            String errorMessageHex = AppConfig.findTag(parsedTlv, "DF822D").value;
            if (detectionHex == null) {
                detectionHex = "";
            }
            if (nfcTagInfo == null) {
                nfcTagInfo = "";
            }
            if (nfcCardUid == null) {
                nfcCardUid = "";
            }
            try {
                BBDeviceController.NfcDetectionStatus detectionStatus;
                switch (Integer.parseInt(detectionHex, 16)) {
                    case 0:
                        detectionStatus = BBDeviceController.NfcDetectionStatus.WAITING_FOR_CARD;
                        break;
                    case 1:
                        detectionStatus = BBDeviceController.NfcDetectionStatus.CARD_DETECTED;
                        break;
                    case 2:
                        detectionStatus = BBDeviceController.NfcDetectionStatus.WAITING_CARD_REMOVAL;
                        break;
                    case 3:
                        detectionStatus = BBDeviceController.NfcDetectionStatus.CARD_REMOVED;
                        break;
                    case 4:
                        detectionStatus = BBDeviceController.NfcDetectionStatus.TIMEOUT;
                        break;
                    case 5:
                        detectionStatus = BBDeviceController.NfcDetectionStatus.CARD_NOT_SUPPORTED;
                        break;
                    case 6:
                        detectionStatus = BBDeviceController.NfcDetectionStatus.MULTIPLE_CARD_DETECTED;
                        break;
                    default:
                        device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                        return;
                }
                Hashtable nfcData = new Hashtable<>();
                nfcData.put("nfcTagInfo", nfcTagInfo);
                nfcData.put("nfcCardUID", nfcCardUid);
                if (errorMessageHex != null && !errorMessageHex.equals("")) {
                    nfcData.put("errorMessage", HexUtil.decodeHexText(errorMessageHex));
                }
                device.notifyNfcDetection(detectionStatus, nfcData);
            } catch (Exception e) {
                device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
            }
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.SESSION_TOKEN_RESULT)) {
            String tokenHex = AppConfig.findTag(parsedTlv, "DF826F").value;
            if (tokenHex != null) {
                String sessionSeed = TripleDesUtil.decryptHex(tokenHex.substring(0, tokenHex.length() - 6),
                        TripleDesUtil.deriveKeyHex(device.getSessionKey()));
                String checkValue = TripleDesUtil.computeMac("TOKEN_CHECK_PLACEHOLDER", TripleDesUtil.deriveKeyHex(sessionSeed));
                String sessionData = TripleDesUtil.computeMac(HexUtil.xorHex(sessionSeed, "TOKEN_MASK_PLACEHOLDER"),
                        TripleDesUtil.deriveKeyHex(device.getSessionKey()));
                if (checkValue.substring(0, 6).equalsIgnoreCase(tokenHex.substring(16, 22))) {
                    device.setSessionData(sessionData);
                    device.startSession();
                    return;
                }
                device.notifySessionError(BBDeviceController.SessionError.SessionError_InvalidVendorToken, "");
                return;
            }
            device.notifySessionError(BBDeviceController.SessionError.SessionError_FirmwareNotSupported, "");
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.KEYPAD_EVENT)) {
            sendCommand(CommandBytes.KEYPAD_EVENT_ACK, (byte) 0);
            if (!deliverCached) {
                device.notifyKeypadEvent();
            }
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.SCREEN_EVENT)) {
            sendCommand(CommandBytes.SCREEN_EVENT_ACK, (byte) 0);
            if (!deliverCached) {
                device.notifyScreenEvent();
            }
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.NO_RESPONSE_EVENT)) {
            sendCommand(CommandBytes.NO_RESPONSE_EVENT_ACK, (byte) 0);
            if (!deliverCached) {
                device.notifyNoResponse();
            }
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.POWER_EVENT)) {
            sendCommand(CommandBytes.POWER_EVENT_ACK, (byte) 0);
            if (!deliverCached) {
                device.notifyPowerEvent();
            }
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.STANDBY_STATUS)) {
            // Nothing to do for this response.
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.MODE_CHECK_RESULT)) {
            String resultHex = AppConfig.findTag(parsedTlv, "DE").value;
            String invalidModeHex = AppConfig.findTag(parsedTlv, "DF822D").value;
            if (resultHex == null) {
                device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                return;
            }
            try {
                int resultCode = Integer.parseInt(resultHex, 16);
                boolean success;
                if (resultCode == 0) {
                    success = true;
                } else if (resultCode == 1) {
                    success = false;
                } else {
                    device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                    return;
                }
                if (!success && invalidModeHex != null) {
                    device.reportError(BBDeviceController.ErrorCode.INVALID_FUNCTION_IN_CURRENT_MODE,
                            HexUtil.decodeHexText(invalidModeHex));
                }
            } catch (Exception e) {
                device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
            }
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.IDLE_EVENT)) {
            sendCommand(CommandBytes.IDLE_EVENT_ACK, (byte) 0);
            device.notifyIdle();
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.MODE_SWITCH_RESULT)) {
            String resultHex = AppConfig.findTag(parsedTlv, "DE").value;
            String errorMessageHex = AppConfig.findTag(parsedTlv, "DF822D").value;
            if (resultHex == null) {
                device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                return;
            }
            try {
                int resultCode = Integer.parseInt(resultHex, 16);
                boolean success;
                if (resultCode == 0) {
                    success = true;
                } else if (resultCode == 1) {
                    success = false;
                } else {
                    device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                    return;
                }
                if (!success && errorMessageHex != null) {
                    device.notifyModeSwitch(false, HexUtil.decodeHexText(errorMessageHex));
                    return;
                }
                device.notifyModeSwitch(success, "");
            } catch (Exception e) {
                device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
            }
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.VAS_EVENT)) {
            sendCommand(CommandBytes.VAS_EVENT_ACK, (byte) 0);
            String vasStatusHex = AppConfig.findTag(parsedTlv, "DF8619").value;
            String mobileToken = AppConfig.findTag(parsedTlv, "9F2A").value;
            String vasData = AppConfig.findTag(parsedTlv, "9F27").value;
            String merchantId = AppConfig.findTag(parsedTlv, "DF8611").value;
            if (vasStatusHex == null) {
                vasStatusHex = "";
            }
            if (mobileToken == null) {
                mobileToken = "";
            }
            if (vasData == null) {
                vasData = "";
            }
            if (merchantId == null) {
                merchantId = "";
            }
            try {
                int vasStatus = Integer.parseInt(vasStatusHex, 16);
                BBDeviceController.VasResult vasResult;
                if (vasStatus == 0) {
                    vasResult = BBDeviceController.VasResult.SUCCESS;
                } else if (vasStatus == 1) {
                    vasResult = BBDeviceController.VasResult.VAS_DATA_NOT_FOUND;
                } else if (vasStatus == 2) {
                    vasResult = BBDeviceController.VasResult.VAS_DATA_NOT_ACTIVATED;
                } else if (vasStatus == 3) {
                    vasResult = BBDeviceController.VasResult.USER_INTERVENTION_REQUIRED;
                } else if (vasStatus == 4) {
                    vasResult = BBDeviceController.VasResult.INCORRECT_COMMAND_DATA;
                } else if (vasStatus == 5) {
                    vasResult = BBDeviceController.VasResult.NON_VAS_CARD_DETECTED;
                } else {
                    device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                    return;
                }
                Hashtable vasFields = new Hashtable<>();
                vasFields.put("mobileToken", mobileToken);
                vasFields.put("vasData", vasData);
                vasFields.put("merchantID", merchantId);
                device.notifyVasResult(vasResult, vasFields);
            } catch (Exception e) {
                device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
            }
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.VAS_END_EVENT)) {
            sendCommand(CommandBytes.VAS_END_EVENT_ACK, (byte) 0);
            if (!deliverCached) {
                device.notifyVasEnded();
            }
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.TEST_RESULT)) {
            String testTypeHex = AppConfig.findTag(parsedTlv, "DF8231").value;
            String testData = AppConfig.findTag(parsedTlv, "DF8232").value;
            String testPassedHex = AppConfig.findTag(parsedTlv, "DF8234").value;
            if (testTypeHex == null) {
                device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                return;
            }
            try {
                BBDeviceController.TestType testType;
                switch (Integer.parseInt(testTypeHex, 16)) {
                    case 0:
                        testType = BBDeviceController.TestType.TEST_UID;
                        break;
                    case 1:
                        testType = BBDeviceController.TestType.TEST_BUZZER;
                        break;
                    case 2:
                        testType = BBDeviceController.TestType.TEST_KEYPAD;
                        break;
                    case 3:
                        testType = BBDeviceController.TestType.TEST_LCD;
                        break;
                    case 4:
                        testType = BBDeviceController.TestType.TEST_ICC;
                        break;
                    case 5:
                        testType = BBDeviceController.TestType.TEST_MAGHEAD;
                        break;
                    case 6:
                        testType = BBDeviceController.TestType.TEST_LED;
                        break;
                    case 7:
                        testType = BBDeviceController.TestType.TEST_EXTFLASH;
                        break;
                    case 8:
                        testType = BBDeviceController.TestType.TEST_NFC;
                        break;
                    case 9:
                        testType = BBDeviceController.TestType.TEST_BLUETOOTH;
                        break;
                    case 10:
                        testType = BBDeviceController.TestType.TEST_TAMPER;
                        break;
                    case 11:
                        testType = BBDeviceController.TestType.TEST_SAMCARD;
                        break;
                    case 12:
                        testType = BBDeviceController.TestType.TEST_GPIO;
                        break;
                    case 13:
                        testType = BBDeviceController.TestType.TEST_NFC_CARRIER;
                        break;
                    default:
                        device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                        return;
                }
                if (testPassedHex != null) {
                    try {
                        if (Integer.parseInt(testPassedHex, 16) == 0) {
                            device.notifyTestResult(testType, true);
                            return;
                        }
                        device.notifyTestResult(testType, false);
                    } catch (Exception e) {
                        device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                    }
                    return;
                }
                device.notifyTestData(testType, testData == null ? "" : testData);
            } catch (Exception e) {
                device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
            }
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.TEST_COMPLETE_EVENT)) {
            String testTypeHex = AppConfig.findTag(parsedTlv, "DF8231").value;
            String testResultHex = AppConfig.findTag(parsedTlv, "DF8233").value;
            String testData = AppConfig.findTag(parsedTlv, "DF8232").value;
            if (testTypeHex != null && testResultHex != null) {
                try {
                    BBDeviceController.TestType testType;
                    switch (Integer.parseInt(testTypeHex, 16)) {
                        case 0:
                            testType = BBDeviceController.TestType.TEST_UID;
                            break;
                        case 1:
                            testType = BBDeviceController.TestType.TEST_BUZZER;
                            break;
                        case 2:
                            testType = BBDeviceController.TestType.TEST_KEYPAD;
                            break;
                        case 3:
                            testType = BBDeviceController.TestType.TEST_LCD;
                            break;
                        case 4:
                            testType = BBDeviceController.TestType.TEST_ICC;
                            break;
                        case 5:
                            testType = BBDeviceController.TestType.TEST_MAGHEAD;
                            break;
                        case 6:
                            testType = BBDeviceController.TestType.TEST_LED;
                            break;
                        case 7:
                            testType = BBDeviceController.TestType.TEST_EXTFLASH;
                            break;
                        case 8:
                            testType = BBDeviceController.TestType.TEST_NFC;
                            break;
                        case 9:
                            testType = BBDeviceController.TestType.TEST_BLUETOOTH;
                            break;
                        case 10:
                            testType = BBDeviceController.TestType.TEST_TAMPER;
                            break;
                        case 11:
                            testType = BBDeviceController.TestType.TEST_SAMCARD;
                            break;
                        case 12:
                            testType = BBDeviceController.TestType.TEST_GPIO;
                            break;
                        case 13:
                            testType = BBDeviceController.TestType.TEST_NFC_CARRIER;
                            break;
                        default:
                            device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                            return;
                    }
                    int testResultCode = Integer.parseInt(testResultHex, 16);
                    BBDeviceController.TestResult testResult;
                    if (testResultCode == 0) {
                        testResult = BBDeviceController.TestResult.SUCCESS;
                    } else if (testResultCode == 1) {
                        testResult = BBDeviceController.TestResult.FAIL;
                    } else if (testResultCode == 2) {
                        testResult = BBDeviceController.TestResult.CANCEL;
                    } else if (testResultCode == 3) {
                        testResult = BBDeviceController.TestResult.TIMEOUT;
                    } else if (testResultCode == 4) {
                        testResult = BBDeviceController.TestResult.NOT_DEFINE;
                    } else if (testResultCode == 5) {
                        testResult = BBDeviceController.TestResult.INVESTIGATE;
                    } else {
                        device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                        return;
                    }
                    sendCommand(CommandBytes.TEST_COMPLETE_ACK, (byte) 0);
                    if (testData == null) {
                        testData = "";
                    }
                    if (!deliverCached) {
                        device.notifyTestCompleted(testType, testResult, testData);
                    }
                } catch (Exception e) {
                    device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                }
            }
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.COUNT_RESULT)) {
            String countHex = AppConfig.findTag(parsedTlv, "DF73").value;
            if (countHex == null) {
                device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                return;
            }
            try {
                int count = Integer.parseInt(countHex, 16);
                device.notifyCount(count);
            } catch (Exception e) {
                device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
            }
        } else if (Arrays.equals(receivedCommand.getCode(), CommandBytes.FLAG_RESULT)) {
            String resultHex = AppConfig.findTag(parsedTlv, "DE").value;
            if (resultHex == null) {
                device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                return;
            }
            try {
                int resultCode = Integer.parseInt(resultHex, 16);
                boolean success = true;
                if (resultCode != 0) {
                    if (resultCode != 1) {
                        device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
                        return;
                    }
                    success = false;
                }
                device.notifyFlagResult(success);
            } catch (Exception e) {
                device.reportError(BBDeviceController.ErrorCode.UNKNOWN, "");
            }
        } else {
            device.reportError(BBDeviceController.ErrorCode.UNKNOWN,
                    "API receive unknown command, maybe API is too old to support new firmware command, please try to update API");
        }
    }
}
