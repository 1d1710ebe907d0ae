package com.zenmebex.internal;

public class UploadCounter {
    public int count;
}
