/*
 * Plain holder of the substitution tables that Substitution reads. It holds no table values:
 * the code's hidden strings are not decoded in this build.
 */
package com.zenmebex.internal;

public final class CipherTables {
    public static CipherTables current;

    public int[][] sBoxes;
}
