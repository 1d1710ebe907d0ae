package com.zenmebex.internal

import analysis.request.UploadStatus
import android.content.Context

// The status of a capture session's analysis as its screen shows it, in the screen's context.
internal class StatusPresenter(val status: UploadStatus?, val context: Context)
