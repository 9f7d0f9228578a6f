/*
 * Checks that a three-entry SimpleCache keeps key 1 when reads refresh recency, but drops it when
 * order follows insertion.
 */
package com.elvenex.cache;

import static org.junit.Assert.*;

import org.junit.Test;

public class SimpleCacheTest {

	private static SimpleCache driverRounds(boolean accessOrder) {
		SimpleCache cache = new SimpleCache(3, accessOrder);
		// Twelve puts into three slots; reading key 1 after each put keeps it most recent only
		// under access order.
		for (int i = 1; i < 13; i++) {
			cache.put(i, i);
			cache.get(1);
		}
		return cache;
	}

	@Test
	public void evictsLeastRecentlyUsedOrOldestPastCapacity() {
		SimpleCache accessOrder = driverRounds(true);
		assertEquals(1, accessOrder.get(1));
		assertEquals(3, accessOrder.size());

		SimpleCache insertionOrder = driverRounds(false);
		assertFalse(insertionOrder.containsKey(1));
		assertEquals(3, insertionOrder.size());
	}
}
