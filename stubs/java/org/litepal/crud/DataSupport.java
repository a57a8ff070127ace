/*
 * Stand-in for org.litepal.crud.DataSupport of the LitePal ORM (1.x): a small working replacement
 * written from this app's calls. It stores entities in Android's SQLite (through
 * org.litepal.LitePal.getDatabase()).
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.litepal.LitePal;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Base class of stored entities. Each entity class has a table named after the class (lower
 * case), with an "id" INTEGER PRIMARY KEY AUTOINCREMENT column and one column per non-static,
 * non-transient field (lower-cased field name) of a supported type: int, long, short, byte,
 * boolean, float, double, char, their boxed types, String and java.util.Date. The table is
 * created, or given missing columns, when the class is first used. A field named "id" (or "_id")
 * of type int or long is the row id and is filled on save and find. Values always go through
 * SQL parameters; a where clause and its arguments are passed to SQLite as given.
 */
public class DataSupport {

    private static final String TAG = "DataSupport";
    private static final String ID = "id";

    private static final Map<Class<?>, Table> TABLES = new HashMap<>();
    private static final Set<String> CREATED = new HashSet<>();
    private static SQLiteDatabase createdIn;

    /** Row id once saved or loaded, 0 before. */
    private long baseObjId;

    /**
     * Inserts the object, or updates its row if it was saved or loaded before.
     *
     * @return true on success, false if the database refused it
     */
    public boolean save() {
        synchronized (DataSupport.class) {
            try {
                SQLiteDatabase db = LitePal.getDatabase();
                Table table = table(db, getClass());
                ContentValues values = table.values(this);
                if (baseObjId > 0 && db.update(table.quotedName, values, ID + " = ?",
                        new String[] {String.valueOf(baseObjId)}) > 0) {
                    return true;
                }
                long id = db.insert(table.quotedName, ID, values);
                if (id == -1) {
                    return false;
                }
                baseObjId = id;
                table.setId(this, id);
                return true;
            } catch (RuntimeException e) {
                Log.e(TAG, "save failed", e);
                return false;
            }
        }
    }

    /** Deletes the row with this id from the class's table; returns the number of rows deleted. */
    public static int delete(Class<?> modelClass, long id) {
        synchronized (DataSupport.class) {
            SQLiteDatabase db = LitePal.getDatabase();
            Table table = table(db, modelClass);
            return db.delete(table.quotedName, ID + " = ?", new String[] {String.valueOf(id)});
        }
    }

