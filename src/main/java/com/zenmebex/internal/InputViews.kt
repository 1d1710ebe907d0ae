package com.zenmebex.internal

import android.view.View

// The views of a text input that TextVisibilityWatcher reaches: the action shown only beside a non-empty text.
class InputViews(val actionView: View)
