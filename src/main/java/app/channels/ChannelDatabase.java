/*
 * Stores channel records, per-channel notification flags, sent-notification markers and typed app
 * settings in one local SQLite database. SQLiteOpenHelper calls onCreate on first open and
 * onUpgrade when the requested version is higher; both paths end with the same five tables and the
 * same four default settings rows. Channel readers turn each cursor row into a Channel, using ""
 * for missing text and 0 for missing numbers. Settings are stored as text plus a type tag:
 * saveSettings and onCreate write them, and getSettings parses them back by that tag. Notification
 * rows are keyed by channel and event so a caller can check hasNotification before
 * insertNotification.
 */
package app.channels;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import kotlin.text.StringsKt;

/**
 * Keeps no state of its own; each method asks the helper for a readable or writable database on
 * every call.
 */
public final class ChannelDatabase extends SQLiteOpenHelper {
    /**
     * Opens "channels.db" at schema version 1 with the default cursor factory, so the helper runs
     * onCreate only when that file has no tables yet.
     */
    public ChannelDatabase (Context context){
        super(context, "channels.db", null, 1);
    }

    /**
     * Lets the caller choose the file name and version; passing a version above the one already
     * stored makes the helper run onUpgrade, which wipes every table.
     */
    public ChannelDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Returns null only when the column is absent from the cursor (index -1). A stored SQL NULL is
     * still read through getInt, so callers cannot tell it apart from a number here.
     */
    public static Integer getNullableInt(Cursor cursor, int columnIndex) {
        return columnIndex != -1 ? Integer.valueOf(cursor.getInt(columnIndex)) : null;
    }

    /**
     * Same rule as getNullableInt but reads a 64-bit value; used for the id and event_id columns,
     * which are written as longs.
     */
    public static Long getNullableLong(Cursor cursor, int columnIndex) {
        return columnIndex != -1 ? Long.valueOf(cursor.getLong(columnIndex)) : null;
    }

