// Stand-in for Xiaomi MiPush (MiPushMessage): a pass-through message, read from the broadcast
// Intent extras "title", "description" and "content".
package com.xiaomi.mipush.sdk;

public class MiPushMessage {

    private String title;
    private String description;
    private String content;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "MiPushMessage{title=" + title + ", description=" + description + ", content=" + content + "}";
    }
}
