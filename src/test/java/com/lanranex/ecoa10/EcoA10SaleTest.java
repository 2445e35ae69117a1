package com.lanranex.ecoa10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lanranex.ecoa10.display.logo.EmvConfigLoader;
import com.lanranex.ecoa10.display.logo.PinpadStandIn;
import com.lanranex.ecoa10.helper.AppConfig;
import com.lanranex.ecoa10.message.BankHostStandIn;
import com.lanranex.ecoa10.update.BlockListResponse;
import com.lanranex.ecoa10.update.UpdateResponse;

import java.math.BigInteger;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * What the app's screens can't show (FrmPagoTarjetaTest drives those): the result the SDK hands
 * over, here the denial reason of a chip sale the bank denies, against the pinpad and bank host
 * stand-ins on loopback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class EcoA10SaleTest {
    private final PinpadStandIn pinpad = new PinpadStandIn();
    private final BankHostStandIn host = new BankHostStandIn();

    @Before
    public void initialize() throws Exception {
        // The port each start call returns is the one written into the configuration and passed to
        // DeviceTcpip below.
        int pinpadPort = pinpad.start(0);
        int hostPort = host.start(0);
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(EcoA10.setEnvironment(Environment.TEST));
        EcoA10.resetConfiguration(context);
        // Configuration as the update host would leave it, so no update host is dialled.
        AppConfig config = AppConfig.getInstance();
        config.setParameter(AppConfig.ConfigKey.DEVICE_SERIAL_NUMBER, pinpad.pinpadId);
        config.setParameter(AppConfig.ConfigKey.COMMERCE_NUMBER, "123456789");
        // The host IP key is written as a plain string: the enum name with "1" appended.
        config.setParameter(AppConfig.ConfigKey.DELCO_HOST_IP.name() + "1", "127.0.0.1");
        config.setParameter(AppConfig.ConfigKey.DELCO_HOST_PORT, String.valueOf(hostPort));

        final CountDownLatch done = new CountDownLatch(1);
        // The callbacks can only write through a final array. It stays null unless
        // onInitializationError ran.
        final Error[] failure = new Error[1];
        assertTrue(EcoA10.initialize(new DeviceTcpip("Local Device", "127.0.0.1", pinpadPort), context,
                new Events.Initialization() {
                    @Override
                    public void onInitializationError(Error error) {
                        failure[0] = error;
                        done.countDown();
                    }

                    @Override
                    public void onInitializationComplete() {
                        done.countDown();
                    }
                }));
        // Either callback releases the latch. A false await after 30 seconds fails the test
        // instead of hanging it.
        assertTrue(done.await(30, TimeUnit.SECONDS));
        assertNull(failure[0]);
        // The status is polled separately, after the callback has fired.
        awaitStatus(Status.READY);
        assertEquals(pinpad.pinpadId, EcoA10.getInformation().deviceSerialNumber);
    }

    @After
    public void terminate() {
        EcoA10.terminate();
        pinpad.close();
        host.close();
    }

    /** The chip answers AAC to any host denial: the ticket must still show the bank's reason. */
    @Test
    public void chipSaleTheHostDeniesKeepsTheHostReason() throws Exception {
        // A denied sale still arrives through onTransactionComplete. sale() fails if
        // onTransactionError is called instead.
        TransactionResult result = sale(1099);

        assertEquals(TransactionResult.Result.DENIED, result.result);
        assertEquals("051", result.deniedCode);
        assertEquals("DENEGADA: SALDO INSUFICIENTE", result.deniedDescription);
        assertTrue(host.lastOperationNumber.isEmpty());
    }

    /** An update answer that is not PARAMETERS loads no EMV configuration: the loader reports it is not ready. */
    @Test
    public void updateWithoutParametersIsNotReady() {
        assertFalse(new EmvConfigLoader(new BlockListResponse(UpdateResponse.ResponseType.SOFTWARE)).isReady());
    }

    private TransactionResult sale(long amount) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        // Holds either the Error or the TransactionResult, whichever callback fires first. The
        // check after the wait tells them apart and puts the error in the failure message.
        final Object[] outcome = new Object[1];
        assertTrue(EcoA10.sale(BigInteger.valueOf(amount), new Events.Transaction() {
            @Override
            public void onTransactionDisplayMessage(String message) {
            }

            @Override
            public void onTransactionDisplayDCCMessage(String dccMessage) {
            }

            @Override
            public void onTransactionError(Error error) {
                outcome[0] = error;
                done.countDown();
            }

            @Override
            public void onTransactionComplete(TransactionResult result) {
                outcome[0] = result;
                done.countDown();
            }

            @Override
            public void onTransactionRequestSignature(TransactionRequestSignatureInformation information) {
                // Any signature request is answered at once with null, so the flow never waits on
                // a signature.
                EcoA10.returnTransactionRequestedSignature(null);
            }
        }));
        // A sale gets up to 60 seconds. The status must then return to READY before the next
        // test's teardown.
        assertTrue(done.await(60, TimeUnit.SECONDS));
        awaitStatus(Status.READY);
        assertTrue("transaction error " + outcome[0], outcome[0] instanceof TransactionResult);
        return (TransactionResult) outcome[0];
    }

    private static void awaitStatus(Status status) throws InterruptedException {
        // Polls at most 100 times with 50 ms sleeps, about 5 seconds. The assert then reports the
        // status actually reached.
        for (int i = 0; i < 100 && EcoA10.getStatus() != status; i++) Thread.sleep(50);
        assertEquals(status, EcoA10.getStatus());
    }
}
