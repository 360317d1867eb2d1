/*
 * Holds one channel row: id, name, owning organization, last message, date, message count and
 * image, plus optional follow data. The shorter constructor leaves isFollow and followerCount
 * null, so callers using it must not rely on those getters. Counts and the follow flag are kept as
 * strings exactly as passed in, with no parsing or validation.
 */
package com.raldevia.pavika.model;

public class ChannelModel {
    int channelId;
    String channelName;
    int organizationId;
    String channelLastMessage;
    String channelDate;
    /**
     * Held as text, so any arithmetic on it needs a parse by the caller.
     */
    String channelMessageCount;

    String channelImage;
    /**
     * A string, not a boolean; its meaning depends on the value the caller passes in.
     */
    String isFollow;
    String followerCount;

    /**
     * Used where follow data is not needed; getIsFollow and getFollowerCount then return null.
     */
    public ChannelModel(int channelId, String channelName, int organizationId, String channelLastMessage, String channelDate, String channelMessageCount, String channelImage) {
        this.channelId = channelId;
        this.channelName = channelName;
        this.organizationId = organizationId;
        this.channelLastMessage = channelLastMessage;
        this.channelDate = channelDate;
        this.channelMessageCount = channelMessageCount;
        this.channelImage = channelImage;
    }

    /**
     * Full form that also carries the follow state and follower count.
     */
    public ChannelModel(int channelId, String channelName, int organizationId, String channelLastMessage, String channelDate, String channelMessageCount, String channelImage, String isFollow, String followerCount) {
        this.channelId = channelId;
        this.channelName = channelName;
        this.organizationId = organizationId;
        this.channelLastMessage = channelLastMessage;
        this.channelDate = channelDate;
        this.channelMessageCount = channelMessageCount;
        this.channelImage = channelImage;
        this.isFollow = isFollow;
        this.followerCount = followerCount;
    }

    public int getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public int getOrganizationId() {
        return organizationId;
    }

    public String getChannelLastMessage() {
        return channelLastMessage;
    }

    public String getChannelDate() {
        return channelDate;
    }

    public String getChannelMessageCount() {
        return channelMessageCount;
    }

    public String getChannelImage() {
        return channelImage;
    }
    public String getIsFollow() {
        return isFollow;
    }

    public String getFollowerCount() {
        return followerCount;
    }

}
