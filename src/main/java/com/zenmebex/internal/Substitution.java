/*
 * substitute splits a 32-bit word into four bytes, looks each up in its own table from
 * CipherTables.current, and combines them as ((s0 + s1) XOR s2) + s3; reverse flips an int array
 * in place.
 */
package com.zenmebex.internal;

public class Substitution {
    public static int substitute(int n) {
        int[][] sBoxes = CipherTables.current.sBoxes;
        return (sBoxes[0][n >>> 24 & 255] + sBoxes[1][n >>> 16 & 255] ^ sBoxes[2][n >>> 8 & 255]) + sBoxes[3][n & 255];
    }

    public static void reverse(int[] values) {
        for (int i = 0; i < values.length / 2; i++) {
            int swapped = values[i];
            values[i] = values[values.length - i - 1];
            values[values.length - i - 1] = swapped;
        }
    }

    public int word;
    public int left;
    public int right;
}
