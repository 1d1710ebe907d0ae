package com.zenmebex.liveness.sdk.core;

public interface ResultListener {
    void onSuccess(Object result);

    void onError(m5.f_2 error);
}
