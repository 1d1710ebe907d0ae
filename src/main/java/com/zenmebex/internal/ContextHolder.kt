package com.zenmebex.internal

import android.content.Context

/** Holds the application context that the analysis service is given. */
class ContextHolder(@JvmField val value: Context)
