package app.channels;

/**
 * One stored channel, in the column order of the channels table. The list screens read the
 * country as primaryInfo and the city as secondaryInfo, and the five links as topLink to lastLink.
 */
public final class Channel {
    public final long id;
    public final String name;
    public final String title;
    public final String secondaryInfo;
    public final String primaryInfo;
    public final String logoUrl;
    public final String topLink;
    public final String sideLink;
    public final String bottomLink;
    public final String extraLink;
    public final String lastLink;
    public final long eventId;
    public final String subtitle;
    public final int ls;
    public final int eu;
    public final int cu;
    public int notificationStatus;

    public Channel(long id, String name, String title, String city, String country, String iconImage, String instagram, String twitter, String website, String youtubeAccount, String youtubeUrl, long eventId, String eventTitle, int liveStatus, int evLastUpdate, int chLastUpdate, int notify) {
        this.id = id;
        this.name = name;
        this.title = title;
        this.secondaryInfo = city;
        this.primaryInfo = country;
        this.logoUrl = iconImage;
        this.topLink = instagram;
        this.sideLink = twitter;
        this.bottomLink = website;
        this.extraLink = youtubeAccount;
        this.lastLink = youtubeUrl;
        this.eventId = eventId;
        this.subtitle = eventTitle;
        this.ls = liveStatus;
        this.eu = evLastUpdate;
        this.cu = chLastUpdate;
        this.notificationStatus = notify;
    }
}
