package com.bbpos.bbdevice001;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Frames that reach the SDK broken over the link: CommandQueue asks for them again, then gives up
 * (the facade's calls are tested in app.reader.adapter.EmvSwipeControllerTest).
 */
@RunWith(RobolectricTestRunner.class)
public class CardReaderSdkTest {
    private final List<Object[]> calls = new CopyOnWriteArrayList<>();
    private BBDeviceController controller;

    @Before
    public void startAudio() {
        CommLink.sent.clear();
        CommLink.reset();
        BBDeviceController.BBDeviceControllerListener listener = (BBDeviceController.BBDeviceControllerListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{BBDeviceController.BBDeviceControllerListener.class},
                (proxy, method, args) -> {
                    Object[] call = new Object[(args == null ? 0 : args.length) + 1];
                    call[0] = method.getName();
                    if (args != null) System.arraycopy(args, 0, call, 1, args.length);
                    calls.add(call);
                    return null;
                });
        controller = new BBDeviceController(RuntimeEnvironment.getApplication(), listener);
        controller.startAudio();
        await("Z");
    }

    @After
    public void release() {
        controller.releaseBBDeviceController();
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
        throw new AssertionError("no " + name + " callback; got " + names());
    }

    private String names() {
        StringBuilder names = new StringBuilder();
        for (Object[] call : calls) names.append(call[0]).append(' ');
        return names.toString();
    }

    @Test
    public void badChecksumIsResentThenReportedAsCrcError() {
        byte[] broken = new ApduCommand(CommandBytes.DEVICE_INFO, (byte) 0, (byte) 0, new byte[]{1, 2}).toBytes();
        broken[broken.length - 1] ^= 0x55;
        // One broken answer: the command goes out again and its answer is taken.
        CommLink.pendingAnswers.add(broken);
        controller.getDeviceInfo();
        assertNotNull(await("s")[1]);
        assertEquals(2, CommLink.sent.size());
        assertEquals(15, CommLink.sent.get(1)[0] & 0x0f);
        // Broken answers to the command and both resends: a CRC error.
        calls.clear();
        CommLink.pendingAnswers.addAll(Arrays.asList(broken, broken, broken));
        controller.getDeviceInfo();
        assertEquals(BBDeviceController.ErrorCode.CRC_ERROR, await("U0")[1]);
    }

    @Test
    public void resendAskedForByTheReaderSendsTheCommandAgain() {
        CommLink.pendingAnswers.add(new ApduCommand(CommandBytes.DEVICE_INFO, (byte) 0, (byte) 15, null).toBytes());
        controller.getDeviceInfo();
        assertNotNull(await("s")[1]);
        assertEquals(2, CommLink.sent.size());
    }
}
