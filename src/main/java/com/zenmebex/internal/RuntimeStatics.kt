package com.zenmebex.internal

/**
 * Stand-in: the holder that the config's hook looks members up on by hidden names. It holds
 * none, so such a lookup fails as the hidden names stay undecoded.
 */
class RuntimeStatics
