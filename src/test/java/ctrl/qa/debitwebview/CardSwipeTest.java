package ctrl.qa.debitwebview;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * In a class, and so a JVM, of its own: any MainActivity's card reader would take the swipe.
 */
@RunWith(RobolectricTestRunner.class)
public class CardSwipeTest {

    @After
    public void removeCard() {
        System.clearProperty("ndk.track2");
    }

    @Test
    public void swipedCardReachesThePage() throws Exception {
        MainActivity activity = MainActivityTest.start("42");

        System.setProperty("ndk.track2", "6222020200112233445=2512");

        String event = "javascript:dispatchEvent(new CustomEvent(\"card-number\", {detail: {value: \"6222020200112233445=2512\"}}));";
        MainActivityTest.idleUntil(() -> event.equals(MainActivityTest.lastUrl(activity)));
    }
}
