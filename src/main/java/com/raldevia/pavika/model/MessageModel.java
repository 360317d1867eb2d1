/*
 * Holds one message: id, text, optional image reference and time, plus organization id and sender
 * in the longer form. The short constructor leaves organizationId and sender null. Only the text
 * can be changed after construction, through setMessage.
 */
package com.raldevia.pavika.model;

public class MessageModel {
    int id;
    String message;
    String messageImage;
    String messageTime;
    String organizationId;
    String sender;

    /**
     * Short form. getOrganizationId and getSender return null.
     */
    public MessageModel(int id, String message, String messageImage, String messageTime) {
        this.id = id;
        this.message = message;
        this.messageImage = messageImage;
        this.messageTime = messageTime;
    }

    /**
     * The organization id comes second, before the message text, unlike the short constructor's
     * argument order.
     */
    public MessageModel(int id, String organizationId, String message, String messageImage, String messageTime, String sender) {
        this.id = id;
        this.organizationId = organizationId;
        this.message = message;
        this.messageImage = messageImage;
        this.messageTime = messageTime;
        this.sender = sender;
    }

    public int getId() {
        return id;
    }

    public String getOrganizationId() {
        return organizationId;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The only setter, so the text is the one field that can change after construction.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessageImage() {
        return messageImage;
    }

    public String getMessageTime() {
        return messageTime;
    }

    public String getSender() {
        return sender;
    }
}
