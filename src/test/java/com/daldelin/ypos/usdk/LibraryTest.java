/*
 * Exercises the library's storage, networking, status and Intent wrapper classes under
 * Robolectric, each test building them on the application context. The TCP tests start a server
 * thread through serve, which accepts one connection per reply and records each request in
 * received. The listener from listener turns every client callback into one line in events, and
 * those lines appear only after the main looper is idled. The log and wrapper checks read back
 * what the classes wrote: ShadowLog entries rendered by logs, and Intents marshalled through a
 * Parcel by travel.
 */
package com.daldelin.ypos.usdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import com.daldelin.ypos.usdk.database.ParamsDatabase;
import com.daldelin.ypos.usdk.database.TransDatabase;
import com.daldelin.ypos.usdk.handle.TcpClientHandle;
import com.daldelin.ypos.usdk.para.OutputQPBOCResult;
import com.daldelin.ypos.usdk.para.OutputRFActivateResult;
import com.daldelin.ypos.usdk.para.OutputRFCardPassInfo;
import com.daldelin.ypos.usdk.para.OutputTerminalInfo;
import com.daldelin.ypos.usdk.socket.SocketWorkStatus;
import com.daldelin.ypos.usdk.socket.TcpClientBase;
import com.daldelin.ypos.usdk.socket.TcpClientEventListener;
import com.daldelin.ypos.usdk.status.ConsumeResult;
import com.daldelin.ypos.usdk.status.HandlerMsgType;
import com.daldelin.ypos.usdk.status.ProcessType;
import com.daldelin.ypos.usdk.status.StatusCode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The databases, the TCP client against a local server, the status texts, the log and the Intent
 * wrappers.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Synchronized because the server thread appends to received while the test thread reads it.
     * Listener callbacks append to events.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private final List<byte[]> received = Collections.synchronizedList(new ArrayList<>());
    private ServerSocket server;

    @After
    public void tearDown() throws Exception {
        // Closing the socket makes a pending accept throw, so the server thread leaves its loop
        // and returns.
        if (server != null) {
            server.close();
        }
    }

    @Test
    public void transactionRecordsAreStoredQueriedUpdatedAndDeleted() {
        TransDatabase db = new TransDatabase(app);
        // insert returns the new row id, which update and delete take as an int further down.
        long first = db.insert("000123", "000001", "240315", "093015", "1234", "a");
        long second = db.insert("000124", "000001", "240316", "101500", "500", "b");
        db.insert("000125", "000002", "240316", "235959", "99", "c");

        // Filtering on batch 000001 yields the first two rows. ConsumeResult turns 240315 and
        // 093015 into 2024/03/15 09:30:15, and amounts are cents: 1234 becomes 12.34 and 500
        // becomes 5.0.
        List<ConsumeResult> batch = db.getConsumeRecords(TransDatabase.COL_BATCHNO, "000001");
        assertEquals(Arrays.asList("000123 000001 2024/03/15 09:30:15 12.34", "000124 000001 2024/03/16 10:15:00 5.0"),
                records(batch));
        // A null column and value apply no filter, so all three rows come back.
        assertEquals(3, db.getConsumeRecords(null, null).size());
        // Returns the transaction numbers of the rows whose date matches 240316, in insertion
        // order.
        assertEquals(Arrays.asList("000124", "000125"),
                db.getRecord(TransDatabase.COL_TRANSNO, TransDatabase.COL_TRANSDATE, "240316"));
        assertEquals("99", db.readParam(TransDatabase.COL_TRANSAMT, TransDatabase.COL_TRANSNO, "000125"));
        // An unmatched key reads as null rather than throwing.
        assertNull(db.readParam(TransDatabase.COL_TRANSAMT, TransDatabase.COL_TRANSNO, "999999"));

        // Updating the row id changes one row, and an id that matches nothing returns 0.
        assertEquals(1, db.update((int) second, TransDatabase.COL_TRANSAMT, "750"));
        assertEquals(0, db.update(999, TransDatabase.COL_TRANSAMT, "1"));
        // Rewrites the batch column of every row currently in batch 000001, which is two rows.
        assertEquals(2, db.update(TransDatabase.COL_BATCHNO, "000003", TransDatabase.COL_BATCHNO, "000001"));
        assertEquals(1, db.delete((int) first));
        assertEquals(1, db.deleteTag(TransDatabase.COL_TRANSNO, "000125"));
        // An empty column also lists every row. Only 000124 is left, now in batch 000003 with 750
        // cents shown as 7.5.
        assertEquals(Collections.singletonList("000124 000003 2024/03/16 10:15:00 7.5"),
                records(db.getConsumeRecords("", null)));
        // deleteAll reports the number of rows it removed, which is one row here.
        assertEquals(1, db.deleteAll());
        assertTrue(db.getConsumeRecords(null, null).isEmpty());
    }

    @Test
    public void consumeResultFormatsAmountDateAndTime() {
        // Amounts are divided by 100, so 5 gives 0.05 and 100 gives 1.0. Six-digit dates gain the
        // 20 century prefix, while text such as 31.12 and 9h passes through unchanged. Null fields
        // print as null.
        assertEquals(Arrays.asList("1 2 2024/12/31 23:59:05 0.05", "1 2 31.12 9h 1.0", "null null null null null"),
                records(Arrays.asList(new ConsumeResult("1", "2", "241231", "235905", "5"),
                        new ConsumeResult("1", "2", "31.12", "9h", "100"),
                        new ConsumeResult(null, null, null, null, null))));
    }

    @Test
    public void parametersAreStoredReadUpdatedAndDeleted() {
        // Key/value table: readParam looks up a value by its name.
        ParamsDatabase db = new ParamsDatabase(app);
        long terminal = db.insert("terminal_id", "12345678");
        long merchant = db.insert("merchant_id", "898100012340001");
        db.insert("host", "127.0.0.1");

        assertEquals("12345678", db.readParam("terminal_id"));
        assertNull(db.readParam("unknown"));
        // The row-id form of update takes both the name and the value. The name form at the next
        // update matches on the name alone.
        assertEquals(1, db.update((int) terminal, "terminal_id", "87654321"));
        assertEquals("87654321", db.readParam("terminal_id"));
        assertEquals(1, db.update("merchant_id", "898100012340002"));
        assertEquals("898100012340002", db.readParam("merchant_id"));
        assertEquals(0, db.update("unknown", "x"));
        assertEquals(1, db.delete((int) merchant));
        assertNull(db.readParam("merchant_id"));
        assertEquals(1, db.deleteTag("host"));
        assertNull(db.readParam("host"));
        // Deleting other keys by row id and by name leaves terminal_id with its updated value.
        assertEquals("87654321", db.readParam("terminal_id"));
    }

    @Test
    public void tcpClientSendsAndReadsOneFrameSyncAndAsync() throws Exception {
        // A two-byte big-endian length header of 3, followed by three body bytes. The client
        // returns the whole frame, header included.
        byte[] frame = {0x00, 0x03, 'O', 'K', '!'};
        // The server reads 4-byte requests and answers two connections, one for the sync send and
        // one for the async send.
        int port = serve(4, frame, frame);
        TcpClientBase client = client(port);

        // A String argument is sent hex-decoded, so "1234ABCD" goes out as the four bytes 12 34 AB
        // CD.
        assertArrayEquals(frame, client.syncSendData("1234ABCD"));
        assertArrayEquals(new byte[]{0x12, 0x34, (byte) 0xAB, (byte) 0xCD}, received.get(0));
        // Status callbacks are posted to the main looper, so events stays empty until it is idled.
        // A sync reply is returned and never passed to receive.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Processing 5002 Connecting", "Processing 5005 Sending",
                "Processing 5007 Receiving"), events);

        events.clear();
        client.asyncSendData(new byte[]{1, 2, 3, 4});
        // Polls for up to 500 rounds of 10 ms, idling each time, until the three progress lines
        // and the receive line have arrived.
        for (int i = 0; i < 500 && events.size() < 4; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertArrayEquals(new byte[]{1, 2, 3, 4}, received.get(1));
        // The async send hands its reply to receive, printed in hex: 00 03 then 4F 4B 21 for
        // "OK!".
        assertEquals(Arrays.asList("Processing 5002 Connecting", "Processing 5005 Sending",
                "Processing 5007 Receiving", "receive 00034F4B21"), events);

        events.clear();
        // With null data the client reports result 5001 alone, with no Connecting step before it.
        assertNull(client.syncSendData(null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("ProcessResult 5001 No data to send"), events);
    }

    @Test
    public void tcpClientReadsTheLengthHeaderAndReportsEachFailure() throws Exception {
        // A header of 0x0102 announces 258 body bytes, 260 in total. The last byte is set so that
        // a short read would not compare equal.
        byte[] long258 = new byte[260];
        long258[0] = 0x01;
        long258[1] = 0x02;
        long258[259] = 0x7F;
        // Replies are served in order, one connection each, after reading a 2-byte request.
        int port = serve(2, long258, new byte[]{0x00, 0x05, 'O'}, new byte[]{(byte) 0xFF, (byte) 0xFF},
                new byte[]{0x07, (byte) 0xFF});
        TcpClientBase client = client(port);

        // An odd-length hex string is padded with a trailing 0: "123" is sent as 12 30.
        assertArrayEquals(long258, client.syncSendData("123"));
        assertArrayEquals(new byte[]{0x12, 0x30}, received.get(0));
        for (int i = 0; i < 3; i++) {
            assertNull(client.syncSendData(new byte[]{9, 9}));
        }
        assertNull(client.syncSendData(42));
        // Binding and then closing yields a port with nobody listening, so the connect fails.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        closed.close();
        assertNull(client(closed.getLocalPort()).syncSendData("00"));
        shadowOf(Looper.getMainLooper()).idle();

        // Keeps only the final result lines and drops the Processing progress lines.
        List<String> results = events.stream().filter(e -> e.startsWith("ProcessResult")).collect(Collectors.toList());
        // closed after the header, length -1, length 2047 > 2046, no String or bytes, nobody listening
        assertEquals(Arrays.asList("ProcessResult 5006 Sending failed", "ProcessResult 5006 Sending failed",
                "ProcessResult 5006 Sending failed", "ProcessResult 5001 No data to send",
                "ProcessResult 5006 Sending failed"), results);

        events.clear();
        // The handle is driven directly. A ReceiveData message with no payload reports 5008, and
        // message 9 adds no event.
        TcpClientHandle handle = new TcpClientHandle(app);
        handle.registerListener(listener());
        handle.obtainMessage(SocketWorkStatus.ReceiveData.ordinal()).sendToTarget();
        handle.obtainMessage(9).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("ProcessResult 5008 Nothing was received"), events);
    }

    @Test
    public void statusTextsComeFromSuccessErrorPosAndRtTablesInTurn() {
        // Lookups check the success, error, pos and rt tables in that order, as the test name
        // says.
        StatusCode status = new StatusCode(app);
        assertEquals("Payment succeeded", status.getStatusMsg(0, HandlerMsgType.OnlineConsume));
        // Code 0 has a success text for OnlineConsume only. For SocketStatus it yields null.
        assertNull(status.getStatusMsg(0, HandlerMsgType.SocketStatus));
        // Negative codes give "Failed:" followed by the code. Codes in no table fall back to texts
        // such as "Host answer 77" and "Error code: 2".
        assertEquals("Failed: -1", status.getStatusMsg(-1, HandlerMsgType.OnlineConsume));
        assertEquals("Connection timed out", status.getStatusMsg(5004, HandlerMsgType.SocketStatus));
        assertEquals("Insufficient funds", status.getStatusMsg(0x33, HandlerMsgType.OnlineConsume));
        assertEquals("Partial success, check the account", status.getStatusMsg(0xA4, HandlerMsgType.OnlineConsume));
        assertEquals("Host answer HV", status.getStatusMsg(StatusCode.Status_HV, HandlerMsgType.OnlineConsume));
        assertEquals("Host answer 77", status.getStatusMsg(77, HandlerMsgType.OnlineConsume));
        assertEquals("Error code: 2", status.getStatusMsg(2, HandlerMsgType.OnlineConsume));
        // setStatus keeps the code, so getMsg returns the text looked up for 0x37.
        status.setStatus(0x37, HandlerMsgType.OnlineConsume);
        assertEquals("Incorrect PIN", status.getMsg());
    }

    @Test
    public void logShowsLinesFromTheShippedLevelUp() {
        // Constructing each database creates its table, which logs the create line under its tag.
        new ParamsDatabase(app).insert("terminal_id", "12345678");
        new TransDatabase(app).insert("000123", "000001", "240315", "093015", "1234", "a");
        // A null send makes no connection and logs one error prefixed with the thread id and name.
        new TcpClientBase(app, "127.0.0.1", 1).syncSendData(null);

        // Only the params database logs its insert, at debug. The trans insert adds no line.
        assertEquals(Arrays.asList("D insert", "I param_table database create"), logs(ParamsDatabase.TAG_LOG));
        assertEquals(Collections.singletonList("I trans_table database create"), logs(TransDatabase.TAG_LOG));
        List<String> tcp = logs(TcpClientBase.class.getName());
        assertEquals(1, tcp.size());
        assertTrue(tcp.get(0), tcp.get(0).matches("E \\[threadID = \\d+,threadName = .*\\]:sendData is null"));
    }

    @Test
    public void outputWrappersCarryTheirExtrasInAnIntent() {
        // All the wrappers write into one Intent, to show that their extras do not overwrite each
        // other.
        OutputQPBOCResult result = new OutputQPBOCResult(new Intent());
        result.setPAN("6222021234567890123");
        result.setICData("9F2608A1B2C3D4E5F60708");
        result.setCVM(new byte[]{0x1E, 0x03, 0x00});
        result.setReason(3, "declined");
        new OutputTerminalInfo(result.intent).setSn("Z32-0001");
        new OutputRFCardPassInfo(result.intent).setRFCardType(2);
        // The no-argument constructor makes its own Intent, reached through the intent field.
        OutputRFActivateResult activate = new OutputRFActivateResult();
        activate.setResult(new byte[]{0x04, 0x00});

        // The extras must survive Parcel marshalling, not just sit in the same object.
        Intent copy = travel(result.intent);
        OutputQPBOCResult read = new OutputQPBOCResult(copy);
        assertEquals("6222021234567890123", read.getPAN());
        assertEquals("9F2608A1B2C3D4E5F60708", read.get55Field());
        assertArrayEquals(new byte[]{0x1E, 0x03, 0x00}, read.getCVM());
        assertEquals(3, read.getReasonCode());
        assertEquals("declined", read.getReasonDescription());
        assertEquals("Z32-0001", new OutputTerminalInfo(copy).getSn());
        assertEquals(2, new OutputRFCardPassInfo(copy).getRFCardType());
        assertArrayEquals(new byte[]{0x04, 0x00}, new OutputRFActivateResult(travel(activate.intent)).getResult());
        // A missing reason code or card type reads back as -1.
        assertEquals(-1, new OutputQPBOCResult(new Intent()).getReasonCode());
        assertEquals(-1, new OutputRFCardPassInfo(new Intent()).getRFCardType());
    }

    private static List<String> records(List<ConsumeResult> results) {
        // Joins number, batch, date, time and amount with spaces, in that order, for comparison as
        // one line per record.
        return results.stream().map(r -> r.getTrans_NO() + " " + r.getTrans_Batch() + " " + r.getTrans_Date() + " "
                + r.getTrans_Time() + " " + r.getTrans_Amount()).collect(Collectors.toList());
    }

    private static List<String> logs(String tag) {
        // Log priorities VERBOSE 2 through ERROR 6 index positions 1 to 5, so DEBUG 3 gives 'D'.
        // max sends types 0 and 1 to '?' instead of a negative index.
        return ShadowLog.getLogsForTag(tag).stream()
                .map(item -> "?VDIWE".charAt(Math.max(0, item.type - 1)) + " " + item.msg)
                .collect(Collectors.toList());
    }

    private static Intent travel(Intent intent) {
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(intent, 0);
        // The read must start from the beginning of what was written.
        parcel.setDataPosition(0);
        Intent copy = parcel.readParcelable(Intent.class.getClassLoader(), Intent.class);
        parcel.recycle();
        return copy;
    }

    private TcpClientEventListener listener() {
        return new TcpClientEventListener() {
            // One line per status change: process type, numeric code, then message.
            public void SocketStatusChanged(ProcessType processType, StatusCode statusCode) {
                events.add(processType + " " + statusCode.getStatusCode() + " " + statusCode.getMsg());
            }

            public void receive(byte[] data) {
                StringBuilder hex = new StringBuilder("receive ");
                for (byte b : data) {
                    // Two upper-case hex digits per byte, so 'O' prints as 4F.
                    hex.append(String.format("%02X", b));
                }
                events.add(hex.toString());
            }
        };
    }

    /** Built on the test's thread, whose main looper then delivers the client's messages. */
    private TcpClientBase client(int port) {
        TcpClientBase client = new TcpClientBase(app, "127.0.0.1", port);
        client.registerTcpClientListener(listener());
        return client;
    }

    /** One connection a reply on 127.0.0.1: reads the request, writes the header, then the rest. */
    private int serve(int requestLength, byte[]... replies) throws Exception {
        // Port 0 picks a free port on loopback. The 10 s accept timeout ends the thread if the
        // client never connects.
        server = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
        server.setSoTimeout(10000);
        Thread thread = new Thread(() -> {
            for (byte[] reply : replies) {
                try (Socket socket = server.accept()) {
                    socket.setSoTimeout(10000);
                    byte[] request = new byte[requestLength];
                    // Blocks until exactly requestLength bytes arrive. A shorter request times out
                    // and ends the server.
                    new DataInputStream(socket.getInputStream()).readFully(request);
                    received.add(request);
                    OutputStream out = socket.getOutputStream();
                    // The header goes first and the body follows after a 50 ms pause, so the
                    // client must keep reading past the header. A 2-byte reply writes an empty
                    // body.
                    out.write(reply, 0, 2);
                    out.flush();
                    Thread.sleep(50);
                    out.write(reply, 2, reply.length - 2);
                    out.flush();
                } catch (Exception e) {
                    // Any failure, including a timeout or a closed socket, stops serving the
                    // remaining replies.
                    return;
                }
            }
        });
        // Daemon, so a server left waiting cannot keep the test JVM alive.
        thread.setDaemon(true);
        thread.start();
        return server.getLocalPort();
    }
}
