package com.zenmebex.liveness.sdk.core

// The interface StatusListener that wrapSuspension reports to is the SDK's ResultListener
// (StatusListeners.statusListener makes one from two lambdas).
typealias StatusListener = ResultListener
