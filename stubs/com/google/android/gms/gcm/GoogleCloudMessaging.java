// Stand-in for Google Cloud Messaging (play-services-gcm is not served): tells the type of a GCM
// broadcast.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    private static final String MESSAGE_TYPE_MESSAGE = "gcm";
    private static final String C2DM_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private static GoogleCloudMessaging _instance;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (_instance == null)
            _instance = new GoogleCloudMessaging();
        return _instance;
    }

    /** The message_type extra; a received message without one is a plain message. */
    public String getMessageType(Intent intent) {
        String messageType = intent.getStringExtra("message_type");
        if (messageType == null && C2DM_RECEIVE.equals(intent.getAction()))
            return MESSAGE_TYPE_MESSAGE;
        return messageType;
    }
}
