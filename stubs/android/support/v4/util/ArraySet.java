/*
 * Stand-in for the support library's ArraySet, which the served support-v4 r7 lacks: a set kept in
 * an array list, for the few elements that the app puts in it.
 */
package android.support.v4.util;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Iterator;

public final class ArraySet<E> extends AbstractSet<E> {
    private final ArrayList<E> elements = new ArrayList<E>();

    @Override
    public boolean add(E element) {
        return !elements.contains(element) && elements.add(element);
    }

    @Override
    public Iterator<E> iterator() {
        // Iterates in insertion order, unlike the support library's ArraySet, whose order follows
        // hash codes.
        return elements.iterator();
    }

    @Override
    public int size() {
        return elements.size();
    }
}
