/*
 * JUnit 3 tests that pin down the admission and eviction rules of BoundedPriorityList, a
 * capacity-limited list ordered by a comparator. Below capacity, any offered item is accepted. At
 * capacity, an item is accepted only if it orders strictly before the current last element; that
 * last element is then evicted and passed to the evict callback. Every test builds its list
 * through makeTestList, which feeds the initial elements through offer, so the callbacks also fire
 * during setup. The toList tests check that the returned order follows the comparator, not the
 * insertion order.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.internal.util;

import java.util.Comparator;
import java.util.function.Consumer;

import junit.framework.TestCase;

import org.junit.Assert;

public class BoundedPriorityListTest extends TestCase
{
    public void testItemAcceptedIfBelowCapacity()
    {
        final BoundedPriorityList<Integer> bpl = makeTestList(3, new Integer[]{1,3}, (o)->{}, (o)->{});
        assertFalse(bpl.contains(2));
        assertTrue(bpl.offer(2));
        assertEquals(3, bpl.size());
        assertTrue(bpl.contains(2));
    }

    public void testItemAcceptedAtCapacityIfBeforeFirst()
    {
        final BoundedPriorityList<Integer> bpl = makeTestList(2, new Integer[]{1,3}, (o)->{}, (o)->{});
        assertFalse(bpl.contains(0));
        assertTrue(bpl.offer(0));
        assertEquals(2, bpl.size());
        assertTrue(bpl.contains(0));
    }

    /**
     * Offering 1 to [1,3] is accepted even though 1 is already present, because 1 orders before
     * the last element 3. The size stays 2, which means 3 was evicted rather than the duplicate
     * being refused.
     */
    public void testItemAcceptedAtCapacityIfEqualFirstAndBeforeLast()
    {
        final BoundedPriorityList<Integer> bpl = makeTestList(2, new Integer[]{1,3}, (o)->{}, (o)->{});
        assertTrue(bpl.contains(1));
        assertTrue(bpl.offer(1));
        assertEquals(2, bpl.size());
        assertTrue(bpl.contains(1));
    }

    /**
     * With [1,1] the last element equals the offer, so nothing orders strictly before it and the
     * offer is refused. Equality with the first element alone does not decide the outcome.
     */
    public void testItemRejectedAtCapacityIfEqualFirstAndLast()
    {
        final BoundedPriorityList<Integer> bpl = makeTestList(2, new Integer[]{1,1}, (o)->{}, (o)->{});
        assertTrue(bpl.contains(1));
        assertFalse(bpl.offer(1));
        assertEquals(2, bpl.size());
        assertTrue(bpl.contains(1));
    }


    public void testItemAcceptedAtCapacityIfBetweenFirstAndLast()
    {
        final BoundedPriorityList<Integer> bpl = makeTestList(2, new Integer[]{1,3}, (o)->{}, (o)->{});
        assertFalse(bpl.contains(2));
        assertTrue(bpl.offer(2));
        assertEquals(2, bpl.size());
        assertTrue(bpl.contains(2));
    }

    /**
     * Equal to the last element counts as not better, so the list keeps 3 and returns false.
     */
    public void testItemRejectedAtCapacityIfEqualLast()
    {
        final BoundedPriorityList<Integer> bpl = makeTestList(2, new Integer[]{1,3}, (o)->{}, (o)->{});
        assertTrue(bpl.contains(3));
        assertFalse(bpl.offer(3));
        assertEquals(2, bpl.size());
        assertTrue(bpl.contains(3));
    }

    public void testItemRejectedAtCapacityIfAfterLast()
    {
        final BoundedPriorityList<Integer> bpl = makeTestList(2, new Integer[]{1,3}, (o)->{}, (o)->{});
        assertFalse(bpl.contains(4));
        assertFalse(bpl.offer(4));
        assertEquals(2, bpl.size());
        assertFalse(bpl.contains(4));
    }

    /**
     * Offering 2 to the full list [1,3] lands between 1 and 3. The worst element, 3, is the one
     * pushed out to keep the size at 2.
     */
    public void testLastItemEvictedIfNewItemAcceptedAtCapacity()
    {
        final BoundedPriorityList<Integer> bpl = makeTestList(2, new Integer[]{1,3}, (o)->{}, (o)->{});
        assertTrue(bpl.contains(3));
        assertTrue(bpl.offer(2));
        assertEquals(2, bpl.size());
        assertFalse(bpl.contains(3));
    }

    public void testAcceptFunctionCalledIfItemAdded()
    {
        // A one-slot array stands in for a mutable local, since the lambda can only capture an
        // effectively final variable.
        final Integer[] lastAccepted = new Integer[1];
        lastAccepted[0]=-1;
        final BoundedPriorityList<Integer> bpl = makeTestList(2, new Integer[]{1,3}, (o)->lastAccepted[0]=o, (o)->{});
        // Setup offers 1 and then 3, so onAccept has already written 3 here. Resetting to -1
        // ensures the later check sees only the value from offer(2).
        lastAccepted[0]=-1;
        assertFalse(bpl.contains(2));
        assertTrue(bpl.offer(2));
        assertEquals(2, bpl.size());
        assertTrue(bpl.contains(2));
        assertEquals(2, (int)lastAccepted[0]);
    }

    public void testAcceptFunctionNotCalledIfItemNotAdded()
    {
        final Integer[] lastAccepted = new Integer[1];
        lastAccepted[0] = -1;
        final BoundedPriorityList<Integer> bpl = makeTestList(2, new Integer[]{1, 3}, (o) -> lastAccepted[0] = o, (o) -> {
        });
        // Reset after setup so that a still-present -1 proves the rejected offer of 4 never
        // reached onAccept.
        lastAccepted[0] = -1;
        assertFalse(bpl.contains(4));
        assertFalse(bpl.offer(4));
        assertEquals(2, bpl.size());
        assertFalse(bpl.contains(4));
        assertEquals(-1, (int) lastAccepted[0]);
    }


    public void testEvictFunctionCalledWhenItemRemoved()
    {
        final Integer[] lastEvicted = new Integer[1];
        lastEvicted[0]=-1;
        final BoundedPriorityList<Integer> bpl = makeTestList(2, new Integer[]{1,3}, (o)->{}, (o)->lastEvicted[0]=o);
        // Reset after setup so that only an eviction caused by offer(2) can change the slot, and
        // it is expected to carry 3.
        lastEvicted[0]=-1;
        assertTrue(bpl.contains(3));
        assertTrue(bpl.offer(2));
        assertEquals(2, bpl.size());
        assertFalse(bpl.contains(3));
        assertEquals(3, (int)lastEvicted[0]);
    }

    public void testToListSortsResults()
    {
        // Capacity 10 with nine elements means nothing is evicted, so toList must return all nine
        // values sorted even though they were offered out of order.
        final BoundedPriorityList<Integer> bpl = makeTestList(10, new Integer[]{1,3,5,7,9,8,6,4,2}, (o)->{}, (o)->{});
        Assert.assertArrayEquals(new Integer[]{1,2,3,4,5,6,7,8,9}, bpl.toList().toArray());
    }

    public void testToListWithReverseComparatorSortsResultsDescending()
    {
        // With the comparator reversed, larger values rank first and toList comes back descending.
        final BoundedPriorityList<Integer> bpl = makeTestList(10, new Integer[]{1,3,5,7,9,8,6,4,2}, Comparator.<Integer>naturalOrder().reversed(), (o)->{}, (o)->{});
        Assert.assertArrayEquals(new Integer[]{9,8,7,6,5,4,3,2,1}, bpl.toList().toArray());
    }
    
    /**
     * Convenience overload that uses natural Integer order.
     */
    private static BoundedPriorityList<Integer> makeTestList(final int capacity, final Integer[] initialElements, final Consumer<Integer> onAccept, final Consumer<Integer> onEvict)
    {
        return makeTestList(capacity, initialElements, Comparator.naturalOrder(), onAccept, onEvict);
    }

    private static BoundedPriorityList<Integer> makeTestList(final int capacity, final Integer[] initialElements, final Comparator<Integer> comparator, final Consumer<Integer> onAccept, final Consumer<Integer> onEvict)
    {
        final BoundedPriorityList<Integer> bpl = new BoundedPriorityList<>(capacity, comparator, onAccept, onEvict);
        // Initial elements go through offer in array order, with its result ignored. If more
        // elements are given than fit, setup itself applies the eviction rules.
        for (Integer i : initialElements)
        {
            bpl.offer(i);
        }
        return bpl;
    }
}
