/*
 * Holds column-name constants for a "tags" table: the "tag" column plus the _ID and _COUNT names
 * from BaseColumns.
 */
package com.lanlevan.main.widget.TAG.db;

import android.provider.BaseColumns;

public class TagsTable implements BaseColumns {

    public static final String TABLE_NAME = "tags";
    public static final String TAG = "tag";
}
