package com.zenmebex.internal

/**
 * The "phone_info" part of an [AnalysisPayload]. No code of the SDK fills it in, so it holds no
 * field: gson writes it as an empty object, or leaves it out when the payload's value is null.
 */
class PhoneInfo
