package cc.cloudist.yuchaioa.utils;

/**
 * A shared selection that screens check, add to and remove from.
 */
public interface ICache<T> {
    boolean contains(T item);

    boolean add(T item);

    boolean remove(T item);
}
