package app.audio;

import java.util.Hashtable;
import java.util.List;

/**
 * Parses a 0x50 0x01 device-info response whose body is TLV data. Any exception, including a
 * missing tag, is caught and still wakes the thread waiting on waitLock.
 */
final class DeviceInfoParser implements Runnable {
	private ProtocolConstants protocol;
	private final byte[] response;

	DeviceInfoParser(ProtocolConstants p, byte[] resp) {
		protocol = p;
		response = resp;
	}

	public final void run() {
		try {
			// Other responses are ignored and waiters on waitLock are not woken.
			if ((response[0] == 0x50) && (response[1] == 0x01)) {
				byte[] tmp1 = new byte[response.length - 1];
				System.arraycopy(response, 0, tmp1, 0, response.length - 1);
				// The last byte must equal the checksum over all preceding bytes.
				byte checksum = Checksum.compute(tmp1);
				if (checksum != response[(response.length - 1)]) {
					protocol.controller.onError(EmvSwipeController2.ErrorCode.CRC_ERROR, "");
				} else if ((response.length > 2) && (response[0] == 0x50) && (response[1] == 0x01)
						&& (response.length >= 5)) {
					// Bytes 3 and 4 are a big-endian body length. For example, 0x00 0x20 means 32
					// body bytes from offset 5, with their checksum at offset 37.
					int tourRoute = ((response[3] & 0xFF) << 8) | (response[4] & 0xFF);
					if (response.length >= tourRoute + 6) {
						byte[] tmp2 = new byte[tourRoute + 5];
						System.arraycopy(response, 0, tmp2, 0, tourRoute + 5);
						checksum = Checksum.compute(tmp2);
						if (checksum == response[(tourRoute + 5)]) {
							tmp2 = new byte[tourRoute];
							System.arraycopy(response, 5, tmp2, 0, tourRoute);
							String infoHex = FrameCodec.bytesToHex(tmp2);
							List infoTags = CardType.parseTlvs(infoHex);
							String firmwareVersion = CardType.findTag(infoTags, "D7").value;
							String productId = CardType.findTag(infoTags, "D3").value;
							String packetFormatId = CardType.findTag(infoTags, "D4").value;
							String maxSendPacketSize = CardType.findTag(infoTags, "DF3A").value;

							Hashtable deviceInfo = new Hashtable();
							deviceInfo.put("firmwareVersion", firmwareVersion);
							deviceInfo.put("productId", productId);
							deviceInfo.put("packetFormatId", packetFormatId);
							deviceInfo.put("maxSendPacketSize", maxSendPacketSize);

							protocol.controller.startSession(deviceInfo);
						}
					}
				}
				// Runs after both success and checksum failure, so the thread waiting on waitLock
				// is woken; the catch below wakes it after an exception.
				EmvSwipeController.sessionKey = new byte[0];
				synchronized (EmvSwipeController.waitLock) {
					EmvSwipeController.waitLock.notify();
				}
			}
		} catch (Exception e) {
			EmvSwipeController.sessionKey = new byte[0];
			synchronized (EmvSwipeController.waitLock) {
				EmvSwipeController.waitLock.notify();
			}
		}
	}
}
