// 替代 LitePal 的 org.litepal.crud.ClusterQuery：where(...) 之后的 order、limit 与 find(Class)。
package org.litepal.crud;

import android.database.Cursor;

import org.litepal.LitePal;
import org.litepal.util.DBUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike LitePal, no offset, select or count calls exist; find runs one query with the stored
 * where, order and limit.
 */
public class ClusterQuery {

    private final String[] conditions;
    private String orderBy;
    private String limit;

    ClusterQuery(String[] conditions) {
        this.conditions = conditions;
    }

    /**
     * 例如 "updateTime desc"
     */
    public ClusterQuery order(String column) {
        orderBy = column;
        return this;
    }

    public ClusterQuery limit(int value) {
        limit = String.valueOf(value);
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        List<T> result = new ArrayList<T>();
        Cursor cursor = LitePal.getDatabase().query(DBUtility.getTableName(modelClass), null,
                DBUtility.whereClause(conditions), DBUtility.whereArgs(conditions), null, null, orderBy, limit);
        try {
            while (cursor.moveToNext()) {
                result.add(DBUtility.fromCursor(modelClass, cursor));
            }
        } finally {
            cursor.close();
        }
        return result;
    }
}
