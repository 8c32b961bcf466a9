// 替代 LitePal 的 org.litepal.crud.DataSupport：模型的父类，提供 where、deleteAll、save、update(id)，
// 在 LitePal.getDatabase() 的 SQLite 库上执行，条件与数值都作为参数传入。
package org.litepal.crud;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.litepal.LitePal;
import org.litepal.util.DBUtility;

/**
 * Unlike LitePal, save writes only this model's own column fields and never saves associated
 * models, and no saveThrows or setToDefault is offered.
 */
public class DataSupport {

    /**
     * 例如 where("name = ? and userId = ?", name, userId)
     */
    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }

    /**
     * 返回删除的行数
     */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return LitePal.getDatabase().delete(DBUtility.getTableName(modelClass),
                DBUtility.whereClause(conditions), DBUtility.whereArgs(conditions));
    }

    /**
     * 已有 id 且该行存在时更新全部字段，否则插入新行并把新 id 写回对象；失败时返回 false
     */
    public boolean save() {
        try {
            SQLiteDatabase db = LitePal.getDatabase();
            String table = DBUtility.getTableName(getClass());
            ContentValues values = DBUtility.toValues(this, false);
            long id = DBUtility.getId(this);
            if (id > 0 && db.update(table, values, "id = ?", new String[]{String.valueOf(id)}) > 0) {
                return true;
            }
            id = db.insertOrThrow(table, null, values);
            DBUtility.setId(this, id);
            return true;
        } catch (SQLException e) {
            Log.e("LitePal", "save 失败", e);
            return false;
        }
    }

    /**
     * 只更新不是默认值（null、0、false）的字段，返回更新的行数
     */
    public int update(long id) {
        ContentValues values = DBUtility.toValues(this, true);
        if (values.size() == 0) {
            return 0;
        }
        return LitePal.getDatabase().update(DBUtility.getTableName(getClass()), values,
                "id = ?", new String[]{String.valueOf(id)});
    }
}
