/*
 * An ORMLite-mapped row of the "message" table, each message linked to one User through the
 * user_id foreign key. The CN_* constants hold the column names, so queries can name columns
 * without repeating string literals. foreignAutoRefresh makes ORMLite load the linked User
 * whenever a Message is read, and ORMLite uses the no-argument constructor to build instances from
 * rows.
 */
package com.lormeza.ehelper.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "message")
public class Message {
    public static final String CN_ID = "id";
    /**
     * The database assigns id on insert, so a new Message keeps the default 0 until it is saved.
     */
    @DatabaseField(generatedId = true)
    private long id;

    public static final String CN_TITLE = "title";
    /**
     * No columnName is given, so ORMLite uses the field name, which matches CN_TITLE.
     */
    @DatabaseField
    private String title;

    public static final String CN_TYPE = "type";
    @DatabaseField(columnName = CN_TYPE)
    private int mType;

    public static final String CN_GID = "gid";
    /**
     * The gid column must not be null, so saving a Message without a GID fails.
     */
    @DatabaseField(columnName = CN_GID, canBeNull = false)
    private String mMessageGID;

    public static final String CN_CREATED_AT = "created_at";
    @DatabaseField(columnName = CN_CREATED_AT)
    private String mCreatedAt;

    public static final String CN_STATUS = "status";
    @DatabaseField(columnName = CN_STATUS)
    private int mStatus;

    public static final String CN_USER_ID = "user_id";
    /**
     * Only the User's id is stored in this column; canBeNull=false means the user must be set
     * before saving.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true,
            columnName = CN_USER_ID, canBeNull = false)
    private User user;

    /**
     * The second argument is the message GID, not the generated row id.
     */
    public Message(String title, String id) {
        this.title = title;
        this.mMessageGID = id;
    }

    public Message() {
    }



    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public String getMessageGID() {
        return mMessageGID;
    }

    public void setMessageGID(String mMessageGID) {
        this.mMessageGID = mMessageGID;
    }

    public int getType() {
        return mType;
    }

    public void setType(int mType) {
        this.mType = mType;
    }

    public String getCreatedAt() {
        return mCreatedAt;
    }

    public void setCreatedAt(String mCreatedAt) {
        this.mCreatedAt = mCreatedAt;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

}
