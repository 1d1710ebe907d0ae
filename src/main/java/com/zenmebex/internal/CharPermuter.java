package com.zenmebex.internal;

public class CharPermuter {
    public int start;
    public int end;

    // Puts up to four characters whose mask bit equals bit in front and the others from index 4 on;
    // once the back is full, the remaining characters continue at the front.
    public static char[] permute(long mask, char[] text, int bit) {
        int length = text.length;
        char[] permuted = new char[length];
        int front = 0;
        int back = 4;
        for (int i = 0; i < text.length; i++) {
            if ((mask >>> i & 1L) == bit && front < 4) {
                permuted[front] = text[i];
            } else {
                if (back < length) {
                    permuted[back] = text[i];
                    back++;
                    continue;
                }
                permuted[front] = text[i];
            }
            front++;
        }
        return permuted;
    }
}
