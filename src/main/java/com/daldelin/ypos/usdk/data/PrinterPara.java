/*
 * Implements the printer service. myPrint turns a JSON array of text, Code 128, QR and image
 * entries into bitmaps, buildBmp stacks them into one page 384 pixels wide, and printBitmap packs
 * that page at one bit per pixel and streams it to the native driver in 1152-byte blocks. Printer
 * power is switched by single command bytes written to a device node, opened before the work and
 * closed after it. hasPaper powers the printer, polls a native status string and reads one bit of
 * it. The listener stored by print receives all later callbacks, and fields such as fontsize,
 * isbold and Z32Info are rewritten on every call.
 */
package com.daldelin.ypos.usdk.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.daldelin.ypos.usdk.R;
import com.daldelin.ypos.usdk.aidl.AidlPrinter;
import com.daldelin.ypos.usdk.aidl.AidlPrinterListener;
import com.ndk.NativeLib;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrinterPara extends AidlPrinter.Stub {

    public int counter = 0;
    public int reserved = 0;
    /**
     * Scratch state that myPrint rewrites for each txt entry; nothing reads it outside that loop.
     */
    public boolean isbold = false;
    public int fontsize = 0;
    public AidlPrinterListener mListener;
    public String content;
    private LayoutInflater inflater;
    private TextView textView;
    private View view;

    public Context context;

    /**
     * The gray level is ignored; printBitmap always uses its fixed threshold of 128.
     */
    @Override
    public void setGray(int grayValue) {

    }

    /**
     * Device node whose single written byte selects a power or printer state; see the command
     * bytes below and controlPower.
     */
    private String pos_fileName = "/dev/mtk_pos_power_ctrl";
    /**
     * Command bytes for controlPower: 1 and 0 switch the power module on and off, and 2 and 3 open
     * and close the printer. printBitmap uses the first pair to power-cycle after a driver error,
     * and the second pair brackets printing and status reads.
     */
    private final byte POWER_OPEN = 1;
    private final byte POWER_CLOSED = 0;
    private final byte PRINT_OPEN = 2;
    private final byte PRINT_CLOSED = 3;
    /**
     * Last status string read by hasPaper; after a query it holds only the one-bit character "0"
     * or "1", not the raw string.
     */
    public String Z32Info = null;

    /**
     * 打开或关闭供电模块
     *
     * @param param: 1 开启供电模块, 0 供电模块掉电
     */
    public void controlPower(byte param) {
        // Each call opens the node again and writes exactly one byte. Open and write failures are
        // printed and swallowed, so callers get no signal that the state change did not happen.
        BufferedOutputStream fos = null;
        try {
            fos = new BufferedOutputStream(new FileOutputStream(pos_fileName));
            fos.write(param);
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 重写构造函数，引入Context
     *
     * @param :context
     */
    public PrinterPara(Context context) {
        // The context is needed later for the layout inflater used by bordered text.
        this.context = context;
    }

    /**
     * A hex digit's index in hexStr is its value, and binaryArray[n] is the four-bit binary text
     * of n, so both conversions below work one nibble at a time.
     */
    private static String hexStr = "0123456789ABCDEF";
    private static String[] binaryArray = {"0000", "0001", "0010", "0011",
            "0100", "0101", "0110", "0111",
            "1000", "1001", "1010", "1011",
            "1100", "1101", "1110", "1111"};

    /**
     * 二进制转字符串
     *
     * @param bytes
     * @return
     */
    public static String bytes2BinStr(byte[] bytes) {
        // Each byte becomes eight characters, high nibble first. The byte is sign-extended into v,
        // but masking with 0xF0 and 0x0F keeps both indexes within 0..15. Example: 0x1F gives
        // "0001" then "1111".
        String binStr = "";
        int v = 0;
        for (int i = 0; i < bytes.length; i++) {
            v = bytes[i];
            binStr += binaryArray[(v & 0xF0) >> 4];
            binStr += binaryArray[v & 0x0F];
        }
        return binStr;
    }

    /**
     * 十六进制转二进制数组
     *
     * @param hexString
     * @return
     */
    public static byte[] hexStr2BinArr(String hexString) {
        // Two hex characters make one byte, and a trailing odd character is dropped; only
        // upper-case digits appear in hexStr. Example: "1F" gives high 1<<4 = 0x10 and low 15, so
        // the byte is 0x1F.
        int len = hexString.length() / 2;
        byte[] bs = new byte[len];
        byte high = 0;
        byte low = 0;

        for (int i = 0; i < len; i++) {
            high = (byte) (hexStr.indexOf(hexString.charAt(2 * i)) << 4);
            low = (byte) hexStr.indexOf(hexString.charAt(2 * i + 1));
            bs[i] = (byte) (high | low);
        }
        return bs;
    }

    /**
     * 十六进制转二进制字符串
     *
     * @param hexString
     * @return
     */
    public static String hexStr2BinStr(String hexString) {
        // Example: "1F" yields "00011111", which hasPaper then reads one bit position at a time.
        return bytes2BinStr(hexStr2BinArr(hexString));
    }

    /**
     * Stacks every non-null bitmap top to bottom on a white canvas 384 pixels wide, each one
     * centred horizontally. A zero-saturation filter draws colour input as gray. A null array
     * returns null and null entries are skipped, which lets myPrint leave unused or failed slots
     * empty. Example: a barcode 200 pixels wide is drawn at left (384 - 200) / 2 = 92.
     */
    private Bitmap buildBmp(Bitmap[] bmp) {
        int allheight = 0;
        if (bmp == null) {
            return null;
        }
        for (int i = 0; i < bmp.length; i++) {
            if (bmp[i] != null) {
                allheight += bmp[i].getHeight();
            }
        }
        Bitmap newb = Bitmap.createBitmap(384, allheight, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(newb);
        cv.drawColor(Color.WHITE);
        android.graphics.ColorMatrix cm = new android.graphics.ColorMatrix();
        cm.setSaturation(0);
        android.graphics.Paint paint = new android.graphics.Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        int tmpheight = 0;
        for (int i = 0; i < bmp.length; i++) {
            if (bmp[i] != null) {
                int left = (384 - bmp[i].getWidth()) / 2;
                cv.drawBitmap(bmp[i], left, tmpheight, paint);
                tmpheight += bmp[i].getHeight();
            }
        }
        cv.save(android.graphics.Canvas.ALL_SAVE_FLAG);
        cv.restore();
        return newb;
    }

    /**
     * Renders text to a bitmap exactly 384 pixels wide and as tall as the wrapped layout. Align
     * "center" centres the text, "right" aligns it to the opposite edge, and any other value, null
     * included, aligns it to the start. spacing is the line-height multiplier, and bold is
     * simulated on the monospace face.
     */
    private Bitmap drawTextBmp(String msg, int textsize, float spacing,
                               boolean isfakebold, String Align) {
        Bitmap tmpbmp = null;
        android.text.TextPaint txtPaint = new android.text.TextPaint(
                android.graphics.Paint.ANTI_ALIAS_FLAG);
        txtPaint.setTextSize(textsize);
        txtPaint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL));
        txtPaint.setColor(Color.BLACK);
        txtPaint.setAlpha(255);
        txtPaint.setStyle(android.graphics.Paint.Style.FILL);
        txtPaint.setFakeBoldText(isfakebold);
        android.graphics.ColorMatrix cm = new android.graphics.ColorMatrix();
        cm.setSaturation(0);
        txtPaint.setColorFilter(new ColorMatrixColorFilter(cm));
        android.text.StaticLayout myStaticLayout;
        if ("center".equals(Align)) {
            myStaticLayout = new android.text.StaticLayout(msg, txtPaint, 384,
                    android.text.Layout.Alignment.ALIGN_CENTER, spacing, 0, false);
        } else if ("right".equals(Align)) {
            myStaticLayout = new android.text.StaticLayout(msg, txtPaint, 384,
                    android.text.Layout.Alignment.ALIGN_OPPOSITE, spacing, 0, false);
        } else {
            myStaticLayout = new android.text.StaticLayout(msg, txtPaint, 384,
                    android.text.Layout.Alignment.ALIGN_NORMAL, spacing, 0, false);
        }
        // The height comes from the StaticLayout after wrapping at 384 pixels, so long text makes
        // the bitmap taller instead of being clipped.
        tmpbmp = Bitmap.createBitmap(384, myStaticLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(tmpbmp);
        cv.drawColor(Color.WHITE);
        myStaticLayout.draw(cv);
        cv.save(android.graphics.Canvas.ALL_SAVE_FLAG);
        cv.restore();
        return tmpbmp;
    }

    /**
     * Encodes content as Code 128 at the requested size and copies the module matrix into an ARGB
     * bitmap. Set modules become opaque black; unset pixels stay 0, which is fully transparent,
     * and turn white once buildBmp draws them over its white canvas. myPrint catches both
     * WriterException and IllegalArgumentException from this encoding.
     */
    public Bitmap CreateOneDCode(String content, int imgWidth, int imgHeight)
            throws WriterException {
        // 生成一维条码,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
        BitMatrix matrix = new MultiFormatWriter().encode(content, BarcodeFormat.CODE_128,
                imgWidth, imgHeight);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // 二维矩阵转为一维像素数组,也就是一直横着排了
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (matrix.get(x, y)) {
                    pixels[y * width + x] = Color.BLACK;
                }

            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Builds the QR bitmap in the same way as CreateOneDCode, with the same transparent
     * background.
     */
    public Bitmap CreateTwoDCode(String content, int QR_WIDTH, int QR_HEIGHT)
            throws WriterException {
        // Re-reads the UTF-8 bytes as ISO-8859-1 so that each byte becomes one character. ZXing
        // encodes QR text as ISO-8859-1 when no charset hint is given, so the symbol carries the
        // original UTF-8 bytes.
        try {
            // 处理乱码
            content = new String(content.getBytes("UTF-8"), "ISO-8859-1");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        // 生成二维码
        BitMatrix matrix = new MultiFormatWriter().encode(content,
                BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // 二维矩阵转为一维像素数组，也就是一直横着排了
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (matrix.get(x, y)) {
                    pixels[y * width + x] = Color.BLACK;
                }

            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;

    }

    // 将绘制的view转换成bitmap

    public Bitmap convertViewToBitmap(View view) {
        // measure process
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Both specs are UNSPECIFIED, so the view measures to its natural content size; buildBmp
        // later centres whatever width results.
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        view.measure(widthMeasureSpec, heightMeasureSpec);
        // layout process
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        // The returned bitmap is the view's own drawing cache; myPrint inflates a fresh view for
        // every bordered entry.
        Bitmap bitmap = view.getDrawingCache();

        return bitmap;
    }

    @Override
    public boolean hasPaper() {

        // Powers the printer for the query, then polls the native call once per second until it
        // returns something other than null, empty or "FFFFFF". There is no retry limit, so the
        // call blocks until a valid string arrives.
        controlPower(PRINT_OPEN);
        // 每次查询都重新读取状态信息
        Z32Info = null;
        // 等待读取到有效的状态信息
        while ((Z32Info == null || "".equals(Z32Info)) ||
                (Z32Info == "FFFFFF" || "FFFFFF".equals(Z32Info))) {
            Z32Info = NativeLib.GetSwVersion();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        controlPower(PRINT_CLOSED);
        // Characters 8 and 9 are one status byte written as two hex digits, and a string shorter
        // than ten characters makes substring throw. The byte is expanded to eight binary
        // characters, and the one at index 2 decides the result. Example: "1F" gives "00011111",
        // index 2 is "0", so the method returns true.
        Z32Info = Z32Info.substring(8, 10);
        Z32Info = hexStr2BinStr(Z32Info);
        Z32Info = Z32Info.substring(2, 3);

        if ("0".equals(Z32Info)) {
            return true;
        } else {
            return false;
        }

    }

    /*
     * 打印JSON描述的文本、条码和图片
     */
    public void myPrint(String content, List<Bitmap> bmp, AidlPrinterListener listener) {
        // Builds one bitmap slot per JSON entry, plus room for the caller's images, then prints
        // the stacked result. Entry i goes to slot i + shift, and shift grows only when a jpg
        // entry inserts several images. A missing or mistyped key throws JSONException, which
        // closes printer power and reports error code 1 through mListener.
        controlPower(PRINT_OPEN);
        try {
            JSONArray array = new JSONArray(content);
            Bitmap[] bm;
            //当打印内容里面没有图片的时候只需要开辟和打印内容一样大小的数组即可
            if (bmp == null || "".equals(bmp)) {
                // The array size depends only on whether bmp is null. Slots that stay null,
                // including those for unknown content types, are skipped by buildBmp.
                bm = new Bitmap[array.length()];
            } else { //当打印内容里面有图片的时候先把内容和图片的数据类型合起来开辟数组
                bm = new Bitmap[array.length() + bmp.size()];
            }

            int shift = 0;
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                /*打印文字的命令*/
                if (item.getString("content-type").equals("txt")) {
                    // Every txt entry needs size, bold, position, content and border; position is
                    // passed unchanged to drawTextBmp as Align.
                    int size = item.getInt("size");
                    int Bold = item.getInt("bold");
                    String position = item.getString("position");
                    this.content = item.getString("content");
                    int Border = item.getInt("border");

                    // Size levels map to pixel heights: 0 and 1 give 15, 2 gives 18, 3 gives 22, 4
                    // gives 26, 5 gives 30, and any other value falls back to 15.
                    if (size == 0) {
                        fontsize = 15;
                    } else if (size == 1) {
                        fontsize = 15;
                    } else if (size == 2) {
                        fontsize = 18;
                    } else if (size == 3) {
                        fontsize = 22;
                    } else if (size == 4) {
                        fontsize = 26;
                    } else if (size == 5) {
                        fontsize = 30;
                    } else {
                        fontsize = 15;
                    }

                    if (Bold == 1) {
                        isbold = true;
                    } else {
                        isbold = false;
                    }

                    if (Border == 0) {  //不需要边框就直接输出
                        bm[i + shift] = drawTextBmp(this.content, fontsize, 1.0f, isbold, position);
                    } else {  //需要边框，则以框内带字的图片输出
                        // Bordered text uses its own scale for TextView.setTextSize: levels 1 to 5
                        // map to 10, 12, 14, 17 and 20, and 0 or any other level maps to 14.
                        if (size == 1) {
                            fontsize = 10;
                        } else if (size == 2) {
                            fontsize = 12;
                        } else if (size == 3) {
                            fontsize = 14;
                        } else if (size == 4) {
                            fontsize = 17;
                        } else if (size == 5) {
                            fontsize = 20;
                        } else {
                            fontsize = 14;
                        }
                        /*打印边框的标记*/
                        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        // A new border layout and TextView are inflated for every bordered entry
                        // and kept in fields only until the next one. Bold is applied only when
                        // bold is 1; otherwise the layout's default typeface stays.
                        view = inflater.inflate(R.layout.border, null);
                        textView = (TextView) view.findViewById(R.id.textView1);
                        if (Bold == 1) {
                            textView.setTypeface(Typeface.defaultFromStyle(android.graphics.Typeface.BOLD));
                        }
                        textView.setTextSize(fontsize);
                        textView.setText(this.content);
                        // This reassigns the content parameter, not the field. The JSON array was
                        // already parsed from it, so the loop is unaffected.
                        content = textView.getText().toString();

                        bm[i + shift] = convertViewToBitmap(view);
                    }

                    /*打印一维码的命令*/
                } else if (item.getString("content-type").equals("one-dimension")) {
                    Bitmap bitmap[];
                    // 条码不使用size，只读取
                    item.getInt("size");

                    // Barcode entries need size, content, width and height; width and height are
                    // passed to the encoder as the requested size.
                    content = item.getString("content");
                    int width = item.getInt("width");
                    int height = item.getInt("height");
                    try {
                        Bitmap tp = CreateOneDCode(content, width, height);
                        bitmap = new Bitmap[]{tp};
                    } catch (WriterException | IllegalArgumentException e1) {
                        e1.printStackTrace();
                        bitmap = null;
                    }
                    // An encoding failure leaves this slot null, so the entry is left off the page
                    // instead of stopping the job.
                    bm[i + shift] = bitmap == null ? null : bitmap[0];
                    /*打印二维码的命令*/
                } else if (item.getString("content-type").equals("two-dimension")) {
                    Bitmap bitmap[];
                    // 二维码不使用size，只读取
                    item.getInt("size");
                    // Same keys and failure handling as the one-dimension entry; only the encoder
                    // differs.
                    content = item.getString("content");
                    int width = item.getInt("width");
                    int height = item.getInt("height");
                    try {
                        Bitmap tp = CreateTwoDCode(content, width, height);
                        bitmap = new Bitmap[]{tp};
                    } catch (WriterException | IllegalArgumentException e1) {
                        e1.printStackTrace();
                        bitmap = null;
                    }
                    bm[i + shift] = bitmap == null ? null : bitmap[0];
                    /*打印图片的指令*/
                } else if (item.getString("content-type").equals("jpg")) {
                    // With a non-null list, each jpg entry copies the whole list, not one image.
                    // Example: three entries, entry 1 is jpg, and there are two images. bm starts
                    // at 3 + 2 = 5 slots and grows to 7, the images fill slots 1 and 2, shift
                    // becomes 1, and entry 2 lands in slot 3. The trailing null slots are skipped
                    // by buildBmp.
                    if (bmp == null) {
                        //这里逻辑耦合度不高，即使里面有数据，但是打印jpg指令的时候，如果bmp数据没有传进来，也不做处理
                    } else {

                        // room for the images of every jpg entry, however many there are
                        bm = Arrays.copyOf(bm, bm.length + bmp.size());
                        for (int j = 0; j < bmp.size(); j++) {
                            bm[i + shift + j] = bmp.get(j);
                        }
                        // the rows after the images move down by all but the one slot of this entry
                        shift += bmp.size() - 1;
                    }
                }
            }
            // onFinish is sent only when the last block's status is 0. Any other status ends
            // without it, and status 2 has already been reported by printBitmap. Power is closed
            // either way.
            int rescode = printBitmap(buildBmp(bm));

            if (rescode == 0) {
                try {
                    mListener.onFinish();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            controlPower(PRINT_CLOSED);
        } catch (JSONException e) {
            e.printStackTrace();
            controlPower(PRINT_CLOSED);
            try {
                mListener.onError(1, e.getMessage());
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
        }

    }

    @Override
    public void print(String content, List<Bitmap> bmp, AidlPrinterListener listener) throws RemoteException {

        // The listener is stored before onStart because myPrint and printBitmap report through
        // this field, not through their argument. The whole job runs on the calling thread.
        mListener = listener;
        mListener.onStart();
        myPrint(content, bmp, mListener);
    }

    /**
     * Converts the page to one bit per pixel and streams it to the driver. A pixel counts as dark
     * when its low byte, the blue channel, is at most 128; on the desaturated page this equals its
     * gray level. Dark pixels become 1 bits, most significant bit first, so each row of the
     * 384-wide page packs into 48 bytes.
     */
    public int printBitmap(Bitmap bmp) {
        int ret = 0;
        int width = bmp.getWidth();
        int heigth = bmp.getHeight();
        int[] pixels = new int[width * heigth];

        // The buffer holds width * height / 8 bytes, and a byte is stored only when j + 1 reaches
        // a multiple of 8, so the packing relies on a width divisible by 8, as 384 is.
        byte[] graybyte = new byte[(width * heigth) / 8];
        int bytelen = width / 8;
        bmp.getPixels(pixels, 0, width, 0, 0, width, heigth);
        // 每8个像素组成一个字节，高位在前，深色像素置1
        byte addbyte = 0;
        for (int i = 0; i < heigth; i++) {
            for (int j = 0; j < width; j++) {
                int index = i * width + j;
                if ((pixels[index] & 0xFF) <= 128) {
                    addbyte |= 1 << (7 - j % 8);
                }
                if ((j + 1) % 8 == 0) {
                    graybyte[index / 8] = addbyte;
                    addbyte = 0;
                }
            }
        }

        // Data goes out in fixed 1152-byte blocks, which is 24 rows of 48 bytes. The last block is
        // zero-padded, so the paper gets blank rows instead of leftover data from the previous
        // block.
        byte[] bufdata = new byte[1152];
        byte[] zerobufdata = new byte[1152];
        int addsize = 1152;
        byte[] printdata = graybyte;
        ret = 0;
        int baseplace = 0;
        int datalen = graybyte.length;

        //这里是较为重要的发送数据部分

        while (datalen > 0) {
            // Example: 100 rows give 4800 bytes, sent as four full blocks and a fifth that carries
            // 192 bytes plus zeros. When exactly 1152 bytes remain, the else branch sends them as
            // the final block.
            System.arraycopy(zerobufdata, 0, bufdata, 0, 1152);//清空bufdata;
            if ((datalen - addsize) > 0) {
                System.arraycopy(printdata, baseplace, bufdata, 0, 1152);
                baseplace += 1152;
                datalen -= 1152;
            } else {
                System.arraycopy(printdata, baseplace, bufdata, 0, datalen);
                baseplace += datalen;
                datalen -= datalen;
            }

            try {
                // Every block sent to the driver is preceded by a 5 ms pause.
                Thread.sleep(5);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }

            ret = NativeLib.PrinterBufferNew(bufdata, 1152);
            // 返回2时上报错误并重新给设备上电
            if (ret == 2)
                try {
                    // Status 2 reports error code 2, power-cycles the module, reinitialises the
                    // native device and stops sending. Other nonzero statuses do not stop the
                    // loop, and if onError itself throws, the recovery and break are skipped. The
                    // method returns the status of the last block sent.
                    mListener.onError(2, "Paper runs out dring printing or the printer cover didn't cover well");
                    controlPower(POWER_CLOSED);
                    NativeLib.deinitDevice(null);
                    controlPower(POWER_OPEN);
                    NativeLib.initDevice(null);
                    break;
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
        }
        return ret;
    }

    @Override
    public void printBottomFeedLine(int nu) {
        return;
    }


}
