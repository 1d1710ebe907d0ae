package com.zenmebex.internal

// The name some files give the filler counter of their dispatch calls: the same counter as [DispatchKeys].
typealias DispatchKey = DispatchKeys
