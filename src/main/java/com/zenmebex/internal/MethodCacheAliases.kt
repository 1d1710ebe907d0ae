/* Other names under which the files reach the MethodCache stand-in: the same lookups (null) and loads (throw). */
package com.zenmebex.internal

typealias ReflectiveMethods = MethodCache

typealias ReflectiveMethodCache = MethodCache

typealias MethodResolver = MethodCache
