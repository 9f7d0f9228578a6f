/*
 * Bounded map that, in access order, works as an LRU cache by dropping its eldest entry after
 * inserts.
 */
package com.elvenex.cache;

import java.util.LinkedHashMap;
import java.util.Map;

public class SimpleCache extends LinkedHashMap {

	/**
	 *  Cache test driver
	 */
	
	public static void main( String[] args )
	{
		SimpleCache cache = new SimpleCache( 3, true );		
		for( int i = 1; i< 13; i++ ) {
			cache.put( i, i );
			// Reading key 1 after each put keeps it off the eldest end, so later keys are evicted
			// instead; the prints show 1, then 3.
			cache.get(1);
			}
		
		
		System.out.println( cache.get( 1 ) );
		
        System.out.println( cache.size() );
        
	     
	}
	
	public static final long serialVersionUID = 1L;

	final private int capacity;

	public SimpleCache( final int capacityIn, final boolean accessOrder ) {
		super( capacityIn +1, 1.1f, accessOrder );
		capacity = capacityIn;
	}

	
	/**
	 * Called after each put; returning true drops the eldest entry, holding size at capacity.
	 */
	protected boolean removeEldestEntry( final Map.Entry eldest ) {
		return size() > capacity;
	}
}
