/*
 * A growable list of objects backed by a plain array, where q holds the elements and r counts how
 * many slots of q are in use. Every write first calls ensureIsMutable, and each successful write
 * bumps modCount so iterators can detect concurrent changes. s is one shared empty list, frozen in
 * the static block and handed out by i() for every element type.
 */
package com.google.protobuf;

import java.util.Arrays;
import java.util.RandomAccess;

/** An array-backed list. */
public final class y0_2<E> extends AbstractProtobufList<E> implements RandomAccess {

  public static final y0_2<Object> s = new y0_2<>(h(0), 0);

  static {
    s.makeImmutable();
  }

  /**
   * Generic arrays cannot be created directly, so an Object array is made and cast; callers must
   * only ever store E values in it.
   */
  @SuppressWarnings("unchecked")
  public static <E> E[] h(int capacity) {
    return (E[]) new Object[capacity];
  }

  @SuppressWarnings("unchecked")
  public static <E> y0_2<E> i() {
    return (y0_2<E>) s;
  }

  public E[] q;
  public int r;

  public y0_2(E[] array, int size) {
    this.q = array;
    this.r = size;
  }

  @Override
  public boolean add(E element) {
    ensureIsMutable();
    int index = r;
    // When the array is full it grows to (index * 3) / 2 + 1, so a full length of 10 becomes 16
    // and a full length of 0 becomes 1.
    if (index == q.length) {
      // Resize to 1.5x the size
      int newLength = ((index * 3) / 2) + 1;
      q = Arrays.copyOf(q, newLength);
    }
    // Set the value.
    q[r++] = element;
    modCount++;
    return true;
  }

  @Override
  public void add(int index, E element) {
    ensureIsMutable();
    // An index equal to r is allowed and appends at the end.
    if (index < 0 || index > r) {
      throw new IndexOutOfBoundsException(m(index));
    }

    // With spare room, the tail is shifted right in place; otherwise it is copied into a larger
    // array in two pieces, leaving a gap at index.
    if (r < q.length) {
      // Shift everything over to make room
      System.arraycopy(q, index, q, index + 1, r - index);
    } else {
      // Resize to 1.5x the size
      int newLength = ((r * 3) / 2) + 1;
      E[] newArray = h(newLength);

      // Copy the first part directly
      System.arraycopy(q, 0, newArray, 0, index);

      // Copy the rest shifted over by one to make room
      System.arraycopy(q, index, newArray, index + 1, r - index);
      q = newArray;
    }

    q[index] = element;
    r++;
    modCount++;
  }

  @Override
  public E get(int index) {
    k(index);
    return q[index];
  }

  @Override
  public int size() {
    return r;
  }

  @Override
  public E remove(int index) {
    ensureIsMutable();
    k(index);
    E value = q[index];

    // Removing the last element needs no shift, because r-- alone drops it from view.
    if (index < r - 1) {
      // Shift everything over to cover the deleted element.
      System.arraycopy(q, index + 1, q, index, r - index - 1);
    }

    r--;
    modCount++;
    return value;
  }

  @Override
  public E set(int index, E element) {
    ensureIsMutable();
    k(index);
    E toReturn = q[index];
    q[index] = element;
    modCount++;
    return toReturn;
  }

  public final void k(int index) {
    if (index < 0 || index >= r) {
      throw new IndexOutOfBoundsException(m(index));
    }
  }

  public final String m(int index) {
    return "Index:" + index + ", Size:" + r;
  }

  @Override
  public y0_2<E> mutableCopyWithCapacity(int capacity) {
    // The new capacity must hold all r current elements; the copy keeps the same size and is
    // mutable even when this list is not.
    if (capacity < r) {
      throw new IllegalArgumentException();
    }

    E[] newArray = Arrays.copyOf(q, capacity);
    return new y0_2<>(newArray, r);
  }
}
