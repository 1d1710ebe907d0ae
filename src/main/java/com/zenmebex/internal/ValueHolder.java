/*
 * Mutable holder for a single int value.
 */
package com.zenmebex.internal;

public class ValueHolder {
    public int value;

}
