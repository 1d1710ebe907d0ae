/*
 * Holds a mutable offset and length pair with no checks on their values.
 */
package com.zenmebex.internal;

public class Segment {
    public int offset, length;
}
