/*
 * Runs the same walk through a three-element list in both iterator modes, checking next, previous,
 * set, remove and add and the indexes they leave. It then checks that a start index of 1 puts the
 * cursor between the first and second elements.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class ModalListIteratorTest {

  @Test
  public void walksAndEditsInBothModes() {
    for (byte mode = 0; mode <= 1; mode++) {
      List<String> list = new ArrayList<>(List.of("a", "b", "c"));
      ModalListIterator it = new ModalListIterator(list, 0, mode);
      assertFalse(it.hasPrevious());
      assertEquals("a", it.next());
      it.set("A"); // replaces the element next() returned
      assertEquals("b", it.next());
      it.remove();
      // After remove drops b, add puts x where b was, so the list reads A, x, c.
      it.add("x");
      assertEquals(2, it.nextIndex());
      assertEquals("c", it.next());
      assertFalse(it.hasNext());
      assertEquals("c", it.previous());
      assertEquals(1, it.previousIndex());
      assertTrue(it.hasPrevious());
      assertEquals(List.of("A", "x", "c"), list);

      it = new ModalListIterator(list, 1, mode);
      assertEquals(0, it.previousIndex());
      assertEquals("x", it.next());
    }
  }
}
