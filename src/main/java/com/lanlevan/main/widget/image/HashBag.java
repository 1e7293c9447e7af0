package com.lanlevan.main.widget.image;

import java.util.HashMap;
import java.util.Iterator;

/**
 * A Bag, or multiset (bag)为集合
 */

public class HashBag<K> extends HashMap<K, Integer> {

	private static final long serialVersionUID = 1L;

	/**
	 * This method will return how many times the key was added to the Bag.
	 */
	public int getCount(K key){
		// Keys never added count as 0; adding a key twice gives 2.
		return get(key) == null ? 0 : get(key);
	}
	
	public void add(K key){
		if (get(key) == null) {
			put(key, 1);
		}else {
			put(key, get(key) + 1);
		}
	}
	
	/**
	 * Each distinct key comes once, whatever its count.
	 */
	public Iterator<K> iterator(){
		return keySet().iterator();
	}
	
	
}
