package com.bbpos.bbdevice001;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothSocket;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

final class CommandQueue {
	private static String[] tags;
	private static String[] commandTexts;
	private static Hashtable<Object, String> cacheR;
	private static Object lock;
	private static DeviceController device;
	private static CommLink link;
	private static ApduCommand command;
	private static ApduCommand lastCommand;
	protected static int sendCount;
	private static int commandState;
	private static int[] tagOrder;
	private static String[] formats;
	private static String[] orders;
	protected static String errorText = "";
	protected static int index = -1;
	private static boolean awaitingAck = false;	
	
	private static String lastDisplay = "";
	private static String lastMessage = "";

	protected static boolean busy = false;
	protected static boolean isWaiting = false;
	protected static boolean flagR = false;
	private static boolean connected = false;

	private static String currentKey = "";
	private static boolean deferAmount = false;

	protected int pendingCount = 0;
	protected List pendingItems = null;
	
	protected final void sendStatusRequest() {
		new Thread(new Runnable() {
			public final void run() {
				if(link == null) {
					device.reportError(DeviceController.Error.COMM_LINK_UNINITIALIZED, "");
					return;
				}
				if(!device.isReady()) {
					device.notifyNotReady();
					return;
				}
				
				// In audio mode the link is set up on first use. If that fails, the request is
				// dropped without an error callback. With an external controller this step is
				// skipped.
				if(link.getMode() == DeviceController.CommMode.AUDIO && !link.audioReady && DeviceController.externalController == null) {
					link.initAudio();
					if(!link.audioReady && DeviceController.externalController == null) {
						return;
					}
				}
				
				if(DeviceController.externalController != null) {
					DeviceController.externalController.getDeviceInfo();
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
					device.reportError(DeviceController.Error.COMM_LINK_UNINITIALIZED, "");
					return;
				}
				if(!device.isReady()) {
					device.notifyNotReady();
					return;
				}
				
				if(link.getMode() == DeviceController.CommMode.AUDIO && !link.audioReady && DeviceController.externalController == null) {
					link.initAudio();
					if(!link.audioReady && DeviceController.externalController == null) {
						return;
					}
				}
				
				if(DeviceController.externalController != null) {
					DeviceController.externalController.loadTagTable(tagTableMap);
				} else {
					if(tagTableMap == null || tagTableMap.size() == 0) {
						device.reportError(DeviceController.Error.INPUT_INVALID, "");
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
							device.reportError(DeviceController.Error.INPUT_INVALID, "");
							return;
						}
						
						// Only entries with format "15" may have more than three fields. The extra
						// fields become commandTexts.
						if(!dataInTable[0].equalsIgnoreCase("15") && dataInTable.length != 3) {
							device.reportError(DeviceController.Error.INPUT_INVALID, "");
							return;
						}
						
						// Check if any value is null or length is zero
						for(int j=0; j<dataInTable.length; j++) {
							if(dataInTable[j] == null || dataInTable[j].length() == 0) {
								device.reportError(DeviceController.Error.INPUT_INVALID, "");
								return;
							}
						}
						
						// Each entry needs a 2-character format, a 14-character order and a hex
						// tag.
						if(dataInTable[0].length() != 2) {
							device.reportError(DeviceController.Error.INPUT_INVALID, "");
							return;
						}
						
						if(dataInTable[1].length() != 14) {
							device.reportError(DeviceController.Error.INPUT_INVALID, "");
							return;
						}
						
						if(!HexUtil.isHex(dataInTable[2])) {
							device.reportError(DeviceController.Error.INPUT_INVALID, "");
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
								if(!HexUtil.isHex(dataInTable[j + 3])) {
									device.reportError(DeviceController.Error.INPUT_INVALID, "");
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
		if(DeviceController.externalController != null) {
			DeviceController.externalController.abort();
		}
		
		new Thread(new Runnable() {
			public final void run() {
				AudioConfig.abort(true);
			}
		}).start();
	}
	
	protected final void initLink(DeviceController.CommMode interfaceMode, BluetoothSocket bluetoothSocket, 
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
					device.reportError(DeviceController.Error.COMM_LINK_UNINITIALIZED, "");
					return;
				}
				if(!device.isReady()) {
					device.notifyNotReady();
					return;
				}
				
				if(link.getMode() == DeviceController.CommMode.AUDIO && !link.audioReady && DeviceController.externalController == null) {
					link.initAudio();
					if(!link.audioReady && DeviceController.externalController == null) {
						return;
					}
				}
				
				if(DeviceController.externalController != null) {
					try {
						// This rewrites checkCardMode in the caller's map. Any exception on this
						// path, such as a null options map or a wrong type, is reported as
						// INPUT_INVALID.
						DeviceController.CheckCardMode option = (DeviceController.CheckCardMode) options.get("checkCardMode");
						if(option != null) {
							options.put("checkCardMode", ModeConverter.toExternal(option));
						}
						DeviceController.externalController.checkCard(options);
					} catch(Exception e) {
						device.reportError(DeviceController.Error.INPUT_INVALID, "");
					}
				} else {
					String tlv = "";
					// The comm-mode tag DF39 always comes first. Optional fields follow in a fixed
					// order, and only when present.
					tlv += HexUtil.toTlv(CommLink.modeTags.get(link.getMode()), "DF39");
					if(options != null) {
						try {
							Object tmp;
							if((tmp = options.get("checkCardMode")) != null) {
								String checkCardMode = HexUtil.toTlv(tmp, "DF0E");
								// A null from toTlv means the value could not be encoded. The
								// whole request is then dropped and nothing is sent.
								if(checkCardMode == null) {
									device.reportError(DeviceController.Error.INPUT_INVALID, "");
									return;
								}
								tlv += checkCardMode;
							}
							
							if((tmp = options.get("checkCardTimeout")) != null) {
								String checkCardTimeout = HexUtil.toTlv(tmp, "DF60");
								if(checkCardTimeout == null) {
									device.reportError(DeviceController.Error.INPUT_INVALID, "");
									return;
								}
								tlv += checkCardTimeout;
							}
							
							if((tmp = options.get("orderID")) != null) {
								String orderID = HexUtil.toTlv(tmp, "DF21");
								if(orderID == null) {
									device.reportError(DeviceController.Error.INPUT_INVALID, "");
									return;
								}
								tlv += orderID;
							}
							
							if((tmp = options.get("randomNumber")) != null) {
								String randomNumber = HexUtil.toTlv(tmp, "CA");
								if(randomNumber == null) {
									device.reportError(DeviceController.Error.INPUT_INVALID, "");
									return;
								}
								tlv += randomNumber;
							}
							
							if((tmp = options.get("encPinKey")) != null) {
								String encPinKey = HexUtil.toTlv(tmp, "DF8254");
								if(encPinKey == null) {
									device.reportError(DeviceController.Error.INPUT_INVALID, "");
									return;
								}
								tlv += encPinKey;
							}
							
							if((tmp = options.get("encDataKey")) != null) {
								String encDataKey = HexUtil.toTlv(tmp, "DF8255");
								if(encDataKey == null) {
									device.reportError(DeviceController.Error.INPUT_INVALID, "");
									return;
								}
								tlv += encDataKey;
							}
							
							if((tmp = options.get("encMacKey")) != null) {
								String encMacKey = HexUtil.toTlv(tmp, "DF8256");
								if(encMacKey == null) {
									device.reportError(DeviceController.Error.INPUT_INVALID, "");
									return;
								}
								tlv += encMacKey;
							}
							
							if((tmp = options.get("amount")) != null) {
								String amount = HexUtil.toTlv(tmp, "9F02");
								if(amount == null) {
									device.reportError(DeviceController.Error.INPUT_INVALID, "");
									return;
								}
								tlv += amount;
							}
							if((tmp = options.get("data")) != null) {
								String data = HexUtil.toTlv(tmp, "DF8314");
								if(data == null) {
									device.reportError(DeviceController.Error.INPUT_INVALID, "");
									return;
								}
								tlv += data;
							}
						} catch(Exception e) {
							device.reportError(DeviceController.Error.INPUT_INVALID, "");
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
					device.reportError(DeviceController.Error.COMM_LINK_UNINITIALIZED, "");
					return;
				}
				if(!device.isReady()) {
					device.notifyNotReady();
					return;
				}
				
				if(link.getMode() == DeviceController.CommMode.AUDIO && !link.audioReady && DeviceController.externalController == null) {
					link.initAudio();
					if(!link.audioReady && DeviceController.externalController == null) {
						return;
					}
				}
				
				if(DeviceController.externalController != null) {
					DeviceController.externalController.setToggle(amount);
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
			// Only replies to a command clear the in-flight command. Events leave it in place so
			// the pending reply can still match. lastCommand keeps only the command bytes.
			if(!Arrays.equals(response.getCommand(), CommandBytes.EVENT) && !isEvent) {
				ApduCommand current = command;
				if(current != null) {
					lastCommand = new ApduCommand(current.getCommand(), (byte) 0x00, (byte) 0x00, null);
				}
				command = null;
			}
			if(response.getBatteryStatus() == 1) {
				// Low battery is reported once, and again only after a normal status resets flagR.
				if(!flagR) {
					device.reportBatteryStatus(DeviceController.BatteryStatus.LOW);
					flagR = true;
				}
			} else {
				if(response.getBatteryStatus() == 2) {
					device.reportBatteryStatus(DeviceController.BatteryStatus.CRITICALLY_LOW);
					// At critically low battery the result code is never dispatched, so no
					// response or error callback follows.
					return;
				}
				flagR = false;
			}
			if(response.getResultCode() == 0) {
				handleResponse(response, isEvent);
				return;
			}
			// A device result of 15 maps to handleError(0). Local framing and checksum failures
			// use handleError(15).
			if(response.getResultCode() == 15) {
				handleError((byte) 0);
				return;
			}
			if(response.getResultCode() == 13) {
				device.reportError(DeviceController.Error.CMD_NOT_SUPPORT, "");
				return;
			}
			if(response.getResultCode() == 12) {
				device.reportError(DeviceController.Error.INPUT_INVALID, "");
				return;
			}
			if(response.getResultCode() == 11) {
				device.reportError(DeviceController.Error.DEVICE_BUSY, "");
				return;
			}
			// Only code 9 reaches this branch. Any result code not listed here, including 10,
			// produces no callback.
			if(response.getResultCode() != 10 && response.getResultCode() == 9) {
				device.reportError(DeviceController.Error.HARDWARE_NOT_SUPPORTED, "");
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
					device.reportError(DeviceController.Error.COMM_LINK_UNINITIALIZED, "");
					return;
				}
				if(!device.isReady()) {
					device.notifyNotReady();
					return;
				}
				
				if(link.getMode() == DeviceController.CommMode.AUDIO && !link.audioReady && DeviceController.externalController == null) {
					link.initAudio();
					if(!link.audioReady && DeviceController.externalController == null) {
						return;
					}
				}
				
				if(DeviceController.externalController != null) {
					DeviceController.externalController.setIntValue(value);
				} else {
					String hex = HexUtil.valueToHex(value, Integer.class);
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
	protected CommandQueue(DeviceController device) {
		this.device = device;
	}
}
