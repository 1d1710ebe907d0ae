/*
 * Working state for decodeString's reflective calls: rotation amount, current index and source
 * character.
 */
package com.zenmebex.internal;

public class ShiftState {
    public int shift;
    public int index;
    public int value;
    public int position;
    public char current;

}
