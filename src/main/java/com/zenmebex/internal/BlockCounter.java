/*
 * Mutable int holder, letting callers share and update one count.
 */
package com.zenmebex.internal;

public class BlockCounter {
    public int count;
}
