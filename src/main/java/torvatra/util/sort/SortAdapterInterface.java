/*
 * Adds no methods to SortInterface; sorts pass their swap and display hooks to one.
 */
package torvatra.util.sort;

public interface SortAdapterInterface<T> extends SortInterface<T>
{

}
