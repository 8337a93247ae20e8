package com.obvelin.tv.models.notification;

import com.obvelin.tv.helpers.CacheHelper;
import com.obvelin.tv.services.notification.FirebaseMessagingService;

/**
 * A push topic from the config or the "topics" endpoint. The registration flag is the one
 * FirebaseMessagingService.Register and Unregister keep under "topic_" + topic.
 */
public class NotificationTopicItem {
    public String topic;

    public boolean isRegistered() {
        return CacheHelper.getBoolean("topic_" + topic, false);
    }

    public void Register() {
        FirebaseMessagingService.Register(topic);
    }

    public void Unregister() {
        FirebaseMessagingService.Unregister(topic);
    }
}
