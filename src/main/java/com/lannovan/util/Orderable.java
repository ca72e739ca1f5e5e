package com.lannovan.util;

/**
 * Items that know how to order two of their kind.
 */
public interface Orderable {

    /**
     * @return a negative number, zero or a positive number as one sorts before, with or after two
     */
    int compareTo(Object one, Object two);
}
