package com.jalrivio.android.leafless;

import java.util.ArrayList;
import java.util.List;

class IdentifierGenerator {

	private int next = 1;

	private List<Integer> used = new ArrayList<Integer>();

	private List<Integer> unused = new ArrayList<Integer>();

	public IdentifierGenerator() {
	}

	/**
	 * Returns next identifier.
	 * @return Identifier.
	 */
	public int next() {
		int id;
		if (unused.size() > 0) {
			// Released ids are reused oldest first before new ones are handed out.
			id = unused.remove(0);
		} else {
			id = next;
			next++;
		}
		used.add(id);
		return id;
	}

	/**
	 * Releases identifier. It becomes free for next() calls.
	 * @param id Identifier.
	 */
	public void release(int id) {
		// Boxed so the value is removed, not the element at index id; unknown ids are ignored.
		if (used.remove(new Integer(id))) {
			unused.add(id);
		}
	}

}
