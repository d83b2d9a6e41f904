package mx.com.calvanex.mtcapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import com.dspread.xpos.QPOSService;
import com.ingenico.pclutilities.PclUtilities;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import app.bean.DccOption;
import app.bean.PaymentInfoBean;
import app.bean.QposInfo;
import app.bean.RewardResponseBean;
import app.bean.SellResponseBean;
import app.bean.SodexoResponse;
import app.terminal.ConnectionType;
import app.terminal.PaymentCallback;
import app.terminal.PaymentManager;
import mit.protocol.ErrorInfo;
import mx.com.calvanex.mtcapp.ui.main.MainActivity;
import payment.magstripe.CardInformation;
import payment.magstripe.MagstripeParseException;
import payment.magstripe.MagstripeParser;
import pos.vx820.VX820Service;
import verifone.Vx820Terminal;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReadersTest.SerialLine.class)
public class ReadersTest {

    @Rule
    public Backend backend = new Backend();

    /**
     * Chip card on the QPOS: read, authorised by the gateway, confirmed by the card; then the reader's
     * firmware is updated from the file the gateway serves.
     */
    @Test
    public void qposChipSaleIsApprovedByTheGatewayAndTheCard() throws Exception {
        Recorder reader = startModule(backend.home(), ConnectionType.QPOS_BT);
        qposChipSaleOf700IsApproved(reader);
        assertEquals(14300.0, card("4152313012345679").get("disponible").getAsDouble(), 0.001);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        QPOSService.getActive().setDeviceState("QP01", "CSN01", "SN01", "3.80.1.2", "1.0", "1.0", "90%", true);
        reader.manager.updateFirmware();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
        Backend.until(() -> downloads.getRequestCount() == 1);
        // The system's download manager: fetches the file to its destination and says it is complete.
        ShadowDownloadManager.ShadowRequest download = shadowOf(downloads.getRequest(0));
        File file = new File(download.getDestination().getPath());
        file.getParentFile().mkdirs();
        try (InputStream in = new URL(download.getUri().toString()).openStream()) {
            Files.copy(in, file.toPath());
        }
        download.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        Backend.until(() -> reader.updated != null);
        assertTrue(reader.updated);
        reader.updated = null;
        reader.manager.updateFirmware();
        Backend.until(() -> reader.updated != null);
        assertEquals("El dispositivo QPOS cuenta con la \u00faltima versi\u00f3n de firmware", reader.message);
    }

    /**
     * Chip card on the VX820 over USB: the service connects the terminal, a card the gateway declines
     * leaves the pad ready for the next one, a corrupted reply on the line is dropped, the card read
     * goes to the gateway and the terminal ends the EMV cycle.
     */
    @Test
    public void vx820ChipSaleOverUsbSurvivesABadFrame() {
        Recorder reader = startModule(backend.home(), ConnectionType.VX820);
        UsbDevice device = plugVx820();
        ServiceController<VX820Service> service = Robolectric.buildService(VX820Service.class, startedService()).create().startCommand(0, 1);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.google.android.HID.action.USB_PERMISSION")
                .putExtra(UsbManager.EXTRA_DEVICE, device).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        Backend.until(() -> "Conectado".equals(reader.device));

        sell(reader, "700.00");
        service.withIntent(startedService()).startCommand(0, 2);
        Backend.until(() -> SerialLine.terminal.insert(DECLINED, ";5204160000987656=28061010000012345678?", "520416******7656", "RUIZ/PEDRO", "0628"));
        Backend.until(() -> reader.card != null);
        reader.manager.sendPayment(mit().get("merchant").getAsString());
        Backend.until(() -> reader.sale != null);
        assertEquals("denied", reader.sale.getResponse());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the card is taken out
        reader.card = null;
        reader.sale = null;

        sell(reader, "700.00");
        service.withIntent(startedService()).startCommand(0, 3);
        SerialLine.noise = "\u0002019R81AInserte tarjeta";
        Backend.until(() -> SerialLine.noise == null && SerialLine.terminal.insert(CHIP, TRACK2, "415231******5679", "TORRES/ANA", "1227"));
        Backend.until(() -> reader.card != null);
        assertEquals(null, reader.error);
        reader.manager.sendPayment(mit().get("merchant").getAsString());
        Backend.until(() -> reader.sale != null && "00".equals(SerialLine.terminal.getLastResult()));
        assertEquals("approved", reader.sale.getResponse());
        assertEquals(14300.0, card("4152313012345679").get("disponible").getAsDouble(), 0.001);
    }

