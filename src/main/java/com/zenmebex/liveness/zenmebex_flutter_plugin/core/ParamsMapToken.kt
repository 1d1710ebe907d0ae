package com.zenmebex.liveness.zenmebex_flutter_plugin.core

import b5.a_2

class ParamsMapToken : a_2<Map<String, Any?>>()
