/*
 * Insertion-ordered map from each key to a list of values, where addValue creates a key's list on
 * first use.
 */
package app.net;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Deprecated()
@SuppressWarnings("unused")
public class ListMultimap<K, V> extends LinkedHashMap<K, List<V>>
{
	public ListMultimap()
	{}
	
	@SuppressWarnings("unused")
	public ListMultimap(int initialCapacity)
	{
		super(initialCapacity);
	}
	
	@SuppressWarnings("unused")
	public ListMultimap(int initialCapacity, float loadFactor)
	{
		super(initialCapacity, loadFactor);
	}
	
	public ListMultimap(Map<? extends K, ? extends List<V>> m)
	{
		super(m);
	}
	
	public void addValue(K key, V value)
	{
		// computeIfAbsent makes a new ArrayList only when the key is absent or mapped to null, so
		// repeated keys append to one list in arrival order.
		computeIfAbsent(key, k -> new ArrayList<>()).add(value);
	}
}
