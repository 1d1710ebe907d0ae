/*
 * Captures the Map<String, Any?> type so Gson can deserialize parameter maps with their generic
 * type.
 */
package com.zenmebex.liveness.zenmebex_flutter_plugin.core

import com.google.gson.reflect.TypeToken

class ParamsMapToken : TypeToken<Map<String, Any?>>()
