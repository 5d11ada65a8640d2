/*
 * Keeps one channel row as public fields, all final except notificationStatus, which
 * ChannelCheckedListener rewrites in place when a notify box changes.
 */
package app.channels;

/** One stored channel, in the column order of the channels table. */
public final class Channel {
    public final long id;
    public final String name;
    public final String title;
    public final String city;
    public final String country;
    public final String logoUrl;
    public final String instagramAccount;
    public final String twitterAccount;
    public final String websiteUrl;
    public final String youtubeAccount;
    public final String youtubeUrl;
    public final long eventId;
    public final String subtitle;
    public final int liveStatus;
    public final int eventLastUpdate;
    public final int channelLastUpdate;
    /**
     * Left mutable so the item follows its checkbox without being rebuilt; 1 means notify on and 0
     * means off, as DataLayerTest reads back after setNotify.
     */
    public int notificationStatus;

    /**
     * All parameters are positional and most are String, so callers must keep this exact order;
     * iconImage, instagram, twitter, website and eventTitle are stored as logoUrl,
     * instagramAccount, twitterAccount, websiteUrl and subtitle.
     */
    public Channel(long id, String name, String title, String city, String country, String iconImage, String instagram, String twitter, String website, String youtubeAccount, String youtubeUrl, long eventId, String eventTitle, int liveStatus, int evLastUpdate, int chLastUpdate, int notify) {
        this.id = id;
        this.name = name;
        this.title = title;
        this.city = city;
        this.country = country;
        this.logoUrl = iconImage;
        this.instagramAccount = instagram;
        this.twitterAccount = twitter;
        this.websiteUrl = website;
        this.youtubeAccount = youtubeAccount;
        this.youtubeUrl = youtubeUrl;
        this.eventId = eventId;
        this.subtitle = eventTitle;
        this.liveStatus = liveStatus;
        this.eventLastUpdate = evLastUpdate;
        this.channelLastUpdate = chLastUpdate;
        this.notificationStatus = notify;
    }
}
