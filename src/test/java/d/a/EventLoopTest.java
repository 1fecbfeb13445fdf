/*
 * Drives n0 through an anonymous subclass that counts w() calls, and through i0 lambdas that
 * record their ids in ran. One test drains queued tasks and then pairs t and q calls with flags,
 * expecting w only after the last matching q(true). The other test queues more tasks partway
 * through a drain.
 */
package d.a;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class EventLoopTest {
    private final List<Integer> ran = new ArrayList<>();
    private int shutdowns;
    private final n0 loop = new n0() {
        @Override public void w() { shutdowns++; }
    };

    private void queue(int from, int count) {
        for (int k = from; k < from + count; k++) {
            final int id = k;
            // id is a per-iteration copy because the lambda cannot capture the changing k; the
            // cast gives the lambda its i0 target type.
            loop.s((i0<Object>) () -> ran.add(id));
        }
    }

    private static List<Integer> range(int from, int to) {
        List<Integer> l = new ArrayList<>();
        for (int k = from; k < to; k++) l.add(k);
        return l;
    }

    @Test
    public void runsOldestFirstAndShutsDownOnLastRelease() {
        assertFalse(loop.v());
        queue(0, 20);
        // Calls v until it returns false, then checks the ids came out in queue order.
        while (loop.v()) { }
        assertEquals(range(0, 20), ran);

        loop.t(true);
        loop.q(true);
        assertEquals(0, shutdowns); // only unconfined uses so far
        loop.t(false);
        loop.t(true);
        loop.q(false);
        assertEquals(0, shutdowns); // an unconfined use remains
        loop.q(true);
        assertEquals(1, shutdowns);
    }

    @Test
    public void growsWhileWrappedKeepingOrder() {
        queue(0, 10);
        // Six of the ten tasks run, leaving four pending, before sixteen more are queued.
        for (int k = 0; k < 6; k++) assertTrue(loop.v());
        queue(10, 16); // tail wraps past slot 15, then the full array doubles
        while (loop.v()) { }
        assertEquals(range(0, 26), ran);
    }
}
