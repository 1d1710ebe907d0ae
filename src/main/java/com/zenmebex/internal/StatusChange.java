/*
 * Mutable holder pairing an int status with an int code.
 */
package com.zenmebex.internal;

public class StatusChange {
    public int status;
    public int code;

}
