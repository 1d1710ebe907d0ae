/*
 * Retrofit suspend endpoints for activation, both sending JSON with caching disabled: one posts a
 * request and returns the wrapped ActivationResponse, the other posts meter attributes to the
 * activation named by its id path segment.
 */
package com.zenmebex.internal;

import kotlin.coroutines.Continuation;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

import kotlin.Unit;

import retrofit2.Response;

public interface ActivationApi {
    @Headers(value={"Content-Type: application/json", "Cache-Control: no-cache"})
    @POST(value="/v3/activations")
    Object createActivation(@Body OzAbstractMedia request, Continuation<? super Response<ActivationResponse>> continuation);

    @Headers(value={"Content-Type: application/json", "Cache-Control: no-cache"})
    @POST(value="/v3/activations/meter-attributes/{id}")
    Object updateMeterAttributes(@Path(value="id") String activationId, @Body MeterAttributes attrs, Continuation<? super Unit> continuation);
}
