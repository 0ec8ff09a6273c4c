package com.lormeza.ehelper.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One stored log entry (a crash report) of a user, kept in log_info until it is sent; created_at
 * is DateUtil's "yyyy-MM-dd HH:mm:ss" text, so it sorts in time order.
 */
@DatabaseTable(tableName = "log_info")
public class LogInfo {
    public static final String CN_USER_ID = "user_id";
    public static final String CN_CREATED_AT = "created_at";

    /**
     * ORMLite finds rows by this id when deleting, so a crash can be deleted only through a row
     * read back from the table.
     */
    @DatabaseField(generatedId = true)
    private long id;

    /**
     * listByUserId selects on this column, so only the owner's crashes are sent after that user
     * logs in.
     */
    @DatabaseField(columnName = CN_USER_ID)
    private long userId;

    @DatabaseField
    private String content;

    @DatabaseField(columnName = CN_CREATED_AT)
    private String createdAt;

    /**
     * ORMLite needs a no-argument constructor to build rows it reads.
     */
    public LogInfo() {
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }
}
