package app.gms2;

import java.util.Collections;
import java.util.WeakHashMap;

/**
 * Loading this class builds a weak-keyed set and then drops it.
 */
public abstract class WeakSets {
	
	static {
		// The created set is not kept anywhere.
		Collections.newSetFromMap(new WeakHashMap<>());
	}

}
