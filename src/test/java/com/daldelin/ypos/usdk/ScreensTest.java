/*
 * Drives the ID card and Mifare screens, the dialogs and the grid menu under Robolectric, by
 * clicking their views and reading toasts, texts and window attributes. Card presence follows the
 * ndk.picc and ndk.picc.type system properties, which tearDown clears so that no test sees
 * another's card. Clicks idle the main looper at once. Card searches answer later from reader
 * threads, so waitForToast polls until the expected toast arrives.
 */
package com.daldelin.ypos.usdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldelin.ypos.usdk.dialog.DisplayConsumeResultDialog;
import com.daldelin.ypos.usdk.dialog.PBOCAlertDialog;
import com.daldelin.ypos.usdk.dialog.PBOCProgressDialog;
import com.daldelin.ypos.usdk.idcard.IDCardActivity;
import com.daldelin.ypos.usdk.mifare.MifareActivity;
import com.daldelin.ypos.usdk.status.ConsumeResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The ID card and Mifare screens driven by their own buttons, the dialogs and the grid menu.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @After
    public void tearDown() {
        System.clearProperty("ndk.picc");
        System.clearProperty("ndk.picc.type");
    }

    @Test
    public void idCardScreenSearchesForTheCardAndSendsItsCommands() throws Exception {
        ActivityController<IDCardActivity> first = Robolectric.buildActivity(IDCardActivity.class).setup();
        Activity screen = first.get();
        TextView answer = screen.findViewById(R.id.tv_dis);

        // Reading before any search is refused.
        click(screen, R.id.button_read);
        assertEquals("Card not opened", ShadowToast.getTextOfLatestToast());
        click(screen, R.id.button_open);
        // With no card property set, the search ends in a time-out, and reads are still refused.
        waitForToast("time out");
        click(screen, R.id.button_read);
        assertEquals("Card not opened", ShadowToast.getTextOfLatestToast());

        // ID0001 with type 2 makes the next search find a card.
        System.setProperty("ndk.picc", "ID0001");
        System.setProperty("ndk.picc.type", "2");
        click(screen, R.id.button_open);
        waitForToast("Card found");
        click(screen, R.id.button_read);
        // An empty command field is refused before anything is sent.
        assertEquals("array empty", ShadowToast.getTextOfLatestToast());
        ((TextView) screen.findViewById(R.id.inputarr)).setText("00A40400023F00");
        click(screen, R.id.button_read);
        // The answer is the command echoed back followed by the status word 9000.
        assertEquals("00A40400023F009000", answer.getText().toString());
        ((TextView) screen.findViewById(R.id.inputarr)).setText("00G4");
        click(screen, R.id.button_read);
        // G is not a hex digit, so the command is refused.
        assertEquals("array not hex", ShadowToast.getTextOfLatestToast());

        // The reader is shared by the process: a screen opened later finds the card again.
        first.pause().stop().destroy();
        // Reset so that waitForToast cannot match the earlier "Card found" toast.
        ShadowToast.reset();
        Activity second = Robolectric.buildActivity(IDCardActivity.class).setup().get();
        click(second, R.id.button_open);
        waitForToast("Card found");

        // A search opened again within the first one's 5 s keeps its own time-out.
        System.clearProperty("ndk.picc");
        ShadowToast.reset();
        click(second, R.id.button_open);
        // The first search began at 0 s and ends at 5 s. The second began at 3 s and runs until 8
        // s, so the card set at 5.5 s is found only if it keeps that time-out.
        Thread.sleep(3000);
        click(second, R.id.button_open);
        Thread.sleep(2500);
        System.setProperty("ndk.picc", "ID0001");
        waitForToast("Card found");
    }

    @Test
    public void mifareScreenWritesIncrementsDecrementsAndReadsTheTypedBlock() throws Exception {
        Activity screen = Robolectric.buildActivity(MifareActivity.class).setup().get();
        TextView answer = screen.findViewById(R.id.tv_dis);
        // Sector 15, block 3, value 100.
        type(screen, "15", "3", "100");

        click(screen, R.id.button_write);
        // Writing before a card is found is refused.
        assertEquals("Card not opened", ShadowToast.getTextOfLatestToast());
        System.setProperty("ndk.picc", "A1B2C3D4");
        click(screen, R.id.button_open);
        waitForToast("Card found");

        click(screen, R.id.button_write);
        assertEquals("write success", ShadowToast.getTextOfLatestToast());
        type(screen, "15", "3", "50");
        click(screen, R.id.button_inc);
        assertEquals("inc success", ShadowToast.getTextOfLatestToast());
        // After the write, increment and decrement the block holds 100 + 50 - 30 = 120.
        type(screen, "15", "3", "30");
        click(screen, R.id.button_dec);
        assertEquals("dec success", ShadowToast.getTextOfLatestToast());
        click(screen, R.id.button_read);
        // value 120, its complement, 120 again, then block 63 (15 * 4 + 3) and its complement twice
        assertEquals("7800000087FFFFFF780000003FC03FC0", answer.getText().toString());

        // Sector 16 and then block 4 are each out of range. The answer text stays at its label, so
        // nothing is read.
        type(screen, "16", "3", "1");
        click(screen, R.id.button_write);
        assertEquals("section must 0-15,block must 0-3", ShadowToast.getTextOfLatestToast());
        type(screen, "0", "4", "1");
        click(screen, R.id.button_read);
        assertEquals("section must 0-15,block must 0-3", ShadowToast.getTextOfLatestToast());
        assertEquals("Card answer:", answer.getText().toString());
        type(screen, "1", "0", "");
        click(screen, R.id.button_inc);
        assertEquals("value empty", ShadowToast.getTextOfLatestToast());
        // The value is too large for a 32-bit int, so it is rejected as invalid.
        type(screen, "1", "0", "99999999999");
        click(screen, R.id.button_write);
        assertEquals("value invalid", ShadowToast.getTextOfLatestToast());
        // With the card property cleared, the decrement fails on the card.
        System.clearProperty("ndk.picc");
        type(screen, "1", "0", "5");
        click(screen, R.id.button_dec);
        assertEquals("dec fail", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dialogsConfirmCancelSpinAndShowTheRecord() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        PBOCAlertDialog alert = new PBOCAlertDialog(activity, R.style.common_dialog);
        alert.show();
        // Confirm starts SigninActivity in a new task and dismisses the dialog.
        alert.findViewById(R.id.confirm).performClick();
        Intent signin = shadowOf(activity).getNextStartedActivity();
        assertEquals(SigninActivity.class.getName(), signin.getComponent().getClassName());
        assertTrue((signin.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertFalse(alert.isShowing());
        alert = new PBOCAlertDialog(activity, R.style.common_dialog);
        alert.show();
        // Cancel dismisses the dialog and starts nothing.
        alert.findViewById(R.id.cancel).performClick();
        assertFalse(alert.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        PBOCProgressDialog progress = new PBOCProgressDialog(activity, R.style.common_dialog);
        progress.show();
        // The spinner animation starts only once the window gains focus.
        progress.getWindow().getDecorView().dispatchWindowFocusChanged(true);
        AnimationDrawable spinner = (AnimationDrawable) progress.findViewById(R.id.spinnerImageView).getBackground();
        assertTrue(spinner.isRunning());
        Drawable frame = spinner.getCurrent();
        // Advancing the clock 160 ms must move the animation to another frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(160));
        assertNotSame(frame, spinner.getCurrent());

        int animation = android.R.style.Animation_Dialog;
        DisplayConsumeResultDialog record = new DisplayConsumeResultDialog(activity, R.style.common_dialog, animation);
        // The record fields are formatted as ConsumeResult formats them: 1234 cents shows as
        // 12.34.
        record.setConsumeResult(new ConsumeResult("000123", "000001", "240315", "093015", "1234"));
        record.show();
        assertEquals("000123", text(record.findViewById(R.id.txt_transNO)));
        assertEquals("000001", text(record.findViewById(R.id.txt_transBatch)));
        assertEquals("2024/03/15 09:30:15", text(record.findViewById(R.id.txt_transDateTime)));
        assertEquals("12.34", text(record.findViewById(R.id.txt_transAmt)));
        WindowManager.LayoutParams layout = record.getWindow().getAttributes();
        Point screen = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screen);
        // The dialog spans the screen width, sits at the bottom and uses the animation passed in.
        assertEquals(screen.x, layout.width);
        assertEquals(Gravity.BOTTOM, layout.gravity);
        assertEquals(animation, layout.windowAnimations);
        // The back view dismisses the dialog.
        record.findViewById(R.id.viewBack).performClick();
        assertFalse(record.isShowing());
    }

    @Test
    public void gridMenuShowsTheTitleOverTheIconsAndCaptions() {
        BaseActivity menu = Robolectric.buildActivity(BaseActivity.class).setup().get();
        int[] icons = {R.mipmap.ic_launcher, R.drawable.keypad_cancel, R.drawable.keypad_delete};

        // Three captions with matching icons, laid out in two columns.
        menu.showSubMenuViews("Payments", new String[]{"Pay", "Refund", "Query"}, icons, 2, "payments");
        // Idling lets the grid lay out its children before they are counted.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Payments", text(menu.findViewById(R.id.menuactivitytitle)));
        GridView grid = menu.findViewById(R.id.MenuGrid);
        assertEquals(2, grid.getNumColumns());
        assertEquals(3, grid.getChildCount());
        for (int i = 0; i < 3; i++) {
            View item = grid.getChildAt(i);
            assertEquals(new String[]{"Pay", "Refund", "Query"}[i], text(item.findViewById(R.id.title)));
            Drawable icon = ((ImageView) item.findViewById(R.id.image)).getDrawable();
            assertEquals(icons[i], shadowOf(icon).getCreatedFromResId());
        }
        // With two columns, the third item wraps onto a second row below the first two.
        assertTrue(grid.getChildAt(2).getTop() > grid.getChildAt(1).getTop());
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static void type(Activity screen, String section, String block, String value) {
        ((TextView) screen.findViewById(R.id.section)).setText(section);
        ((TextView) screen.findViewById(R.id.block)).setText(block);
        ((TextView) screen.findViewById(R.id.blockvalue)).setText(value);
    }

    private static void click(Activity screen, int button) {
        screen.findViewById(button).performClick();
        // Idling runs whatever the click posted, so toasts and text are set before the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The readers answer from their own threads through the screen's handler on the main looper. */
    private static void waitForToast(String text) throws InterruptedException {
        // Polls for up to 400 rounds of 25 ms, ten seconds, idling so that posted toasts are
        // shown.
        for (int i = 0; i < 400 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }
}
