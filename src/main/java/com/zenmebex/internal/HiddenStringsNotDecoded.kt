/* Thrown by the stand-ins MethodCache, ReflectionCache and MethodRegistry wherever the code would load a decoding method. */
package com.zenmebex.internal

class HiddenStringsNotDecoded :
    UnsupportedOperationException("hidden strings are not decoded in this build")
