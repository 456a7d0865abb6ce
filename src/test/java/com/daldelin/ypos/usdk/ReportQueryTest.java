/*
 * Checks the DSYP report query reached through the service's binder. getInfo forwards its info
 * string to an HTTP report server, started once for the class, and returns the reply body. Empty
 * info shows a toast and starts no network task. Each query binds a fresh service, and each call
 * runs through DeviceServiceTest.whileIdling, so the main looper keeps running while the query
 * waits.
 */
package com.daldelin.ypos.usdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.RemoteException;

import com.daldelin.ypos.usdk.aidl.AidlDSYP;
import com.daldelin.ypos.usdk.aidl.AidlDeviceService;
import com.daldelin.ypos.usdk.data.DSYPPara;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import report.ReportServer;

@RunWith(RobolectricTestRunner.class)
public class ReportQueryTest {
    static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The server listens on port 80 for every test in the class. stop(0) in stopServer shuts
        // it down without waiting for open exchanges.
        server = ReportServer.start(80);
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    static AidlDSYP reportQuery() throws RemoteException {
        // create runs onCreate before onBind. The binder is read as the device service, whose
        // getDSYPInfo binder is then read as the query.
        MyService service = Robolectric.buildService(MyService.class).create().get();
        return AidlDSYP.Stub.asInterface(AidlDeviceService.Stub.asInterface(service.onBind(new Intent())).getDSYPInfo());
    }

    /**
     * Makes the call on a thread of its own, as a binder call arrives, while the main looper runs.
     */
    static String getInfo(AidlDSYP query, String info, String supplier) throws Exception {
        return DeviceServiceTest.whileIdling(() -> query.getInfo(info, supplier));
    }

    @Test
    public void getInfoReturnsTheReportServersAnswer() throws Exception {
        assertEquals("{\"result\":\"ok\",\"report\":{\"order\":\"1001\",\"amount\":\"2500\"}}",
                getInfo(reportQuery(), "order=1001&amount=2500", "德商优品"));
    }

    @Test
    public void emptyInfoGivesAToastAndNoRequest() throws Exception {
        AidlDSYP query = reportQuery();

        // Empty info returns null without contacting the server.
        assertNull(getInfo(query, "", "德商优品"));

        assertEquals("参数为空，请检查数据", ShadowToast.getTextOfLatestToast());
        // The interface is the local DSYPPara object itself, so its networkTask field shows that
        // no request was started.
        assertNull(((DSYPPara) query).networkTask);
    }
}
