/*
 * Declares two POST calls that send a JSON body with caller-supplied headers and return the raw
 * JSON reply. Paths are resolved against the base URL of the Retrofit instance that creates this
 * service.
 */
package com.branonex.clubhouse.retrofit;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface ApiService {

	@POST("fcm/send")
	Call<JsonElement> sendNotification(
			@HeaderMap Map<String, String> headers,
			@Body JsonObject jsonObject);

	@POST("rtctoken")
	Call<JsonElement> agoraToken(
			@HeaderMap Map<String, String> headers,
			@Body JsonObject jsonObject);
}
