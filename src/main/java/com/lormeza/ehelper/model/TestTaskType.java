/*
 * Maps a task kind to an ORMLite row: a generated id, a required GID, a name and one of three enum
 * kinds.
 */
package com.lormeza.ehelper.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A kind of test task (homework, test or correction) as seeded from resources at start-up. It is
 * Serializable because tasks carrying it travel in Bundles.
 */
@DatabaseTable(tableName = "test_task_type")
public class TestTaskType implements Serializable {
    /**
     * Fixed so instances stay readable when deserialized from Bundles.
     */
    private static final long serialVersionUID = -6329418265210751407L;

    public static final String CN_GID = "gid";
    public static final String CN_NAME = "name";
    public static final String CN_TYPE = "type";

    /**
     * ORMLite stores an enum by its name by default, so renaming a constant leaves stored rows
     * unreadable, while reordering does not.
     */
    public enum TYPE {
        HOMEWORK,

        TEST,

        CORRECTION
    }

    @DatabaseField(generatedId = true)
    private long id;

    /**
     * canBeNull = false makes the column NOT NULL, so creating a row without a GID fails.
     */
    @DatabaseField(canBeNull = false, columnName = CN_GID)
    private String GID;

    @DatabaseField(columnName = CN_NAME)
    private String name;

    @DatabaseField(columnName = CN_TYPE)
    private TYPE type;

    /**
     * ORMLite builds rows read from the table through this constructor.
     */
    public TestTaskType() {
    }

    /**
     * id stays 0 until ORMLite fills in the generated id when the row is created.
     */
    public TestTaskType(String gID, String name, TYPE type) {
        GID = gID;
        this.name = name;
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getGID() {
        return GID;
    }

    public String getName() {
        return name;
    }

    public TYPE getType() {
        return type;
    }
}
