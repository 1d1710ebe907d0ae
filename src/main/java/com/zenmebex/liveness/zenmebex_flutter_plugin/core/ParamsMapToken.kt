package com.zenmebex.liveness.zenmebex_flutter_plugin.core

import com.google.gson.reflect.TypeToken as a_2

class ParamsMapToken : a_2<Map<String, Any?>>()
