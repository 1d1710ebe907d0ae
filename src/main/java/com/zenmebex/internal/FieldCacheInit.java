/*
 * Stores the reflective Field for its static getAnalyses int in slot 0 of FieldCache.fields,
 * rethrowing any reflection failure unchecked through sneakyThrow.
 */
package com.zenmebex.internal;

public class FieldCacheInit {
    public static int getAnalyses = 9;

    public static void cacheField() {
        try {
            FieldCache.fields[0] = FieldCacheInit.class.getDeclaredField("getAnalyses");
        }
        catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
