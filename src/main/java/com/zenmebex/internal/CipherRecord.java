/*
 * Plain mutable holder for a position, a key character, a shift amount and the current character.
 */
package com.zenmebex.internal;

public class CipherRecord {
    public int index;
    public char key;
    public int shift;
    public char current;
}