    /**
     * Builds the whole schema and seeds the default settings; runs once, when the database file is
     * first created or after onUpgrade has dropped everything.
     */
    @Override
    public final void onCreate(SQLiteDatabase db) {
        // id is the row key that every channel reader and writer matches on; name is UNIQUE, so a
        // second row with the same non-null name is rejected; notify defaults to 1, which
        // isNotifyEnabled treats as on.
        db.execSQL("CREATE TABLE channels (id INTEGER PRIMARY KEY, name TEXT UNIQUE, title TEXT, city TEXT, country TEXT, icon_image TEXT, instagram_account TEXT, twitter_account TEXT, website_url TEXT, youtube_account TEXT, youtube_url TEXT, event_id INTEGER, event_title TEXT, live_status INTEGER, ev_last_update INTEGER, ch_last_update INTEGER, notify INTEGER NOT NULL DEFAULT 1)");
        // The composite UNIQUE(channel_id, event_id) allows at most one notification row per
        // channel and event, and insert_token is unique too, so getNotificationIdByToken finds at
        // most one row.
        db.execSQL("CREATE TABLE notifications (id INTEGER PRIMARY KEY AUTOINCREMENT, channel_id INTEGER, event_id INTEGER, insert_token TEXT UNIQUE, UNIQUE(channel_id, event_id))");
        db.execSQL("CREATE TABLE channel_settings (channel_id INTEGER PRIMARY KEY, notify INTEGER)");
        // config_name is the primary key, so the CONFLICT_REPLACE inserts below and in
        // saveSettings overwrite a setting by name instead of adding a second row.
        db.execSQL("CREATE TABLE settings (config_name TEXT PRIMARY KEY, config_value_type TEXT, config_value TEXT)");

        //Default values
        ArrayList<ConfigEntry> configList = new ArrayList<>();
        // Each entry carries a type tag that getSettings later switches on: "Boolean" true is
        // stored as "true", "Long" 0L as "0", and the "String" value is stored as written.
        configList.add(new ConfigEntry("enable_notifications", "Boolean", true));
        configList.add(new ConfigEntry("enable_channels_notifications", "Boolean", true));
        configList.add(new ConfigEntry("last_work_time", "Long", 0L));
        configList.add(new ConfigEntry("background_task_setting", "String", "Wifi and Data"));

        // All default rows go in one transaction, so either all four settings are seeded or none
        // are.
        db.beginTransaction();
        try {
            for (ConfigEntry config : configList) {
                Object value = config.configValue;

                String stringValue;
                // Boolean, Integer and Long use toString, e.g. Boolean.TRUE becomes "true" and 0L
                // becomes "0", which is the exact text getSettings parses back.
                if (value instanceof Boolean) {
                    stringValue = value.toString();
                } else if (value instanceof Integer) {
                    stringValue = value.toString();
                } else if (value instanceof Long) {
                    stringValue = value.toString();
                } else if (value instanceof String) {
                    stringValue = (String) value;
                } else {
                    // A null value is stored as the empty string; getSettings then yields false
                    // for "Boolean", 0 for "Int" and 0L for "Long".
                    stringValue = value == null ? "" : value.toString();
                }

                ContentValues values = new ContentValues();
                values.put("config_name", config.configName);
                values.put("config_value_type", config.configValueType);
                values.put("config_value", stringValue);

                // Replace-on-conflict means a repeated config_name keeps only the last value
                // written.
                db.insertWithOnConflict("settings", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // A failure is only printed; because setTransactionSuccessful was not reached,
            // endTransaction rolls back every default row, and onCreate still goes on to create
            // the countries table.
            e.printStackTrace();
        } finally {
            // Runs on both paths and commits only if setTransactionSuccessful was called first.
            db.endTransaction();
        }

        //Country Codes
        db.execSQL("CREATE TABLE countries (country_code TEXT PRIMARY KEY NOT NULL DEFAULT '', country_name TEXT)");

    }

    /**
     * Drops all five tables and rebuilds them through onCreate, so every channel, notification
     * flag and saved setting is lost and the settings return to the four defaults.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop existing tables if they exist
        db.execSQL("DROP TABLE IF EXISTS channels");
        // Each DROP uses IF EXISTS, so an upgrade from a database that lacks some table does not
        // fail.
        db.execSQL("DROP TABLE IF EXISTS notifications");
        db.execSQL("DROP TABLE IF EXISTS channel_settings");
        db.execSQL("DROP TABLE IF EXISTS settings");
        db.execSQL("DROP TABLE IF EXISTS countries");

        // Recreate the tables
        onCreate(db);
    }

    /**
     * Writes a new channel row with the caller's id. notify is not set here, so the column default
     * of 1 applies and isNotifyEnabled returns true for the new channel.
     */
    public final void insertChannel(long id, String name, String title, String city, String country, String iconImage, String instagram, String twitter, String website, String youtubeAccount, String youtubeUrl, long eventId, String eventTitle, int liveStatus, int evLastUpdate, int chLastUpdate) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", Long.valueOf(id));
        values.put("name", name);
        values.put("title", title);
        values.put("city", city);
        values.put("country", country);
        values.put("icon_image", iconImage);
        values.put("instagram_account", instagram);
        values.put("twitter_account", twitter);
        values.put("website_url", website);
        values.put("youtube_account", youtubeAccount);
        values.put("youtube_url", youtubeUrl);
        values.put("event_id", Long.valueOf(eventId));
        values.put("event_title", eventTitle);
        values.put("live_status", Integer.valueOf(liveStatus));
        values.put("ev_last_update", Integer.valueOf(evLastUpdate));
        values.put("ch_last_update", Integer.valueOf(chLastUpdate));
        // SQLiteDatabase.insert reports a failure by returning -1 rather than throwing; the result
        // is not checked, so inserting an id or name that already exists leaves the table
        // unchanged without notice.
        db.insert("channels", null, values);
    }

    /**
     * Overwrites every channel column except id and notify, so a user's notify choice made through
     * setNotify survives a refresh of channel data.
     */
    public final void updateChannel(long id, String name, String title, String city, String country, String iconImage, String instagram, String twitter, String website, String youtubeAccount, String youtubeUrl, long eventId, String eventTitle, int liveStatus, int evLastUpdate, int chLastUpdate) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("title", title);
        values.put("city", city);
        values.put("country", country);
        values.put("icon_image", iconImage);
        values.put("instagram_account", instagram);
        values.put("twitter_account", twitter);
        values.put("website_url", website);
        values.put("youtube_account", youtubeAccount);
        values.put("youtube_url", youtubeUrl);
        values.put("event_id", Long.valueOf(eventId));
        values.put("event_title", eventTitle);
        values.put("live_status", Integer.valueOf(liveStatus));
        values.put("ev_last_update", Integer.valueOf(evLastUpdate));
        values.put("ch_last_update", Integer.valueOf(chLastUpdate));
        // Matches on id only; if no row has that id, zero rows change and the call returns without
        // inserting.
        db.update("channels", values, "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Reads every channel row into a Channel list. Each column index is looked up by name for each
     * row, a missing text value becomes "" and a missing numeric value becomes 0.
     */
    public final ArrayList<Channel> getAllChannels() {
        ArrayList channelList = new ArrayList();
        SQLiteDatabase db = this.getReadableDatabase();
        // No ORDER BY is given, so the list order is whatever SQLite returns and callers should
        // not rely on it.
        Cursor cursor = db.rawQuery("SELECT * FROM channels", null);
        try {
            // moveToFirst returns false on an empty table, so an empty list is returned without
            // entering the loop.
            if (cursor.moveToFirst()) {
                do {
                    int idColumnIndex = cursor.getColumnIndex("id");
                    Long id = getNullableLong(cursor, idColumnIndex);
                    long idValue = id != null ? id.longValue() : 0L;

                    int nameColumnIndex = cursor.getColumnIndex("name");
                    // A column that is absent from the cursor and a stored NULL both end up as "",
                    // so a Channel never receives a null string.
                    String name = nameColumnIndex != -1 ? cursor.getString(nameColumnIndex) : null;
                    if (name == null) {
                        name = "";
                    }

                    int titleColumnIndex = cursor.getColumnIndex("title");
                    String title = titleColumnIndex != -1 ? cursor.getString(titleColumnIndex) : null;
                    if (title == null) {
                        title = "";
                    }

                    int cityColumnIndex = cursor.getColumnIndex("city");
                    String city = cityColumnIndex != -1 ? cursor.getString(cityColumnIndex) : null;
                    if (city == null) {
                        city = "";
                    }

                    int countryColumnIndex = cursor.getColumnIndex("country");
                    String country = countryColumnIndex != -1 ? cursor.getString(countryColumnIndex) : null;
                    if (country == null) {
                        country = "";
                    }

                    int iconImageColumnIndex = cursor.getColumnIndex("icon_image");
                    String iconImage = iconImageColumnIndex != -1 ? cursor.getString(iconImageColumnIndex) : null;
                    if (iconImage == null) {
                        iconImage = "";
                    }

                    int instagramColumnIndex = cursor.getColumnIndex("instagram_account");
                    String instagram = instagramColumnIndex != -1 ? cursor.getString(instagramColumnIndex) : null;
                    if (instagram == null) {
                        instagram = "";
                    }

                    int twitterAccountColumnIndex = cursor.getColumnIndex("twitter_account");
                    String twitterAccount = twitterAccountColumnIndex != -1 ? cursor.getString(twitterAccountColumnIndex) : null;
                    if (twitterAccount == null) {
                        twitterAccount = "";
                    }

                    int websiteUrlColumnIndex = cursor.getColumnIndex("website_url");
                    String websiteUrl = websiteUrlColumnIndex != -1 ? cursor.getString(websiteUrlColumnIndex) : null;
                    if (websiteUrl == null) {
                        websiteUrl = "";
                    }

                    int youtubeAccountColumnIndex = cursor.getColumnIndex("youtube_account");
                    String youtubeAccount = youtubeAccountColumnIndex != -1 ? cursor.getString(youtubeAccountColumnIndex) : null;
                    if (youtubeAccount == null) {
                        youtubeAccount = "";
                    }

                    int youtubeUrlColumnIndex = cursor.getColumnIndex("youtube_url");
                    String youtubeUrl = youtubeUrlColumnIndex != -1 ? cursor.getString(youtubeUrlColumnIndex) : null;
                    if (youtubeUrl == null) {
                        youtubeUrl = "";
                    }

                    int eventIdColumnIndex = cursor.getColumnIndex("event_id");
                    Long eventId = getNullableLong(cursor,eventIdColumnIndex);
                    // A missing event_id becomes 0L; with the columns written by insertChannel and
                    // updateChannel this only happens for rows created by setNotify, whose other
                    // columns are NULL.
                    long eventIdValue = eventId != null ? eventId.longValue() : 0L;

                    int eventTitleColumnIndex = cursor.getColumnIndex("event_title");
                    String eventTitle = eventTitleColumnIndex != -1 ? cursor.getString(eventTitleColumnIndex) : null;
                    if (eventTitle == null) {
                        eventTitle = "";
                    }

                    int liveStatusColumnIndex = cursor.getColumnIndex("live_status");
                    Integer liveStatus = getNullableInt(cursor,liveStatusColumnIndex);
                    int liveStatusValue = liveStatus != null ? liveStatus.intValue() : 0;

                    int eventLastUpdateColumnIndex = cursor.getColumnIndex("ev_last_update");
                    Integer eventLastUpdate = getNullableInt(cursor,eventLastUpdateColumnIndex);
                    int eventLastUpdateValue = eventLastUpdate != null ? eventLastUpdate.intValue() : 0;

                    int chLastUpdateColumnIndex = cursor.getColumnIndex("ch_last_update");
                    Integer channelLastUpdate = getNullableInt(cursor, chLastUpdateColumnIndex);
                    int channelLastUpdateValue = channelLastUpdate != null ? channelLastUpdate.intValue() : 0;

                    int notifyColumnId = cursor.getColumnIndex("notify");
                    Integer notifyFlag = getNullableInt(cursor, notifyColumnId);
                    // A missing notify column reads as 0, meaning off; rows written by
                    // insertChannel always hold the default 1 unless setNotify changed it.
                    int notifyFlagValue = notifyFlag != null ? notifyFlag.intValue() : 0;

                    // Arguments follow the table's column order, with the three counters and
                    // notify last; the Channel constructor must keep that order.
                    Channel channel = new Channel(idValue, name, title, city, country, iconImage, instagram, twitterAccount, websiteUrl, youtubeAccount, youtubeUrl, eventIdValue, eventTitle, liveStatusValue, eventLastUpdateValue, channelLastUpdateValue, notifyFlagValue);
                    channelList.add(channel);
                } while (cursor.moveToNext());
            }
        } finally {
            // Closing in finally releases the cursor even if a read throws partway through the
            // rows.
            cursor.close();
        }
        return channelList;
    }

    /**
     * Same row mapping as getAllChannels, limited to channels whose live_status is non-zero.
     */
    public final ArrayList getLiveChannels() {
        ArrayList channelList = new ArrayList();
        SQLiteDatabase db = this.getReadableDatabase();

        // In SQL, NULL != 0 is not true, so rows whose live_status is NULL are left out along with
        // rows holding 0; e.g. a row created only by setNotify never appears here.
        Cursor cursor = db.rawQuery("SELECT * FROM channels WHERE live_status != 0", null);

        try {
            if (cursor.moveToFirst()) {
                do {
                    int idColumnIndex = cursor.getColumnIndex("id");
                    Long id = getNullableLong(cursor, idColumnIndex);
                    long idValue = id != null ? id.longValue() : 0L;

                    int nameColumnIndex = cursor.getColumnIndex("name");
                    String name = nameColumnIndex != -1 ? cursor.getString(nameColumnIndex) : null;
                    if (name == null) {
                        name = "";
                    }

                    int titleColumnIndex = cursor.getColumnIndex("title");
                    String title = titleColumnIndex != -1 ? cursor.getString(titleColumnIndex) : null;
                    if (title == null) {
                        title = "";
                    }

                    int cityColumnIndex = cursor.getColumnIndex("city");
                    String city = cityColumnIndex != -1 ? cursor.getString(cityColumnIndex) : null;
                    if (city == null) {
                        city = "";
                    }

                    int countryColumnIndex = cursor.getColumnIndex("country");
                    String country = countryColumnIndex != -1 ? cursor.getString(countryColumnIndex) : null;
                    if (country == null) {
                        country = "";
                    }

                    int iconImageColumnIndex = cursor.getColumnIndex("icon_image");
                    String iconImage = iconImageColumnIndex != -1 ? cursor.getString(iconImageColumnIndex) : null;
                    if (iconImage == null) {
                        iconImage = "";
                    }

                    int instagramColumnIndex = cursor.getColumnIndex("instagram_account");
                    String instagram = instagramColumnIndex != -1 ? cursor.getString(instagramColumnIndex) : null;
                    if (instagram == null) {
                        instagram = "";
                    }

                    int twitterAccountColumnIndex = cursor.getColumnIndex("twitter_account");
                    String twitterAccount = twitterAccountColumnIndex != -1 ? cursor.getString(twitterAccountColumnIndex) : null;
                    if (twitterAccount == null) {
                        twitterAccount = "";
                    }

                    int websiteUrlColumnIndex = cursor.getColumnIndex("website_url");
                    String websiteUrl = websiteUrlColumnIndex != -1 ? cursor.getString(websiteUrlColumnIndex) : null;
                    if (websiteUrl == null) {
                        websiteUrl = "";
                    }

                    int youtubeAccountColumnIndex = cursor.getColumnIndex("youtube_account");
                    String youtubeAccount = youtubeAccountColumnIndex != -1 ? cursor.getString(youtubeAccountColumnIndex) : null;
                    if (youtubeAccount == null) {
                        youtubeAccount = "";
                    }

                    int youtubeUrlColumnIndex = cursor.getColumnIndex("youtube_url");
                    String youtubeUrl = youtubeUrlColumnIndex != -1 ? cursor.getString(youtubeUrlColumnIndex) : null;
                    if (youtubeUrl == null) {
                        youtubeUrl = "";
                    }

                    int eventIdColumnIndex = cursor.getColumnIndex("event_id");
                    Long eventId = getNullableLong(cursor, eventIdColumnIndex);
                    long eventIdValue = eventId != null ? eventId.longValue() : 0L;

                    int eventTitleColumnIndex = cursor.getColumnIndex("event_title");
                    String eventTitle = eventTitleColumnIndex != -1 ? cursor.getString(eventTitleColumnIndex) : null;
                    if (eventTitle == null) {
                        eventTitle = "";
                    }

                    int liveStatusColumnIndex = cursor.getColumnIndex("live_status");
                    Integer liveStatus = getNullableInt(cursor, liveStatusColumnIndex);
                    int liveStatusValue = liveStatus != null ? liveStatus.intValue() : 0;

                    int eventLastUpdateColumnIndex = cursor.getColumnIndex("ev_last_update");
                    Integer eventLastUpdate = getNullableInt(cursor, eventLastUpdateColumnIndex);
                    int eventLastUpdateValue = eventLastUpdate != null ? eventLastUpdate.intValue() : 0;

                    int chLastUpdateColumnIndex = cursor.getColumnIndex("ch_last_update");
                    Integer channelLastUpdate = getNullableInt(cursor, chLastUpdateColumnIndex);
                    int channelLastUpdateValue = channelLastUpdate != null ? channelLastUpdate.intValue() : 0;

                    int notifyColumnId = cursor.getColumnIndex("notify");
                    Integer notifyFlag = getNullableInt(cursor, notifyColumnId);
                    int notifyFlagValue = notifyFlag != null ? notifyFlag.intValue() : 0;

                    Channel channel = new Channel(idValue, name, title, city, country, iconImage, instagram, twitterAccount, websiteUrl, youtubeAccount, youtubeUrl, eventIdValue, eventTitle, liveStatusValue, eventLastUpdateValue, channelLastUpdateValue, notifyFlagValue);
                    channelList.add(channel);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return channelList;
    }

    /**
     * Returns a list for one id; because id is the primary key the list holds zero or one Channel.
     */
    public final ArrayList<Channel> getChannelsById(long channelId) {
        ArrayList channelList = new ArrayList();
        SQLiteDatabase db = this.getReadableDatabase();

        // The long is appended as its decimal digits, e.g. 42 gives "... WHERE id = 42", so no
        // bind argument is needed for this numeric match.
        Cursor cursor = db.rawQuery("SELECT * FROM channels WHERE id = " + channelId, null);

        try {
            if (cursor.moveToFirst()) {
                do {
                    int idColumnIndex = cursor.getColumnIndex("id");
                    Long id = getNullableLong(cursor, idColumnIndex);
                    long idValue = id != null ? id.longValue() : 0L;

                    int nameColumnIndex = cursor.getColumnIndex("name");
                    String name = nameColumnIndex != -1 ? cursor.getString(nameColumnIndex) : null;
                    if (name == null) {
                        name = "";
                    }

                    int titleColumnIndex = cursor.getColumnIndex("title");
                    String title = titleColumnIndex != -1 ? cursor.getString(titleColumnIndex) : null;
                    if (title == null) {
                        title = "";
                    }

                    int cityColumnIndex = cursor.getColumnIndex("city");
                    String city = cityColumnIndex != -1 ? cursor.getString(cityColumnIndex) : null;
                    if (city == null) {
                        city = "";
                    }

                    int countryColumnIndex = cursor.getColumnIndex("country");
                    String country = countryColumnIndex != -1 ? cursor.getString(countryColumnIndex) : null;
                    if (country == null) {
                        country = "";
                    }

                    int iconImageColumnIndex = cursor.getColumnIndex("icon_image");
                    String iconImage = iconImageColumnIndex != -1 ? cursor.getString(iconImageColumnIndex) : null;
                    if (iconImage == null) {
                        iconImage = "";
                    }

                    int instagramColumnIndex = cursor.getColumnIndex("instagram_account");
                    String instagram = instagramColumnIndex != -1 ? cursor.getString(instagramColumnIndex) : null;
                    if (instagram == null) {
                        instagram = "";
                    }

                    int twitterAccountColumnIndex = cursor.getColumnIndex("twitter_account");
                    String twitterAccount = twitterAccountColumnIndex != -1 ? cursor.getString(twitterAccountColumnIndex) : null;
                    if (twitterAccount == null) {
                        twitterAccount = "";
                    }

                    int websiteUrlColumnIndex = cursor.getColumnIndex("website_url");
                    String websiteUrl = websiteUrlColumnIndex != -1 ? cursor.getString(websiteUrlColumnIndex) : null;
                    if (websiteUrl == null) {
                        websiteUrl = "";
                    }

                    int youtubeAccountColumnIndex = cursor.getColumnIndex("youtube_account");
                    String youtubeAccount = youtubeAccountColumnIndex != -1 ? cursor.getString(youtubeAccountColumnIndex) : null;
                    if (youtubeAccount == null) {
                        youtubeAccount = "";
                    }

                    int youtubeUrlColumnIndex = cursor.getColumnIndex("youtube_url");
                    String youtubeUrl = youtubeUrlColumnIndex != -1 ? cursor.getString(youtubeUrlColumnIndex) : null;
                    if (youtubeUrl == null) {
                        youtubeUrl = "";
                    }

                    int eventIdColumnIndex = cursor.getColumnIndex("event_id");
                    Long eventId = getNullableLong(cursor, eventIdColumnIndex);
                    long eventIdValue = eventId != null ? eventId.longValue() : 0L;

                    int eventTitleColumnIndex = cursor.getColumnIndex("event_title");
                    String eventTitle = eventTitleColumnIndex != -1 ? cursor.getString(eventTitleColumnIndex) : null;
                    if (eventTitle == null) {
                        eventTitle = "";
                    }

                    int liveStatusColumnIndex = cursor.getColumnIndex("live_status");
                    Integer liveStatus = getNullableInt(cursor, liveStatusColumnIndex);
                    int liveStatusValue = liveStatus != null ? liveStatus.intValue() : 0;

                    int eventLastUpdateColumnIndex = cursor.getColumnIndex("ev_last_update");
                    Integer eventLastUpdate = getNullableInt(cursor, eventLastUpdateColumnIndex);
                    int eventLastUpdateValue = eventLastUpdate != null ? eventLastUpdate.intValue() : 0;

                    int chLastUpdateColumnIndex = cursor.getColumnIndex("ch_last_update");
                    Integer channelLastUpdate = getNullableInt(cursor, chLastUpdateColumnIndex);
                    int channelLastUpdateValue = channelLastUpdate != null ? channelLastUpdate.intValue() : 0;

                    int notifyColumnId = cursor.getColumnIndex("notify");
                    Integer notifyFlag = getNullableInt(cursor, notifyColumnId);
                    int notifyFlagValue = notifyFlag != null ? notifyFlag.intValue() : 0;

                    Channel channel = new Channel(idValue, name, title, city, country, iconImage, instagram, twitterAccount, websiteUrl, youtubeAccount, youtubeUrl, eventIdValue, eventTitle, liveStatusValue, eventLastUpdateValue, channelLastUpdateValue, notifyFlagValue);

                    channelList.add(channel);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return channelList;
    }

    /**
     * Turns each settings row back into a ConfigEntry, using config_value_type to choose the Java
     * type of the value.
     */
    public final ArrayList<ConfigEntry> getSettings() {
        ArrayList settingsList = new ArrayList();
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM settings", null);

        try {
            if (cursor.moveToFirst()) {
                do {
                    Object parsedValue = null;

                    int nameColumnIndex = cursor.getColumnIndex("config_name");
                    String name = nameColumnIndex != -1 ? cursor.getString(nameColumnIndex) : null;
                    if (name == null) {
                        name = "";
                    }

                    int configValueTypeColumnIndex = cursor.getColumnIndex("config_value_type");
                    String configType = configValueTypeColumnIndex != -1 ? cursor.getString(configValueTypeColumnIndex) : null;
                    // Mapping a null type to "" keeps the switch below from being given null,
                    // which a switch on String would reject with a NullPointerException.
                    if (configType == null) {
                        configType = "";
                    }

                    int configValueColumnIndex = cursor.getColumnIndex("config_value");
                    String configValueString = configValueColumnIndex != -1 ? cursor.getString(configValueColumnIndex) : null;
                    // A NULL stored value is read as "", and both branches start parsedValue as
                    // that string, so types not handled by the switch keep the raw text.
                    if (configValueString == null) {
                        configValueString = "";
                        parsedValue = configValueString;
                    } else {
                        parsedValue = configValueString;
                    }

                    // Tags are matched exactly and case-sensitively; any other tag, such as "" or
                    // "int", falls through and keeps the value as a String.
                    switch (configType) {
                        case "Int":
                            // Unparsable or out-of-range values fall back to 0
                            int intValue;
                            try {
                                // parseInt accepts an optional sign and decimal digits within int
                                // range, so "42" gives 42 while "4.2", "" or "5000000000" give 0.
                                intValue = Integer.parseInt(configValueString);
                            } catch (NumberFormatException e) {
                                intValue = 0;
                            }
                            parsedValue = intValue;
                            break;
                        case "Long":
                            // toLongOrNull returns null instead of throwing, so "0" gives 0L and
                            // "abc" falls back to 0L; this is how the seeded last_work_time is
                            // read.
                            Long longValue = StringsKt.toLongOrNull(configValueString);
                            parsedValue = longValue != null ? longValue : 0L;
                            break;
                        case "Boolean":
                            // parseBoolean returns true only for "true" in any letter case; "1",
                            // "yes" and "" all give false.
                            parsedValue = Boolean.parseBoolean(configValueString);
                            break;
                        // String entries, such as the seeded background_task_setting, reach the
                        // ConfigEntry as stored.
                        case "String":
                            // Parsed value is already a string. Leave as-is.
                            break;
                    }

                    ConfigEntry config = new ConfigEntry(name, configType, parsedValue);
                    settingsList.add(config);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return settingsList;
    }

    /**
     * Writes every entry in one transaction with replace-on-conflict by config_name, so the list
     * acts as an upsert. The type tag is taken from the entry as given, not from the runtime class
     * of the value.
     */
    public final void saveSettings(List<ConfigEntry> preferences) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            for (ConfigEntry pref : preferences) {
                Object value = pref.configValue;

                String stringValue;
                // Uses the same conversion as onCreate, so a value written here round-trips
                // through getSettings when its tag matches, e.g. ("Int", 7) is stored as "7" and
                // read back as 7.
                if (value instanceof Boolean) {
                    stringValue = value.toString();
                } else if (value instanceof Integer) {
                    stringValue = value.toString();
                } else if (value instanceof Long) {
                    stringValue = value.toString();
                } else if (value instanceof String) {
                    stringValue = (String) value;
                } else {
                    // Other value types are stored through toString and come back as a String
                    // unless their tag is one of the parsed ones.
                    stringValue = value == null ? "" : value.toString();
                }

                ContentValues values = new ContentValues();
                values.put("config_name", pref.configName);
                values.put("config_value_type", pref.configValueType);
                values.put("config_value", stringValue);

                // An existing row with this config_name is replaced, including its type tag.
                db.insertWithOnConflict("settings", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }


    /**
     * Records that a notification was issued for a channel and event, tagged with a
     * caller-supplied token that getNotificationIdByToken can look up later.
     */
    public final void insertNotification(long channelId, long eventId, String insertToken) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("channel_id", Long.valueOf(channelId));
        values.put("event_id", Long.valueOf(eventId));
        values.put("insert_token", insertToken);
        // The unique constraints make a second insert for the same channel and event, or the same
        // token, fail; insert then returns -1, which is not checked here, so calling
        // hasNotification first avoids a silent no-op.
        db.insert("notifications", null, values);
    }

    /**
     * Tells whether a notification row exists for the channel and event pair, fetching at most one
     * row.
     */
    public final boolean hasNotification(long channelId, long eventId) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(
                "SELECT 1 FROM notifications WHERE channel_id = ? AND event_id = ? LIMIT 1",
                new String[]{String.valueOf(channelId), String.valueOf(eventId)}
        );
        try {
            // moveToFirst is true exactly when the query found a row; the return value is computed
            // before finally closes the cursor.
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    public final Long getNotificationIdByToken(String insertToken) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(
                "SELECT id FROM notifications WHERE insert_token = ?",
                new String[]{insertToken}
        );
        try {
            if (cursor.moveToFirst()) {
                int idIndex = cursor.getColumnIndex("id");
                // The query selects id by name, so the index is normally found; the -1 branch logs
                // and returns null rather than throwing.
                if (idIndex != -1) {
                    return cursor.getLong(idIndex);
                } else {
                    Log.e("DatabaseError", "Column 'id' not found in the query result");
                    return null;
                }
            } else {
                return null;
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Reads the notify flag from the channels table for one channel.
     */
    public final boolean isNotifyEnabled(long channelId) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(
                "SELECT notify FROM channels WHERE id = ?",
                new String[]{String.valueOf(channelId)}
        );

        try {
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex("notify");
                Integer notifyValue = getNullableInt(cursor, columnIndex);
                int notifyFlag = notifyValue != null ? notifyValue.intValue() : 0;
                // Only the value 1 counts as enabled; 0 and any other number, such as 2, give
                // false.
                return notifyFlag == 1;
            }
        } finally {
            cursor.close();
        }
        // Reached when no channel row has this id, so unknown channels are treated as not
        // notifying.
        return false;
    }

    /**
     * Finds channels whose title, event title, city or country contains the query text, and maps
     * rows the same way as getAllChannels.
     */
    public final ArrayList searchChannels(String query) {
        ArrayList channelList = new ArrayList();
        SQLiteDatabase db = this.getReadableDatabase();

        // The name column is not searched, so a match on name alone does not return the channel.
        String selection = "title LIKE ? OR event_title LIKE ? OR city LIKE ? OR country LIKE ?";

        // The query is wrapped as "%query%" for a substring match, e.g. "par" matches a city
        // "Paris"; SQLite LIKE ignores case for ASCII letters, and any % or _ inside query also
        // act as wildcards. An empty query matches every row with a non-null value in one of the
        // four columns.
        String[] selectionArgs = new String[] {
                "%" + query + "%",
                "%" + query + "%",
                "%" + query + "%",
                "%" + query + "%"
        };

        // The null projection selects all columns, and the null groupBy, having and orderBy leave
        // the result unsorted.
        Cursor cursor = db.query(
                "channels",
                null,
                selection,
                selectionArgs,
                null,
                null,
                null
        );

        try {
            if (cursor.moveToFirst()) {
                do {
                    int idColumnIndex = cursor.getColumnIndex("id");
                    Long id = getNullableLong(cursor, idColumnIndex);
                    long idValue = id != null ? id.longValue() : 0L;

                    int nameColumnIndex = cursor.getColumnIndex("name");
                    String name = nameColumnIndex != -1 ? cursor.getString(nameColumnIndex) : null;
                    if (name == null) {
                        name = "";
                    }

                    int titleColumnIndex = cursor.getColumnIndex("title");
                    String title = titleColumnIndex != -1 ? cursor.getString(titleColumnIndex) : null;
                    if (title == null) {
                        title = "";
                    }

                    int cityColumnIndex = cursor.getColumnIndex("city");
                    String city = cityColumnIndex != -1 ? cursor.getString(cityColumnIndex) : null;
                    if (city == null) {
                        city = "";
                    }

                    int countryColumnIndex = cursor.getColumnIndex("country");
                    String country = countryColumnIndex != -1 ? cursor.getString(countryColumnIndex) : null;
                    if (country == null) {
                        country = "";
                    }

                    int iconImageColumnIndex = cursor.getColumnIndex("icon_image");
                    String iconImage = iconImageColumnIndex != -1 ? cursor.getString(iconImageColumnIndex) : null;
                    if (iconImage == null) {
                        iconImage = "";
                    }

                    int instagramColumnIndex = cursor.getColumnIndex("instagram_account");
                    String instagram = instagramColumnIndex != -1 ? cursor.getString(instagramColumnIndex) : null;
                    if (instagram == null) {
                        instagram = "";
                    }

                    int twitterAccountColumnIndex = cursor.getColumnIndex("twitter_account");
                    String twitterAccount = twitterAccountColumnIndex != -1 ? cursor.getString(twitterAccountColumnIndex) : null;
                    if (twitterAccount == null) {
                        twitterAccount = "";
                    }

                    int websiteUrlColumnIndex = cursor.getColumnIndex("website_url");
                    String websiteUrl = websiteUrlColumnIndex != -1 ? cursor.getString(websiteUrlColumnIndex) : null;
                    if (websiteUrl == null) {
                        websiteUrl = "";
                    }

                    int youtubeAccountColumnIndex = cursor.getColumnIndex("youtube_account");
                    String youtubeAccount = youtubeAccountColumnIndex != -1 ? cursor.getString(youtubeAccountColumnIndex) : null;
                    if (youtubeAccount == null) {
                        youtubeAccount = "";
                    }

                    int youtubeUrlColumnIndex = cursor.getColumnIndex("youtube_url");
                    String youtubeUrl = youtubeUrlColumnIndex != -1 ? cursor.getString(youtubeUrlColumnIndex) : null;
                    if (youtubeUrl == null) {
                        youtubeUrl = "";
                    }

                    int eventIdColumnIndex = cursor.getColumnIndex("event_id");
                    Long eventId = getNullableLong(cursor, eventIdColumnIndex);
                    long eventIdValue = eventId != null ? eventId.longValue() : 0L;

                    int eventTitleColumnIndex = cursor.getColumnIndex("event_title");
                    String eventTitle = eventTitleColumnIndex != -1 ? cursor.getString(eventTitleColumnIndex) : null;
                    if (eventTitle == null) {
                        eventTitle = "";
                    }

                    int liveStatusColumnIndex = cursor.getColumnIndex("live_status");
                    Integer liveStatus = getNullableInt(cursor, liveStatusColumnIndex);
                    int liveStatusValue = liveStatus != null ? liveStatus.intValue() : 0;

                    int eventLastUpdateColumnIndex = cursor.getColumnIndex("ev_last_update");
                    Integer eventLastUpdate = getNullableInt(cursor, eventLastUpdateColumnIndex);
                    int eventLastUpdateValue = eventLastUpdate != null ? eventLastUpdate.intValue() : 0;

                    int chLastUpdateColumnIndex = cursor.getColumnIndex("ch_last_update");
                    Integer channelLastUpdate = getNullableInt(cursor, chLastUpdateColumnIndex);
                    int channelLastUpdateValue = channelLastUpdate != null ? channelLastUpdate.intValue() : 0;

                    int notifyColumnId = cursor.getColumnIndex("notify");
                    Integer notifyFlag = getNullableInt(cursor, notifyColumnId);
                    int notifyFlagValue = notifyFlag != null ? notifyFlag.intValue() : 0;

                    Channel channel = new Channel(idValue, name, title, city, country, iconImage, instagram, twitterAccount, websiteUrl, youtubeAccount, youtubeUrl, eventIdValue, eventTitle, liveStatusValue, eventLastUpdateValue, channelLastUpdateValue, notifyFlagValue);
                    channelList.add(channel);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return channelList;
    }

    /**
     * Sets the notify flag for one channel, creating a bare row for the id if none exists.
     */
    public final void setNotify(int notify, long channelId) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("notify", Integer.valueOf(notify));

        // Only the notify column is changed, leaving the rest of the channel's data as it is.
        int rowsAffected = db.update("channels", values, "id = ?", new String[]{String.valueOf(channelId)});

        // Zero rows means no channel has this id, so a row holding only id and notify is inserted;
        // its other columns stay NULL until updateChannel fills them, while a later insertChannel
        // for the same id is rejected by the primary key.
        if (rowsAffected == 0) {
            values.put("id", Long.valueOf(channelId));
            db.insert("channels", null, values);
        }
    }
}
