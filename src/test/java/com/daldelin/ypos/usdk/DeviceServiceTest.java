/*
 * Drives MyService through its AIDL binders under Robolectric. setUp binds the service for each
 * test and sends printer output to a temp file, while system properties supply card data and paper
 * state. Helpers turn the printed bytes into a 384-dot grid for ink-box, dot-count and ZXing
 * checks. Card reads and the PIN keypad block or run on other threads, so whileIdling, waitFor,
 * showKeypad and click move the main looper or post to the keypad's handler. Callbacks append to
 * the shared events list, which the tests compare in order.
 */
package com.daldelin.ypos.usdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.daldelin.ypos.usdk.aidl.AidlAPDU;
import com.daldelin.ypos.usdk.aidl.AidlBarcodeCallBack;
import com.daldelin.ypos.usdk.aidl.AidlBeeper;
import com.daldelin.ypos.usdk.aidl.AidlDeviceInfo;
import com.daldelin.ypos.usdk.aidl.AidlDeviceService;
import com.daldelin.ypos.usdk.aidl.AidlNFCCard;
import com.daldelin.ypos.usdk.aidl.AidlOnPinInputListener;
import com.daldelin.ypos.usdk.aidl.AidlPBOC;
import com.daldelin.ypos.usdk.aidl.AidlPinpad;
import com.daldelin.ypos.usdk.aidl.AidlPrinter;
import com.daldelin.ypos.usdk.aidl.AidlPrinterListener;
import com.daldelin.ypos.usdk.aidl.AidlScan;
import com.daldelin.ypos.usdk.aidl.AidlTMS;
import com.daldelin.ypos.usdk.data.TMSPara;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.cert.CertificateFactory;
import java.security.interfaces.RSAPublicKey;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * The device service's jobs, called on the binders that MyService hands out.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceServiceTest {
    /**
     * System properties that the service's card, paper and printer-output code reads; tests set
     * them and tearDown clears each one, so no value leaks into the next test.
     */
    private static final String[] NDK = {"ndk.track2", "ndk.iccard", "ndk.picc", "ndk.picc.type", "ndk.paper",
            "ndk.printer.out"};
    /** A self-signed certificate with a 512-bit RSA key, made once with keytool. */
    private static final String CERT = "MIIBSzCB9qADAgECAgkA2Pw301WyooAwDQYJKoZIhvcNAQELBQAwGDEWMBQGA1UE"
            + "AxMNVGVzdCBUZXJtaW5hbDAgFw0yNjEyMTcyMDEzNDBaGA8yMTI2MTEyMzIwMTM0"
            + "MFowGDEWMBQGA1UEAxMNVGVzdCBUZXJtaW5hbDBcMA0GCSqGSIb3DQEBAQUAA0sA"
            + "MEgCQQCQ+KpzG0x9XGPL2SexCB8Nvjh21RGi6HPVR4AmIpYAvzN5J+clTG5vhXGy"
            + "t2wSbcKa/lWycNz7/xFsa6N8yDkHAgMBAAGjITAfMB0GA1UdDgQWBBRhnooL9fsA"
            + "FcYrspSHiE52l2AUFDANBgkqhkiG9w0BAQsFAANBAAHdZuH7iHtaG/Re9Bt+HW6S"
            + "1ZEoWXezR+yna5B/k+B3wmm2lXRdaYopUxR5GM8fhsouyrKGNWQmJtnuALERPq0=";
    /**
     * Duration registered for the beep sound in setUp, so each shadow play ends after this much
     * looper time.
     */
    private static final int BEEP_MS = 100;

    private Application app;
    private AidlDeviceService device;
    private File printerOut;
    /**
     * Callbacks in arrival order, synchronized because listener callbacks and the keypad run on
     * threads other than the test's.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    /**
     * Each MediaPlayer created during a test, collected by the create listener so tests can count
     * beeps and check player state.
     */
    private final List<MediaPlayer> players = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MyService service = Robolectric.buildService(MyService.class).create().get();
        // Every other device binder (printer, pinpad, scan and so on) is obtained from this one
        // and wrapped by the test that needs it.
        device = AidlDeviceService.Stub.asInterface(service.onBind(new Intent()));
        printerOut = File.createTempFile("printer", ".bin");
        // The printer appends its dot rows to this file; helpers read its length before a print to
        // slice out only that print's bytes.
        System.setProperty("ndk.printer.out", printerOut.getPath());
        // Gives the beep resource a 100 ms duration and no preparation delay, so playback starts
        // and ends on looper time.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.beep),
                new ShadowMediaPlayer.MediaInfo(BEEP_MS, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @After
    public void tearDown() {
        for (String key : NDK) {
            System.clearProperty(key);
        }
        // Removes the temp file so each test starts with an empty printer output.
        printerOut.delete();
    }

    @Test
    public void printerPrintsTextBarcodeQrCodeAndBitmapAsOneImage() throws Exception {
        AidlPrinter printer = AidlPrinter.Stub.asInterface(device.getPrinter());
        Bitmap logo = Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.BLACK);
        // Rows print top to bottom in array order, and the jpg entry draws the bitmaps passed in
        // the list.
        String json = "[" + text("TOTAL 12.34", 3, 1, "center", 0)
                + ",{\"content-type\":\"one-dimension\",\"size\":0,\"content\":\"6901234567892\",\"width\":300,\"height\":60}"
                + ",{\"content-type\":\"two-dimension\",\"size\":0,\"content\":\"https://pay.portal.example/r/42\","
                + "\"width\":200,\"height\":200},{\"content-type\":\"jpg\"}]";

        assertTrue(printer.hasPaper());
        printer.print(json, Collections.singletonList(logo), printerListener());

        assertEquals(Arrays.asList("onStart", "onFinish"), events);
        byte[] out = Files.readAllBytes(printerOut.toPath());
        // Each dot row is 48 bytes, so 1152 bytes make 24 rows, and this print must fill whole
        // 24-row blocks.
        assertEquals(0, out.length % 1152);
        boolean[][] dots = dots(out);
        // The bottom inked row, which belongs to the bitmap because it prints last.
        int last = inkBox(dots)[3];
        // from the bottom up: the bitmap (centred, 100 x 40), the QR code, the barcode, the text
        for (int y = last - 39; y <= last; y++) {
            for (int x = 0; x < 384; x++) {
                // The 100-dot bitmap is centred on the 384-dot line: (384 − 100) / 2 = 142, so
                // dots 142 to 241 are black in each of its 40 rows and all others are white.
                assertEquals("dot " + x + "," + y, x >= 142 && x < 242, dots[y][x]);
            }
        }
        // The QR code fills the 200 rows just above the bitmap, rows last − 239 to last − 40.
        assertEquals("https://pay.portal.example/r/42", decode(dots, last - 239, 200));
        // The barcode's 60 rows sit above the QR code, from last − 299 to last − 240.
        assertEquals("6901234567892", decode(dots, last - 299, 60));
        int[] textBox = inkBox(dots, 0, last - 299);
        assertTrue(textBox[1] > textBox[0]);
        // Centred text: the left margin textBox[0] and the right margin 383 − textBox[1] differ by
        // at most 6 dots.
        assertTrue(Math.abs(textBox[0] - (383 - textBox[1])) <= 6);
    }

    @Test
    public void printerRowsFollowSizeBoldPositionAndBorderAndPaperOutStopsPrinting() throws Exception {
        AidlPrinter printer = AidlPrinter.Stub.asInterface(device.getPrinter());
        // Each printRow returns one print's dots, and inkBox reduces them to {left, right, top,
        // bottom}.
        int[] small = inkBox(printRow(printer, text("8888", 1, 0, "left", 0)));
        int[] large = inkBox(printRow(printer, text("8888", 5, 0, "left", 0)));
        boolean[][] bold = printRow(printer, text("8888", 5, 1, "left", 0));
        int[] right = inkBox(printRow(printer, text("8888", 5, 0, "right", 0)));
        boolean[][] framed = printRow(printer, text("8888", 3, 0, "left", 1));

        // Left-aligned text starts within 6 dots of the left edge; right-aligned text ends past
        // dot 376 of 0 to 383.
        assertTrue(small[0] < 6 && large[0] < 6 && right[1] > 376);
        // Size 5 must be more than 1.5 times size 1, both in height and in width.
        assertTrue((large[3] - large[2]) > 1.5 * (small[3] - small[2]));
        assertTrue((large[1] - large[0]) > 1.5 * (small[1] - small[0]));
        // Bold must leave at least 10% more dots than the same row printed without bold.
        assertTrue(count(bold) > count(printRow(printer, text("8888", 5, 0, "left", 0))) * 1.1);
        int[] frame = inkBox(framed);
        // the border row is a frame around the text: its top line is dark from end to end
        for (int x = frame[0]; x <= frame[1]; x++) {
            assertTrue("frame dot " + x, framed[frame[2]][x] || framed[frame[2] + 1][x]);
        }
        events.clear();
        // With ndk.paper false, hasPaper reports false and the print below stops after onStart
        // with onError 2, writing nothing, as the unchanged file length shows.
        System.setProperty("ndk.paper", "false");
        long printed = printerOut.length();
        assertFalse(printer.hasPaper());
        printer.print("[" + text("NO PAPER", 2, 0, "left", 0) + "]", null, printerListener());
        assertEquals(Arrays.asList("onStart",
                "onError 2 Paper runs out dring printing or the printer cover didn't cover well"), events);
        assertEquals(printed, printerOut.length());
    }

    @Test
    public void printerLeavesOutCodesItCannotEncodeKeepsEveryImageAndReportsBadContent() throws Exception {
        AidlPrinter printer = AidlPrinter.Stub.asInterface(device.getPrinter());
        // Baseline dot count of one size-5 text row, compared with the ink below the images later.
        int textDots = count(printRow(printer, text("8888", 5, 0, "left", 0)));
        Bitmap wide = Bitmap.createBitmap(300, 20, Bitmap.Config.ARGB_8888);
        Bitmap narrow = Bitmap.createBitmap(100, 20, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.BLACK);
        narrow.eraseColor(Color.BLACK);
        // CODE_128 takes no "é", and no QR code holds 8000 digits
        String json = "[{\"content-type\":\"jpg\"}," + text("8888", 5, 0, "left", 0)
                + ",{\"content-type\":\"one-dimension\",\"size\":0,\"content\":\"café\",\"width\":300,\"height\":60}"
                + ",{\"content-type\":\"two-dimension\",\"size\":0,\"content\":\"" + "9".repeat(8000)
                + "\",\"width\":200,\"height\":200}," + text("8888", 5, 0, "left", 0) + "]";
        // File length before this print, used to slice out only its output.
        long before = printerOut.length();
        events.clear();
        printer.print(json, Arrays.asList(wide, narrow), printerListener());

        // The unencodable barcode and QR code do not end the print with onError.
        assertEquals(Arrays.asList("onStart", "onFinish"), events);
        byte[] all = Files.readAllBytes(printerOut.toPath());
        boolean[][] dots = dots(Arrays.copyOfRange(all, (int) before, all.length));
        for (int y = 0; y < 40; y++) {
            for (int x = 0; x < 384; x++) {
                // One jpg entry prints both bitmaps in list order: the 300-dot one at (384 − 300)
                // / 2 = 42 in rows 0 to 19, then the 100-dot one at 142 in rows 20 to 39.
                assertEquals("dot " + x + "," + y, y < 20 ? x >= 42 && x < 342 : x >= 142 && x < 242, dots[y][x]);
            }
        }
        // Below the images only the two text rows leave ink, exactly twice the baseline, so the
        // skipped codes add no dots.
        assertEquals(2 * textDots, count(Arrays.copyOfRange(dots, 40, dots.length)));

        events.clear();
        printer.print("[{\"content-type\":\"txt\"}]", null, printerListener());
        // A txt row without size fails after onStart with code 1 and the JSON lookup's message.
        assertEquals(Arrays.asList("onStart", "onError 1 No value for size"), events);
        // Nothing was written for the failed print, so the file keeps its length.
        assertEquals(all.length, printerOut.length());
    }

    @Test
    public void cardReadersReturnTheCardNumberOrTimeout() throws Exception {
        AidlNFCCard reader = AidlNFCCard.Stub.asInterface(device.getNFCCard());

        System.setProperty("ndk.track2", "6222020200112233445=2512");
        // The read waits for main-looper work, so it runs through whileIdling; it returns the
        // track data set in ndk.track2.
        assertEquals("6222020200112233445=2512", whileIdling(() -> reader.getSwipeCardNo(5, true, 0)));
        // With the second argument true the swipe plays one beep, still playing when the read
        // returns; the IC and NFC reads pass false and add no player, as the later check shows.
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());

        System.setProperty("ndk.iccard", "6222021234567890123");
        assertEquals("6222021234567890123", whileIdling(() -> reader.getICCardNo(5, false, 0)));
        System.setProperty("ndk.picc", "A1B2C3D4");
        assertEquals("A1B2C3D4", whileIdling(() -> reader.getNFCCardNo(5, false, 0)));
        assertEquals(1, players.size());

        System.clearProperty("ndk.iccard");
        // With ndk.iccard cleared the IC read gives the literal string "timeout" instead of a
        // number.
        assertEquals("timeout", whileIdling(() -> reader.getICCardNo(10, false, 0)));
    }

    @Test
    public void beeperVibratesAndPlaysTheBeepThreeTimesASecond() throws Exception {
        AidlBeeper beeper = AidlBeeper.Stub.asInterface(device.getBeeper());

        // A 2000 ms beep at three plays a second gives the six plays checked below.
        beeper.beep(2000, 0, 0);

        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        // The vibrator runs for the full 2000 ms of the beep.
        assertEquals(2000, shadowOf(vibrator).getMilliseconds());
        assertEquals(1, players.size());
        ShadowMediaPlayer player = shadowOf(players.get(0));
        // six plays of 100 ms: still playing after five, released after the sixth
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5 * BEEP_MS + BEEP_MS / 2));
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        // At 650 ms the sixth play has ended and the player is released.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BEEP_MS));
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }

    @Test
    public void pinPadTakesShuffledDigitsDeleteConfirmAndCancel() throws Exception {
        AidlPinpad pinpad = AidlPinpad.Stub.asInterface(device.getPinpad());
        // Entry stops at six digits here and at two in the next test, the larger of the two bytes
        // each time.
        pinpad.setPinLengthLimit(new byte[]{6, 4});
        Dialog keypad = showKeypad(pinpad);

        char[] digits = new char[10];
        for (int i = 0; i < 10; i++) {
            // The keys' labels are read because their positions are shuffled on each show.
            digits[i] = keyFor(keypad, i).getText().charAt(0);
        }
        Arrays.sort(digits);
        // Sorted, the labels give each digit exactly once.
        assertEquals("0123456789", new String(digits));
        for (int digit : new int[]{1, 2, 3, 4, 5, 6, 7}) {
            // The seventh digit is refused with a toast, and the text field keeps six digits, each
            // followed by four spaces.
            click(keypad, keyFor(keypad, digit));
        }
        assertEquals("The PIN is too long", ShadowToast.getTextOfLatestToast());
        assertEquals("1    2    3    4    5    6    ", ((EditText) keypad.findViewById(R.id.pinText)).getText().toString());
        click(keypad, keypad.findViewById(R.id.keyboard_btn_del));
        click(keypad, keypad.findViewById(R.id.keyboard_btn_confirm));
        // Delete reports onInput with length 5 and key 101; confirm reports the five digits with
        // isNonePin false, then onInput 5 13.
        assertEquals(Arrays.asList("onInput 5 101", "onConfirm 12345 false", "onInput 5 13"), events);
        assertFalse(keypad.isShowing());
        Thread keypadThread = ((Handler) ReflectionHelpers.getField(keypad, "mHandler")).getLooper().getThread();
        // After confirm the dialog's handler thread ends; waitFor allows up to about 15 s.
        waitFor(() -> !keypadThread.isAlive());

        events.clear();
        keypad = showKeypad(pinpad);
        click(keypad, keyFor(keypad, 9));
        click(keypad, keypad.findViewById(R.id.keyboard_cancle));
        // Cancel after one digit reports onCancel, then onInput with length 1 and key 27.
        assertEquals(Arrays.asList("onCancel", "onInput 1 27"), events);
        assertFalse(keypad.isShowing());

        // Codes 27, 39 and 0xff01 each have their own text, and 40 gets the general text for an
        // error.
        assertEquals("用户取消", pinpad.getErrorDescription(27));
        assertEquals("无指定密钥", pinpad.getErrorDescription(39));
        assertEquals("PIN输入超时", pinpad.getErrorDescription(0xff01));
        assertEquals("错误", pinpad.getErrorDescription(40));
    }

    @Test
    public void pinPadKeysSentByCodeAndPbocCancelActLikeTheKeys() throws Exception {
        AidlPinpad pinpad = AidlPinpad.Stub.asInterface(device.getPinpad());
        pinpad.setPinLengthLimit(new byte[]{1, 2});
        Dialog keypad = showKeypad(pinpad);
        for (int digit : new int[]{9, 8, 7}) {
            click(keypad, keyFor(keypad, digit));
        }
        // Key 101 sent by code deletes like the delete key: after 9 and 8 were kept and 7 refused,
        // only "9" remains.
        pinpad.sendKey(101);
        assertEquals("9    ", ((EditText) keypad.findViewById(R.id.pinText)).getText().toString());
        // Key 42 adds no event, and 13 then confirms the single digit.
        pinpad.sendKey(42);
        pinpad.sendKey(13);
        assertEquals(Arrays.asList("onInput 1 101", "onConfirm 9 false", "onInput 1 13"), events);

        events.clear();
        Dialog second = showKeypad(pinpad);
        // The PBOC binder's cancel closes the showing keypad as the cancel key would, reporting a
        // length of 0.
        AidlPBOC.Stub.asInterface(device.getPBOC()).cancelPinpad();
        assertEquals(Arrays.asList("onCancel", "onInput 0 27"), events);
        waitFor(() -> !second.isShowing());
        // Once the keypad is closed, key 27 reaches no listener and the event count stays at 2.
        pinpad.sendKey(27);
        assertEquals(2, events.size());
    }

    @Test
    public void tmsSetsTheClockAndGivesTheCertificatesModulus() throws Exception {
        AidlTMS tms = AidlTMS.Stub.asInterface(device.getTMS());
        Calendar when = Calendar.getInstance();
        when.set(2030, Calendar.JANUARY, 2, 3, 4, 5);

        // Robolectric gives Android code SystemClock's time for System.currentTimeMillis()
        tms.setSystemClock("20300102030405");
        // Compared in whole seconds, because the clock is set to the second.
        assertEquals(when.getTimeInMillis() / 1000, ShadowSystem.currentTimeMillis() / 1000);
        // A 13-digit and an 8-digit string leave the clock where it was; no looper time passes
        // between the calls, so the seconds still match.
        tms.setSystemClock("2031050607080");
        tms.setSystemClock("20310506");
        assertEquals(when.getTimeInMillis() / 1000, ShadowSystem.currentTimeMillis() / 1000);

        byte[] cert = Base64.decode(CERT, Base64.DEFAULT);
        RSAPublicKey key = (RSAPublicKey) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(cert)).getPublicKey();
        // The certificate's RSA modulus comes back as lowercase hex without leading zeros, the
        // same form as BigInteger.toString(16).
        assertEquals(key.getModulus().toString(16), TMSPara.getPublicKey(cert));
        // Bytes that do not parse as a certificate give null.
        assertNull(TMSPara.getPublicKey("not a certificate".getBytes()));
    }

    @Test
    public void apduExchangesWithTheCardInTheSlot() throws Exception {
        AidlAPDU apdu = AidlAPDU.Stub.asInterface(device.getApdu());
        byte[] select = {0x00, (byte) 0xA4, 0x04, 0x00, 0x02, 0x3F, 0x00};

        System.setProperty("ndk.iccard", "6222021234567890123");
        System.setProperty("ndk.picc", "A1B2C3D4");
        // With a card present the exchange returns the sent bytes in hex, followed by 9000.
        assertEquals("00A40400023F009000", apdu.APDUExchange(select, select.length));
        // Only the first len bytes are used, so len 2 gives 00A4 followed by 9000.
        assertEquals("00A49000", apdu.APDUExchange(select, 2));
        assertEquals(1, apdu.getCardStatus());

        System.clearProperty("ndk.iccard");
        System.clearProperty("ndk.picc");
        // With neither card property set the exchange gives null and the card status is 0.
        assertNull(apdu.APDUExchange(select, select.length));
        assertEquals(0, apdu.getCardStatus());
    }

    @Test
    public void scannerOpensTheCaptureScreenAndReportsTheBarcodeOrTimeout() throws Exception {
        AidlScan scan = AidlScan.Stub.asInterface(device.getScan());

        scan.startScan(5000, scanCallback());
        // startScan opens the capture screen through an intent with the action captureActivity.
        assertEquals("captureActivity", shadowOf(app).getNextStartedActivity().getAction());
        // A broadcast without a barcode extra produces no callback; only the next one is reported.
        app.sendBroadcast(new Intent("com.daldelin.myservice"));
        app.sendBroadcast(new Intent("com.daldelin.myservice").putExtra("barcode", "6901234567892"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("onScanResult 6901234567892", "onFinish"), events);
        // a second scan is answered once
        events.clear();
        scan.startScan(5000, scanCallback());
        assertEquals("captureActivity", shadowOf(app).getNextStartedActivity().getAction());
        app.sendBroadcast(new Intent("com.daldelin.myservice").putExtra("barcode", "4006381333931"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("onScanResult 4006381333931", "onFinish"), events);

        events.clear();
        // Holds AsyncTask work until runAll, so stopScan can come before the queued scan task
        // runs.
        PausedExecutorService executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        scan.startScan(200, scanCallback());
        // Only onFinish is reported right after this short start.
        assertEquals(Collections.singletonList("onFinish"), events);
        scan.stopScan();
        executor.runAll();
        // Because stopScan came before the queued task ran, no capture screen was started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void deviceInfoComesFromBuild() throws Exception {
        // Build.SERIAL is a static final field, so it is set by reflection.
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "Z32-0001");
        ShadowBuild.setManufacturer("Daldelin");
        ShadowBuild.setBrand("YPOS");
        ShadowBuild.setModel("Z32");
        AidlDeviceInfo info = AidlDeviceInfo.Stub.asInterface(device.getDeviceInfo());

        assertEquals("Z32-0001", info.getSN());
        assertEquals("Daldelin", info.getVName());
        assertEquals("YPOS", info.getBrand());
        assertEquals("Z32", info.getModel());
        // Every support flag reads false, whatever Build reports.
        assertFalse(info.isSupportPrint() || info.isSupportLed() || info.isSupportBeep() || info.isSupportMagCard()
                || info.isSupportIcCard() || info.isSupportRFCard() || info.isSupportOffLine());
    }

    /**
     * One txt row as JSON; bold and border are passed as 0 or 1.
     */
    private static String text(String content, int size, int bold, String position, int border) {
        return "{\"content-type\":\"txt\",\"size\":" + size + ",\"bold\":" + bold + ",\"position\":\"" + position
                + "\",\"content\":\"" + content + "\",\"border\":" + border + "}";
    }

    /**
     * Records onError with its code and message, so tests can compare whole event strings.
     */
    private AidlPrinterListener printerListener() {
        return new AidlPrinterListener.Stub() {
            public void onError(int code, String message) {
                events.add("onError " + code + " " + message);
            }

            public void onFinish() {
                events.add("onFinish");
            }

            public void onStart() {
                events.add("onStart");
            }
        };
    }

    /** The dots of one print, a row of 384 a 48 bytes, first dot in the high bit. */
    private boolean[][] printRow(AidlPrinter printer, String row) throws Exception {
        long before = printerOut.length();
        printer.print("[" + row + "]", null, printerListener());
        byte[] all = Files.readAllBytes(printerOut.toPath());
        // Keeps only the bytes this print appended.
        return dots(Arrays.copyOfRange(all, (int) before, all.length));
    }

    private static boolean[][] dots(byte[] out) {
        // One row per 48 bytes; a trailing partial row is dropped.
        boolean[][] dots = new boolean[out.length / 48][384];
        for (int y = 0; y < dots.length; y++) {
            for (int x = 0; x < 384; x++) {
                // Example: x = 10 reads byte 1 with mask 0x80 >> 2 = 0x20.
                dots[y][x] = (out[y * 48 + x / 8] & (0x80 >> (x % 8))) != 0;
            }
        }
        return dots;
    }

    /** {left, right, top, bottom} of the dots in rows from..to-1, or of all. */
    private static int[] inkBox(boolean[][] dots, int... rows) {
        // With no rows argument all rows count; with two values, rows from to to − 1.
        int from = rows.length > 0 ? rows[0] : 0;
        int to = rows.length > 0 ? rows[1] : dots.length;
        // A region with no ink returns {384, −1, −1, −1} unchanged.
        int[] box = {384, -1, -1, -1};
        for (int y = from; y < to; y++) {
            for (int x = 0; x < 384; x++) {
                if (dots[y][x]) {
                    box[0] = Math.min(box[0], x);
                    box[1] = Math.max(box[1], x);
                    // Top is set at the first inked row only, while bottom moves down with every
                    // inked row.
                    box[2] = box[2] < 0 ? y : box[2];
                    box[3] = y;
                }
            }
        }
        return box;
    }

    private static int count(boolean[][] dots) {
        int n = 0;
        for (boolean[] row : dots) {
            for (boolean dot : row) {
                n += dot ? 1 : 0;
            }
        }
        return n;
    }

    private static String decode(boolean[][] dots, int top, int height) throws Exception {
        int[] pixels = new int[384 * height];
        for (int i = 0; i < pixels.length; i++) {
            // Rebuilds rows top to top + height − 1 at the full 384-dot width as black and white
            // pixels.
            pixels[i] = dots[top + i / 384][i % 384] ? Color.BLACK : Color.WHITE;
        }
        // ZXing's decode throws NotFoundException when it finds no code, which fails the test.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(384, height, pixels)))).getText();
    }

    /** Runs a call that waits for main-looper messages on its own thread while this one idles the looper. */
    static <T> T whileIdling(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        // Up to 2000 rounds of 20 ms, about 40 s, running the looper messages the call's thread is
        // waiting for.
        for (int i = 0; i < 2000 && !task.isDone(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Throws TimeoutException if the call is still running, and wraps the call's own exception
        // in ExecutionException.
        return task.get(1, TimeUnit.SECONDS);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 300 × 50 ms, about 15 s; the final assert fails the test if the condition never
        // holds.
        for (int i = 0; i < 300 && !condition.call(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    /** setOnPinInputListener shows the keypad from a thread of its own; waits until it shows. */
    private Dialog showKeypad(AidlPinpad pinpad) throws Exception {
        // The previous dialog is remembered so the wait below looks for a new one.
        Dialog previous = ShadowDialog.getLatestDialog();
        pinpad.setOnPinInputListener(new AidlOnPinInputListener.Stub() {
            public void onInput(int len, int key) {
                events.add("onInput " + len + " " + key);
            }

            public void onCancel() {
                events.add("onCancel");
            }

            public void onConfirm(byte[] data, boolean isNonePin) {
                events.add("onConfirm " + new String(data) + " " + isNonePin);
            }
        });
        waitFor(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static Button keyFor(Dialog keypad, int digit) {
        // Keys are matched by label, since the digits are shuffled across these buttons.
        int[] ids = {R.id.keyboard_btn0, R.id.keyboard_btn1, R.id.keyboard_btn2, R.id.keyboard_btn3, R.id.keyboard_btn4,
                R.id.keyboard_btn5, R.id.keyboard_btn6, R.id.keyboard_btn7, R.id.keyboard_btn8, R.id.keyboard_btn9};
        for (int id : ids) {
            Button key = keypad.findViewById(id);
            if (key.getText().toString().equals(String.valueOf(digit))) {
                return key;
            }
        }
        throw new AssertionError("no key " + digit);
    }

    /** Clicks on the keypad's own thread, the one that may touch its views. */
    private static void click(Dialog keypad, View key) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // Dialog's mHandler belongs to the thread that created the keypad, so the click runs on
        // that thread.
        Handler handler = ReflectionHelpers.getField(keypad, "mHandler");
        handler.post(() -> {
            key.performClick();
            done.countDown();
        });
        // Fails if the click has not run within 10 s.
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    /**
     * Records the scanned code and onFinish in events, in the order they arrive.
     */
    private AidlBarcodeCallBack scanCallback() {
        return new AidlBarcodeCallBack.Stub() {
            public void onScanResult(String code) {
                events.add("onScanResult " + code);
            }

            public void onFinish() {
                events.add("onFinish");
            }
        };
    }
}
