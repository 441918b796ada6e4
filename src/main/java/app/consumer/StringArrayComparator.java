/*
 * Orders String arrays by the natural String order of their first element; elements after index 0
 * play no part.
 */
package app.consumer;

import java.util.Comparator;

public final class StringArrayComparator implements Comparator<Object>
{
	public static final StringArrayComparator INSTANCE = new StringArrayComparator();
	
	@Override
	public int compare(Object lhs, Object rhs)
	{
		// Both arguments must be non-empty String arrays with a non-null first element, or the
		// cast, index or compareTo throws.
		return ((String[]) lhs)[0].compareTo(((String[]) rhs)[0]);
	}
}
