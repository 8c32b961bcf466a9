// 替代 LitePal 内部的 org.litepal.util.DBUtility：模型类与表、列之间的反射映射（供本替代品的 LitePal 与 crud 使用）。
// 表名 = 类名小写；列 = 类及其父类（到 DataSupport 为止）中非 static、非 transient 的数字、boolean、String 字段；
// 名为 id 的 int/long 字段对应主键。
package org.litepal.util;

import android.content.ContentValues;
import android.database.Cursor;

import org.litepal.crud.DataSupport;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Maps model classes to SQLite tables by reflection for this package's LitePal, ClusterQuery and
 * DataSupport, and reads and writes private fields through setAccessible.
 */
public class DBUtility {

    private DBUtility() {
    }

    public static String getTableName(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase();
    }

    /**
     * 主键以外的列字段
     */
    public static List<Field> getColumnFields(Class<?> modelClass) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = modelClass; c != null && c != DataSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                        || "id".equalsIgnoreCase(field.getName()) || getColumnType(field.getType()) == null) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    public static Field getIdField(Class<?> modelClass) {
        for (Class<?> c = modelClass; c != null && c != DataSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // Unlike LitePal, which also takes a field named _id as the key, only a field
                // named id is used here; an _id field becomes an ordinary column.
                if ("id".equalsIgnoreCase(field.getName()) && !Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        return null;
    }

    /**
     * 不支持的类型返回 null（不建列）
     */
    public static String getColumnType(Class<?> type) {
        // Unlike LitePal, which also maps fields such as Date and char, any type not listed here
        // gets no column and is never saved or loaded.
        if (type == String.class) {
            return "TEXT";
        }
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        return null;
    }

    /**
     * skipDefaults 为 true 时跳过 null、0 与 false（LitePal 的 update 只更新非默认值的字段）
     */
    public static ContentValues toValues(Object model, boolean skipDefaults) {
        ContentValues values = new ContentValues();
        for (Field field : getColumnFields(model.getClass())) {
            Object value;
            try {
                value = field.get(model);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            String name = field.getName();
            if (value == null) {
                if (!skipDefaults) {
                    values.putNull(name);
                }
            } else if (value instanceof Boolean) {
                if (!skipDefaults || (Boolean) value) {
                    values.put(name, (Boolean) value ? 1 : 0);
                }
            } else if (value instanceof String) {
                values.put(name, (String) value);
            } else if (!skipDefaults || ((Number) value).doubleValue() != 0) {
                if (value instanceof Float || value instanceof Double) {
                    values.put(name, ((Number) value).doubleValue());
                } else {
                    values.put(name, ((Number) value).longValue());
                }
            }
        }
        return values;
    }

    public static long getId(Object model) {
        Field idField = getIdField(model.getClass());
        try {
            Object id = idField == null ? null : idField.get(model);
            return id == null ? 0 : ((Number) id).longValue();
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void setId(Object model, long id) {
        Field idField = getIdField(model.getClass());
        if (idField != null) {
            setField(model, idField, id);
        }
    }

    /**
     * 用当前行创建模型对象（需要无参构造方法）
     */
    public static <T> T fromCursor(Class<T> modelClass, Cursor cursor) {
        try {
            java.lang.reflect.Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            T model = constructor.newInstance();
            List<Field> fields = getColumnFields(modelClass);
            Field idField = getIdField(modelClass);
            if (idField != null) {
                fields.add(idField);
            }
            for (Field field : fields) {
                int index = cursor.getColumnIndex(field.getName());
                if (index < 0 || cursor.isNull(index)) {
                    continue;
                }
                Class<?> type = field.getType();
                if (type == String.class) {
                    field.set(model, cursor.getString(index));
                } else if (type == boolean.class || type == Boolean.class) {
                    field.set(model, cursor.getInt(index) != 0);
                } else if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
                    setField(model, field, cursor.getDouble(index));
                } else {
                    setField(model, field, cursor.getLong(index));
                }
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("无法创建 " + modelClass.getName(), e);
        }
    }

    /**
     * 把数字按字段的类型写入
     */
    private static void setField(Object model, Field field, Number value) {
        Class<?> type = field.getType();
        try {
            if (type == int.class || type == Integer.class) {
                field.set(model, value.intValue());
            } else if (type == long.class || type == Long.class) {
                field.set(model, value.longValue());
            } else if (type == short.class || type == Short.class) {
                field.set(model, value.shortValue());
            } else if (type == float.class || type == Float.class) {
                field.set(model, value.floatValue());
            } else if (type == double.class || type == Double.class) {
                field.set(model, value.doubleValue());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * conditions[0] 是 "name = ?" 形式的条件，其余是参数
     */
    public static String whereClause(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    public static String[] whereArgs(String[] conditions) {
        if (conditions == null || conditions.length <= 1) {
            return null;
        }
        String[] args = new String[conditions.length - 1];
        System.arraycopy(conditions, 1, args, 0, args.length);
        return args;
    }
}
