package com.zenmebex.internal;

import kotlin.coroutines.Continuation;

import n8.k_2;
import n8.o_2;
import n8.s_2;

import kotlin.Unit;

import retrofit2.Response;

public interface ActivationApi {
    @k_2(value={"Content-Type: application/json", "Cache-Control: no-cache"})
    @o_2(value="/v3/activations")
    Object createActivation(@n8.a_2 OzAbstractMedia request, Continuation<? super Response<ActivationResponse>> continuation);

    @k_2(value={"Content-Type: application/json", "Cache-Control: no-cache"})
    @o_2(value="/v3/activations/meter-attributes/{id}")
    Object updateMeterAttributes(@s_2(value="id") String activationId, @n8.a_2 MeterAttributes attrs, Continuation<? super Unit> continuation);
}
