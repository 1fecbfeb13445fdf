/*
 * Builds an h1 list holding two named d1 nodes and one node of another type, then checks the text
 * from n and from toString while c0.a is set. It then points e1's _state at a node, and later at
 * the list, calls c on a node, and checks what z returns.
 */
package d.a;

import static org.junit.Assert.*;

import org.junit.Test;

public class NodeListTest {
    /**
     * The toString override gives each node a fixed name, so the expected strings can spell it.
     */
    private static d1<e1> node(e1 job, String name) {
        return new d1<e1>(job) {
            @Override public String toString() { return name; }
        };
    }

    @Test
    public void listsItsNodesAndNodesDetachFromTheirJob() {
        e1 job = new e1();
        h1 list = new h1();
        d1<e1> a = node(job, "A"), b = node(job, "B");
        list.addLast(a);
        list.addLast(new d.a.a.i()); // not a d1: skipped
        list.addLast(b);
        assertEquals("List{Active}[A, B]", list.n("Active"));
        assertNotEquals(list.n("Active"), list.toString());
        c0.a = true;
        try {
            assertEquals("List{Active}[A, B]", list.toString());
        } finally {
            // c0.a is static, so it is reset even if the assertion fails, to keep other tests
            // unaffected.
            c0.a = false;
        }

        job._state = a;
        a.c();
        assertSame(f1.g, job.z());

        job._state = list;
        b.c();
        assertEquals("List{x}[A]", list.n("x"));
        assertSame(list, job.z());
    }
}
