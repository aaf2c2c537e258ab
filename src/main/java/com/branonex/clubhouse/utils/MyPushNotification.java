/*
 * Sends one push request for each created room. sendRoomCreated gathers the tokens of every cached
 * user other than the signed-in one. It packs a data message whose payload is the room as JSON and
 * posts it, with the key header, through a Retrofit ApiService built in the constructor. The call
 * is queued, and its outcome only reaches the log.
 */
package com.branonex.clubhouse.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.branonex.clubhouse.R;
import com.branonex.clubhouse.bean.RoomBean;
import com.branonex.clubhouse.bean.UserBean;
import com.branonex.clubhouse.retrofit.ApiService;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Sends push messages to the other users through the push endpoint (legacy FCM send form) named
 * by the push_base_url and push_server_key settings.
 */
public class MyPushNotification {
    private static final String TAG = "MyPushNotification";
    private final Context context;
    /**
     * Built once for each instance with Gson conversion, so the JsonObject body and the
     * JsonElement reply both go through Gson.
     */
    private final ApiService apiService;

    public MyPushNotification(Context context) {
        this.context = context;
        apiService = new Retrofit.Builder()
                .baseUrl(context.getString(R.string.push_base_url))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService.class);
    }

    /**
     * Tells every other user with a push token that the signed-in user started the room.
     */
    public void sendRoomCreated(RoomBean roomBean) {
        // The sender comes from the application's user info, so the message names the signed-in
        // user, not the room's createdBy.
        UserBean userBean = ((MyApplication) context.getApplicationContext()).getUserInfo();
        JsonArray tokens = new JsonArray();
        // Recipients are the users in AppConstants.arrAllUsers at call time, minus the sender and
        // anyone without a token.
        for (UserBean user : AppConstants.arrAllUsers) {
            if (!userBean.getId().equals(user.getId()) && !TextUtils.isEmpty(user.getToken())) {
                tokens.add(user.getToken());
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("title", context.getString(R.string.push_room_created_title));
        data.addProperty("body", context.getString(R.string.push_room_created_body, userBean.getFirstName(), roomBean.getRoomName()));
        data.addProperty("type", AppConstants.Notifications.ROOM_CREATED);
        // The room goes as a JSON string inside data, so receivers must parse it again.
        data.addProperty("payload", new Gson().toJson(roomBean));
        JsonObject jsonObject = new JsonObject();
        // The request is sent even when tokens is empty.
        jsonObject.add("registration_ids", tokens);
        jsonObject.add("data", data);

        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "key=" + context.getString(R.string.push_server_key));
        headers.put("Content-Type", "application/json");
        // Retrofit runs the call in the background and, on Android, delivers these callbacks on
        // the main thread.
        apiService.sendNotification(headers, jsonObject).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                // An error status still counts as a reply; only its code is logged.
                if (!response.isSuccessful()) {
                    Log.e(TAG, "sendRoomCreated: HTTP " + response.code());
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                Log.e(TAG, "sendRoomCreated", t);
            }
        });
    }
}
