package app.reader.adapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import mx.com.calvanex.mtcapp.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The EmvSwipeController2 facade on a reader plugged into the audio jack, a chip card in its slot:
 * its first call asks the reader over audio for its firmware, then the facade hands over to
 * BBDeviceController, whose commands reach the reader stand-in (CommLink); the answers come back
 * as listener callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class EmvSwipeControllerTest {
    private final List<Object[]> calls = new CopyOnWriteArrayList<>();
    private final AudioJackReader reader = new AudioJackReader();
    private EmvSwipeController2 facade;

    @Before
    public void plugInTheReader() {
        Context context = RuntimeEnvironment.getApplication();
        reader.insert("4152313012345679");
        Backend.plugIn(reader);
        facade = EmvSwipeController2.getInstance(context, (EmvSwipeController2.EmvSwipeControllerListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{EmvSwipeController2.EmvSwipeControllerListener.class},
                (proxy, method, args) -> {
                    Object[] call = new Object[(args == null ? 0 : args.length) + 1];
                    call[0] = method.getName();
                    if (args != null) System.arraycopy(args, 0, call, 1, args.length);
                    calls.add(call);
                    return null;
                }));
        facade.startAudio();
        // The recorder drops its first 0.3 s of sound.
        long end = System.currentTimeMillis() + 10000;
        while (reader.bytesRead < 26460 + 8192 && System.currentTimeMillis() < end) ShadowLooper.idleMainLooper();
    }

    @After
    public void unplug() {
        facade.delete();
    }

    /** The arguments of the first callback of that name, waiting for it up to 10 s. */
    private Object[] await(String name) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            for (Object[] call : calls) {
                if (call[0].equals(name)) return call;
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException ignored) {
            }
        }
        StringBuilder names = new StringBuilder();
        for (Object[] call : calls) names.append(Arrays.toString(call)).append(" ");
        throw new AssertionError("no " + name + " callback; got " + names);
    }

    private boolean called(String name) {
        for (Object[] call : calls) {
            if (call[0].equals(name)) return true;
        }
        return false;
    }

    private static Hashtable<String, Object> sale() {
        Hashtable<String, Object> data = new Hashtable<>();
        data.put("amount", "12.5");
        data.put("cashbackAmount", "");
        data.put("currencyCode", "484");
        data.put("transactionType", EmvSwipeController2.TransactionType.GOODS);
        return data;
    }

    @Test
    public void deviceInfoIsAskedOverAudioThenComesFromTheReader() {
        facade.getDeviceInfo();
        Hashtable info = (Hashtable) await("onReturnDeviceInfo")[1];
        assertTrue(info.toString(), info.containsValue("1.00.03"));
        // The first frame played to the reader was the firmware-info request.
        assertEquals(80, reader.heard.get(0)[0]);
    }

    @Test
    public void cardCheckEndsWithTheInsertedCard() {
        Hashtable<String, Object> data = new Hashtable<>();
        data.put("checkCardMode", EmvSwipeController2.CardEntryMode.SWIPE_OR_INSERT);
        data.put("checkCardTimeout", "30");
        facade.checkCard(data);
        assertEquals(EmvSwipeController2.CardEntryMode.SWIPE_OR_INSERT, await("onRequestCardInput")[1]);
        assertEquals(EmvSwipeController2.CardDetectionResult.INSERTED_CARD, await("onReturnCardStatus")[1]);
    }

    @Test
    public void amountAskedForByTheReaderGoesToIt() {
        facade.startEmv(new Hashtable());
        await("onRequestAmount");
        // Cashback on a sale is refused; the plain amount is taken and the card's applications follow.
        assertFalse(facade.setAmount("10", "1", "484", EmvSwipeController2.TransactionType.GOODS));
        assertEquals(EmvSwipeController2.ErrorCode.CASHBACK_NOT_SUPPORTED, await("onError")[1]);
        assertTrue(facade.setAmount("12.5", "", "484", EmvSwipeController2.TransactionType.GOODS));
        await("onRequestSelectApplication");
        facade.selectApplication(0);
        String request = (String) await("onRequestOnlineProcess")[1];
        assertTrue(request, request.contains("9F0206000000001250") && request.contains("5F2A020484"));
    }

    @Test
    public void emvStartWithTheAmountOffersTheCardsApplications() {
        facade.startEmv(sale());
        assertArrayEquals(new String[]{"CREDITO", "DEBITO"}, (String[]) await("onRequestSelectApplication")[1]);
        assertFalse(called("onRequestAmount"));
    }

    @Test
    public void onlineApprovalEndsTheTransactionApproved() {
        facade.startEmv(sale());
        await("onRequestSelectApplication");
        facade.selectApplication(1);
        String request = (String) await("onRequestOnlineProcess")[1];
        assertTrue(request, request.contains("4F07A0000000032010"));
        facade.sendOnlineProcessResult("8A023030");
        assertEquals(EmvSwipeController2.TransactionResult.APPROVED, await("onReturnTransactionResult")[1]);
    }

    @Test
    public void apduBatchReturnsTheAnswerOfEachCommand() {
        Hashtable<Integer, String[]> apdus = new Hashtable<>();
        apdus.put(1, new String[]{"01", "00000000000000", "00A4040007A0000000031010"});
        apdus.put(2, new String[]{"01", "00000000000000", "00A4040007A0000000041010"});
        facade.batchExchangeApdu(apdus);
        // The batch result comes back through onReturnCheckCard.
        Hashtable results = (Hashtable) await("onReturnCheckCard")[1];
        assertTrue(results.toString(), ((String) results.get(1)).endsWith("9000"));
        assertEquals("6A82", results.get(2));
    }

    @Test
    public void stoppedAudioRefusesCallsUntilStartedAgain() {
        facade.getDeviceInfo();
        await("onReturnDeviceInfo");
        calls.clear();
        facade.stopAudio();
        facade.getDeviceInfo();
        assertEquals(EmvSwipeController2.ErrorCode.COMM_LINK_UNINITIALIZED, await("onError")[1]);
        calls.clear();
        facade.startAudio();
        facade.getDeviceInfo();
        assertTrue(((Hashtable) await("onReturnDeviceInfo")[1]).containsValue("1.00.03"));
    }

    @Test
    public void threeUnreadableAnswersAreACommError() {
        byte[] badCheck = AudioJackReader.frame(80, 1, new byte[]{1, 2, 3});
        badCheck[badCheck.length - 1] ^= 0x55;
        byte[] cutShort = Arrays.copyOf(AudioJackReader.frame(80, 1, new byte[]{1, 2, 3, 4, 5, 6}), 7);
        reader.replacements.addAll(Arrays.asList(badCheck, cutShort, new byte[]{80, 1}));
        facade.getDeviceInfo();
        assertEquals(EmvSwipeController2.ErrorCode.COMM_ERROR, await("onError")[1]);
        assertFalse(called("onReturnDeviceInfo"));
    }
}
