package com.lormeza.ehelper.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A teacher's comment on a submitted task (GET TestTaskUserMessage, data.messages[]).
 */
public class TestTaskUserMessage {
    private String content;
    private String userName;
    private String createdAt;

    public String getContent() {
        return content;
    }

    public String getUserName() {
        return userName;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    /**
     * content is required; user_name (the teacher) and created_at are read when present.
     */
    public static TestTaskUserMessage generateTestTaskUserMessageFromJsonObj(JSONObject obj) throws JSONException {
        TestTaskUserMessage message = new TestTaskUserMessage();
        // A missing content key throws, and no message is built.
        message.content = obj.getString("content");
        if (obj.has("user_name")) {
            message.userName = obj.getString("user_name");
        }
        // Absent keys leave userName and createdAt null.
        if (obj.has("created_at")) {
            message.createdAt = obj.getString("created_at");
        }
        return message;
    }
}