    /** A QPOS that reports no battery percentage still sells. */
    @Test
    public void qposWithoutABatteryPercentageSells() {
        Recorder reader = startModule(backend.home(), ConnectionType.QPOS_BT);
        QPOSService.getActive().setDeviceState("QP01", "CSN01", "SN01", "3.80.1.2", "1.0", "1.0", "", true);
        qposChipSaleOf700IsApproved(reader);
    }

    /** The VX820 plugged in while the service runs is connected; unplugged, it is reported disconnected. */
    @Test
    public void vx820PluggedInIsConnectedAndUnpluggedIsNot() {
        Recorder reader = startModule(backend.home(), ConnectionType.VX820);
        UsbDevice device = plugVx820();
        Robolectric.buildService(VX820Service.class, startedService()).create().startCommand(0, 1);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED)
                .putExtra(UsbManager.EXTRA_DEVICE, device));
        Backend.until(() -> "Conectado".equals(reader.device));

        UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        shadowOf(usb).removeUsbDevice(device);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED)
                .putExtra(UsbManager.EXTRA_DEVICE, device));
        Backend.until(() -> "Desconectado".equals(reader.device));
    }

    /** Chip card on the Ingenico iWL250 over its PCL link: read, authorised, and ended by the terminal. */
    @Test
    public void ingenicoChipSaleIsAuthorisedAndEndedOnTheTerminal() {
        Recorder reader = startModule(backend.home(), ConnectionType.IWL250);
        ShadowLooper.idleMainLooper();
        sell(reader, "700.00");
        Backend.until(() -> PclUtilities.getActive().insert(CHIP, TRACK2, "415231******5679", "TORRES/ANA", "1227"));
        Backend.until(() -> reader.card != null);
        reader.manager.sendPayment(mit().get("merchant").getAsString());
        Backend.until(() -> reader.sale != null);
        assertEquals("00", PclUtilities.getActive().getLastResult());
        assertEquals("approved", reader.sale.getResponse());
        assertEquals(14300.0, card("4152313012345679").get("disponible").getAsDouble(), 0.001);
    }

    /** A card the gateway declines: the terminal is told the host's code and refuses the sale. */
    @Test
    public void ingenicoTerminalRefusesACardTheGatewayDeclines() {
        Recorder reader = startModule(backend.home(), ConnectionType.IWL250);
        ShadowLooper.idleMainLooper();
        sell(reader, "700.00");
        Backend.until(() -> PclUtilities.getActive().insert(DECLINED,
                ";5204160000987656=28061010000012345678?", "520416******7656", "RUIZ/PEDRO", "0628"));
        Backend.until(() -> reader.card != null);
        reader.manager.sendPayment(mit().get("merchant").getAsString());
        Backend.until(() -> reader.error != null);
        assertEquals("01", PclUtilities.getActive().getLastResult());
        assertEquals("MIT_E010", reader.error.getCode());
        assertEquals(null, reader.sale);
        assertEquals(200.0, card("5204160000987656").get("disponible").getAsDouble(), 0.001);
    }

    /** Swipe data MagstripeParser reads, and a track 1 joined to track 2 without its start sentinel. */
    @Test
    public void magstripeParserReadsTracksAndRejectsAMissingTrack2Start() {
        MagstripeParser swipe = new MagstripeParser("%B4152313012345679^TORRES/ANA^27121010000000?;4152313012345679=2712101?");
        assertEquals("4152313012345679", swipe.getAccountNumber());
        assertEquals("TORRES/ANA", swipe.getAccountName());
        assertEquals("2027", swipe.getExpYear());
        assertEquals("12", swipe.getExpMonth());
        MagstripeParseException refused = assertThrows(MagstripeParseException.class,
                () -> new MagstripeParser("%B4152313012345679^TORRES/ANA^2712101=0000?"));
        assertTrue(refused.getMessage().contains("track2"));
    }

    // ------------------------------------------------------------------ helpers

    private static final String TRACK2 = ";4152313012345679=27121010000012345678?";
    private static final String DECLINED = "5A0852041600009876565F24032806309F02060000000700004F07A00000000410109F2608A1B2C3D4E5F60718";
    private static final String CHIP = "5A0841523130123456795F24032712319F02060000000700004F07A00000000310109F2608A1B2C3D4E5F60718";

    /** The VX820 on the USB bus (product 0x219, one interface: IN endpoint 0, OUT endpoint 1). */
    private static UsbDevice plugVx820() {
        SerialLine.terminal = new Vx820Terminal("VX820-5512-0931");
        UsbInterface port = new UsbInterface(0, 0, "serial", 10, 0, 0);
        port.setEndpoints(new Parcelable[]{new UsbEndpoint(0x81, 2, 64, 0), new UsbEndpoint(0x01, 2, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "vx820", 0, 50);
        configuration.setInterfaces(new Parcelable[]{port});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x11ca, 0x219, 0, 0, 0, "VeriFone", "VX820",
                "1.0", new UsbConfiguration[]{configuration}, "5512-0931", false, false, false, false, false)
                .build(ReflectionHelpers.createNullProxy(IUsbSerialReader.class));
        UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        shadowOf(usb).addOrUpdateUsbDevice(device, true);
        return device;
    }

    private static Intent startedService() {
        Intent[] started = new Intent[1];
        Backend.until(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
        return started[0];
    }

    /** The USB line to the terminal: bulk transfers out reach it, reads take its next reply (or noise). */
    @Implements(UsbDeviceConnection.class)
    public static class SerialLine extends ShadowUsbDeviceConnection {
        static Vx820Terminal terminal;
        static String noise;

        @Implementation
        @Override
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                terminal.receive(buffer, length);
                return length;
            }
            if (noise != null) {
                byte[] bytes = noise.getBytes(StandardCharsets.ISO_8859_1);
                System.arraycopy(bytes, 0, buffer, 0, bytes.length);
                noise = null;
                return bytes.length;
            }
            return terminal.transmit(buffer);
        }
    }

    /** The card-payment module on the given reader, as the TPV screen sets it up, reporting to a recorder. */
    private Recorder startModule(MainActivity main, ConnectionType type) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        Recorder recorder = new Recorder();
        recorder.manager = new PaymentManager(main, recorder);
        recorder.manager.setDevice(type);
        recorder.manager.setServerUrl(mit().get("uri").getAsString());
        recorder.manager.initialize(true);
        return recorder;
    }

    /** A sale of the store's terminal, started as PaymentService.sell starts it. */
    private void sell(Recorder recorder, String amount) {
        JsonObject mit = mit();
        PaymentManager.transaction.setUser(mit.get("usuario").getAsString());
        PaymentManager.transaction.setPassword(mit.get("clave").getAsString());
        String reference = "R" + System.nanoTime();
        recorder.manager.sendEmvSell(amount, reference, reference, "luna.tpv", mit.get("sucursal").getAsString(),
                mit.get("compania").getAsString(), mit.get("merchant").getAsString(), "", "", "MEX", "MXN", "");
    }

    /** Sells 700.00 on the QPOS with the chip card, charges it at the gateway and checks it approved. */
    private void qposChipSaleOf700IsApproved(Recorder reader) {
        sell(reader, "700.00");
        Backend.until(() -> QPOSService.getActive().presentChipCard("5A0841523130123456795F24032712319F0206000000070000"));
        Backend.until(() -> reader.card != null);
        reader.manager.sendPayment(mit().get("merchant").getAsString());
        Backend.until(() -> reader.sale != null);
        assertEquals("approved", reader.sale.getResponse());
    }

    private JsonObject mit() {
        return backend.server.data().getAsJsonObject("parametros").getAsJsonObject("datosMIT");
    }

    private JsonObject card(String pan) {
        for (com.google.gson.JsonElement c : backend.server.data().getAsJsonObject("gateway").getAsJsonArray("cards")) {
            if (c.getAsJsonObject().get("pan").getAsString().equals(pan)) return c.getAsJsonObject();
        }
        return null;
    }

    /** Keeps what the payment module reports. */
    private static class Recorder implements PaymentCallback {
        PaymentManager manager;
        SellResponseBean sale;
        CardInformation card;
        ErrorInfo error;
        String device;
        Boolean updated;
        String message;

        @Override public void onSellResponse(SellResponseBean sellResponse, String signature) { sale = sellResponse; }
        @Override public void onNotification(String message, int code) { }
        @Override public void onDccOptions(DccOption cardForeing, DccOption cardNational) { }
        @Override public void onQposInfo(QposInfo postInfo) { }
        @Override public void onTransactionsInfo(ArrayList transactionsInfo, PaymentInfoBean paymentInfo, ErrorInfo error) { }
        @Override public void onCurrencies(ArrayList currencies) { }
        @Override public void onAidList(ArrayList aidList) { }
        @Override public void onKeysLoaded(ArrayList capkKeys, ArrayList listCtls, ArrayList aidConectividad, String aid) { }
        @Override public void onContactlessMode(boolean isContactless) { }
        @Override public void onCardRead(CardInformation cardInformation) { card = cardInformation; }
        @Override public void onDeviceStatus(String status) { device = status; }
        @Override public void onStatus(String status) { }
        @Override public void onOperationResult(boolean status, String message) { updated = status; this.message = message; }
        @Override public void onError(ErrorInfo error) { this.error = error; }
        @Override public void onRewardResponse(RewardResponseBean rewardResponse, String step) { }
        @Override public void onSodexoResponse(SodexoResponse rewardResponse, String step) { }
        @Override public void onProgressMessage(String status) { }
    }
}
