/*
 * Fetches a report string over HTTP for a caller-supplied query and returns it synchronously.
 * getInfo checks its arguments and stores the query in newInfo; for one specific supplier value,
 * it starts a NetworkTask on a background thread, then polls the volatile result field once a
 * second. NetworkTask performs the GET and posts the body, or a failure, to a main-looper Handler,
 * which sets result or shows a toast. closeThread then waits for the worker to end and clears
 * thread, and a new request can start only after that.
 */
package com.daldelin.ypos.usdk.data;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.daldelin.ypos.usdk.aidl.AidlDSYP;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;

public class DSYPPara extends AidlDSYP.Stub {

    public Context mContext;
    private final int MSG_SUCCESS = 1;
    private final int MSG_FAIL = 2;
    public Thread thread;
    public DSYPPara.NetworkTask networkTask;
    public String newInfo = null;
    /**
     * Written by the handler on the main thread and read by the polling caller, hence volatile;
     * null means no reply yet.
     */
    public volatile String result;

    public DSYPPara(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Sleeps the calling thread in 200 ms steps until the worker has died, then sets thread to
     * null. With no thread recorded, it returns at once.
     */
    public void closeThread() {
        boolean keepRunning = true;
        while (keepRunning) {
            if (thread != null) {
                if (thread.isAlive()) {
                    try {
                        thread.sleep(200);
                    } catch (Exception e) {
                    }
                } else {
                    thread = null;
                }
            } else {
                keepRunning = false;
            }
        }
    }

    @Override
    public String getInfo(String info, String supplier) {
        // Clearing result first keeps a previous call's reply from being returned again.
        result = null;
        newInfo = info;

        // The empty-argument cases only post a toast to the main thread and start no request. Any
        // other supplier value also starts nothing. In these cases the wait below runs all 30
        // tries and null is returned.
        if ("".equals(info) || info == null) {
            handler.post(() -> Toast.makeText(mContext, "参数为空，请检查数据", Toast.LENGTH_SHORT).show());

        } else if ("".equals(supplier) || supplier == null) {
            handler.post(() -> Toast.makeText(mContext, "ID为空，请检查ID", Toast.LENGTH_SHORT).show());

        } else if ("德商优品".equals(supplier) && thread == null) {
            networkTask = new DSYPPara.NetworkTask();
            thread = new Thread(networkTask);
            thread.start();
        }

        // Waits at most about 30 seconds: 30 one-second sleeps, ending early once result is
        // non-empty.
        int tryTime = 30;
        while (("".equals(result) || result == null) && tryTime > 0) {
            tryTime -= 1;
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        closeThread();
        return result;
    }

    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SUCCESS:
                    Bundle data = msg.getData();
                            result = data.getString("value");
                    break;

                // On failure, result stays null, so getInfo keeps polling until its tries run out.
                case MSG_FAIL:
                    Toast.makeText(mContext, "未获取到数据！", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    public class NetworkTask implements Runnable {

        public InputStream inputStream = null;
        public StringBuffer buffer = new StringBuffer();

        @Override
        public void run() {

            synchronized(this) {

                try {

                    URL url = new URL("http://report.api.example/api/v1/report_order/report.do?" + newInfo);

                    HttpURLConnection conn = (HttpURLConnection)url.openConnection(); // 这里用HttpURLConnection
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);

                    // Only a 200 status fills the buffer; any other status leaves it empty and
                    // leads to MSG_FAIL.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {  // 返回值为200表示请求成功
                        inputStream = conn.getInputStream();
                        InputStreamReader reader = new InputStreamReader(inputStream, "utf-8");
                        BufferedReader bufReader = new BufferedReader(reader);

                        String line = "";

                        while ((line = bufReader.readLine()) != null) {
                            // Lines are joined without separators, so line breaks in the body are
                            // lost.
                            buffer.append(line);
                        }

                        bufReader.close();
                        reader.close();
                        inputStream.close();
                        inputStream = null;
                    }

                } catch (ConnectException e) {
                    e.printStackTrace();
                    System.out.println("server connection timed out");

                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("http request error:{}");

                } finally {
                    try {
                        // Closes the stream if an exception left it open; the normal path has
                        // already set it to null.
                        if(inputStream != null) {
                            inputStream.close();
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                Message message;

                // An empty buffer, whether from a non-200 status, an exception or an empty body,
                // is reported as MSG_FAIL. Otherwise the whole body travels in the bundle under
                // the key value.
                if(buffer == null || buffer.length() == 0) {
                    message = new Message();
                    message.what = MSG_FAIL;
                    handler.sendMessage(message);

                } else {
                    message = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("value", buffer.toString());
                    message.setData(bundle);
                    message.what = MSG_SUCCESS;
                    handler.sendMessage(message);
                }
            }
        }
    }

}