    /**
     * Starts a query. conditions[0] is the SQL where clause with ? placeholders, the rest are the
     * values for them, e.g. where("mac = ?", mac).
     */
    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }

    static <T> List<T> query(Class<T> modelClass, String[] conditions, String orderBy) {
        synchronized (DataSupport.class) {
            SQLiteDatabase db = LitePal.getDatabase();
            Table table = table(db, modelClass);
            String selection = null;
            String[] args = null;
            if (conditions != null && conditions.length > 0) {
                selection = conditions[0];
                args = Arrays.copyOfRange(conditions, 1, conditions.length);
            }
            List<T> result = new ArrayList<>();
            Cursor cursor = db.query(table.quotedName, null, selection, args, null, null, orderBy);
            try {
                while (cursor.moveToNext()) {
                    result.add(table.read(modelClass, cursor));
                }
            } finally {
                cursor.close();
            }
            return result;
        }
    }

    /** The class's table description; creates the table or its missing columns if needed. */
    private static Table table(SQLiteDatabase db, Class<?> modelClass) {
        Table table = TABLES.get(modelClass);
        if (table == null) {
            table = new Table(modelClass);
            TABLES.put(modelClass, table);
        }
        if (createdIn != db) {
            CREATED.clear();
            createdIn = db;
        }
        if (CREATED.add(table.quotedName)) {
            table.create(db);
        }
        return table;
    }

    private static String quote(String identifier) {
        return "\"" + identifier + "\"";
    }

    /** Reflection-built mapping between one entity class and its table. */
    private static final class Table {
        final String quotedName;
        final List<Field> fields = new ArrayList<>();
        final List<String> columns = new ArrayList<>();
        Field idField;

        Table(Class<?> modelClass) {
            quotedName = quote(modelClass.getSimpleName().toLowerCase(Locale.US));
            for (Class<?> c = modelClass; c != null && c != DataSupport.class && c != Object.class;
                    c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int mod = f.getModifiers();
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()) {
                        continue;
                    }
                    String column = f.getName().toLowerCase(Locale.US);
                    Class<?> type = f.getType();
                    if ((column.equals(ID) || column.equals("_id"))
                            && (type == int.class || type == long.class || type == Integer.class || type == Long.class)) {
                        if (idField == null) {
                            f.setAccessible(true);
                            idField = f;
                        }
                    } else if (sqlType(type) != null && !column.equals(ID) && !columns.contains(column)) {
                        f.setAccessible(true);
                        fields.add(f);
                        columns.add(column);
                    }
                }
            }
        }

        static String sqlType(Class<?> type) {
            if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                    || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                    || type == boolean.class || type == Boolean.class || type == Date.class) {
                return "INTEGER";
            }
            if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
                return "REAL";
            }
            if (type == String.class || type == char.class || type == Character.class) {
                return "TEXT";
            }
            return null;
        }

        void create(SQLiteDatabase db) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quotedName)
                    .append(" (").append(ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
            for (int i = 0; i < fields.size(); i++) {
                sql.append(", ").append(quote(columns.get(i))).append(' ').append(sqlType(fields.get(i).getType()));
            }
            db.execSQL(sql.append(')').toString());
            // A table made by an older version of the class gets the columns it lacks.
            Set<String> existing = new HashSet<>();
            Cursor info = db.rawQuery("PRAGMA table_info(" + quotedName + ")", null);
            try {
                int nameIndex = info.getColumnIndexOrThrow("name");
                while (info.moveToNext()) {
                    existing.add(info.getString(nameIndex).toLowerCase(Locale.US));
                }
            } finally {
                info.close();
            }
            for (int i = 0; i < fields.size(); i++) {
                if (!existing.contains(columns.get(i))) {
                    db.execSQL("ALTER TABLE " + quotedName + " ADD COLUMN " + quote(columns.get(i)) + ' '
                            + sqlType(fields.get(i).getType()));
                }
            }
        }

        ContentValues values(Object entity) {
            ContentValues values = new ContentValues();
            try {
                for (int i = 0; i < fields.size(); i++) {
                    Object v = fields.get(i).get(entity);
                    String column = columns.get(i);
                    if (v == null) {
                        values.putNull(column);
                    } else if (v instanceof Boolean) {
                        values.put(column, ((Boolean) v) ? 1L : 0L);
                    } else if (v instanceof Float || v instanceof Double) {
                        values.put(column, ((Number) v).doubleValue());
                    } else if (v instanceof Number) {
                        values.put(column, ((Number) v).longValue());
                    } else if (v instanceof Date) {
                        values.put(column, ((Date) v).getTime());
                    } else {
                        values.put(column, v.toString());
                    }
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            return values;
        }

        void setId(Object entity, long id) {
            if (idField == null) {
                return;
            }
            try {
                Class<?> type = idField.getType();
                if (type == int.class || type == Integer.class) {
                    idField.set(entity, (int) id);
                } else {
                    idField.set(entity, id);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        <T> T read(Class<T> modelClass, Cursor cursor) {
            try {
                Constructor<T> constructor = modelClass.getDeclaredConstructor();
                constructor.setAccessible(true);
                T entity = constructor.newInstance();
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(ID));
                if (entity instanceof DataSupport) {
                    ((DataSupport) entity).baseObjId = id;
                }
                setId(entity, id);
                for (int i = 0; i < fields.size(); i++) {
                    int index = cursor.getColumnIndex(columns.get(i));
                    Field f = fields.get(i);
                    if (index < 0 || cursor.isNull(index)) {
                        if (!f.getType().isPrimitive()) {
                            f.set(entity, null);
                        }
                        continue;
                    }
                    f.set(entity, readValue(f.getType(), cursor, index));
                }
                return entity;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot build " + modelClass.getName() + " from a row", e);
            }
        }

        static Object readValue(Class<?> type, Cursor cursor, int index) {
            if (type == int.class || type == Integer.class) {
                return cursor.getInt(index);
            } else if (type == long.class || type == Long.class) {
                return cursor.getLong(index);
            } else if (type == short.class || type == Short.class) {
                return cursor.getShort(index);
            } else if (type == byte.class || type == Byte.class) {
                return (byte) cursor.getInt(index);
            } else if (type == boolean.class || type == Boolean.class) {
                return cursor.getLong(index) != 0;
            } else if (type == float.class || type == Float.class) {
                return cursor.getFloat(index);
            } else if (type == double.class || type == Double.class) {
                return cursor.getDouble(index);
            } else if (type == Date.class) {
                return new Date(cursor.getLong(index));
            } else if (type == char.class || type == Character.class) {
                String s = cursor.getString(index);
                return s.isEmpty() ? '\0' : s.charAt(0);
            }
            return cursor.getString(index);
        }
    }
}
