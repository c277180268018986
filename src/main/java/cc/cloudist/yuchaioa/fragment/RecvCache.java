/*
 * Declares the contract for a set of selected receivers: membership test, add and remove.
 */
package cc.cloudist.yuchaioa.fragment;

import cc.cloudist.yuchaioa.model.Receiver;

/**
 * Receiver Cache manager
 */
public interface RecvCache {
    boolean contains(Receiver item);
    boolean add(Receiver item);
    boolean remove(Receiver item);
}
