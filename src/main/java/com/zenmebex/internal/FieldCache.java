package com.zenmebex.internal;

import java.lang.reflect.Field;

/** The fields that FieldCacheInit looks up once by reflection, by slot. */
public final class FieldCache {
    public static final Field[] fields = new Field[1];
}
