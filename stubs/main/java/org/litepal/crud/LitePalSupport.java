// Stand-in for the LitePal ORM (org.litepal), which no registry here serves; see the class comment.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for org.litepal.crud.LitePalSupport (the LitePal ORM's model base class, not served by a package
 * registry here). A model class gets a table named after its simple name, created on first use, with a column
 * "id" (the row id) and a column per declared non-static field of type String, int, long, boolean, double,
 * float or their boxes, named as the field. A field named id (any case) holds the row id. Values are always
 * bound as parameters. Models need a no-arg constructor.
 */
public class LitePalSupport {

    private static final Set<Class<?>> sTables = new HashSet<>();
    private static SQLiteDatabase sTablesDatabase;

    /** The row this object was loaded from or saved to; 0 while it has none. */
    long baseObjId;

    /** Inserts this object, or updates its row when it was loaded or saved before. */
    public boolean save() {
        SQLiteDatabase db = table(getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(getClass())) {
                Object value = field.get(this);
                String name = quote(field.getName());
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof String) {
                    values.put(name, (String) value);
                } else if (value instanceof Boolean) {
                    values.put(name, (Boolean) value ? 1 : 0);
                } else if (value instanceof Float || value instanceof Double) {
                    values.put(name, ((Number) value).doubleValue());
                } else {
                    values.put(name, ((Number) value).longValue());
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        if (baseObjId > 0) {
            return db.update(quote(getClass().getSimpleName()), values, "id = ?",
                    new String[]{String.valueOf(baseObjId)}) > 0;
        }
        long id = db.insert(quote(getClass().getSimpleName()), null, values);
        if (id == -1) {
            return false;
        }
        setId(this, id);
        return true;
    }

    /** Deletes this object's row; afterwards save() inserts it anew. Returns the number of rows deleted. */
    public int delete() {
        if (baseObjId <= 0) {
            return 0;
        }
        int rows = table(getClass()).delete(quote(getClass().getSimpleName()), "id = ?",
                new String[]{String.valueOf(baseObjId)});
        setId(this, 0);
        return rows;
    }

    static <T> List<T> query(Class<T> modelClass, String where, String[] args, String limit) {
        SQLiteDatabase db = table(modelClass);
        List<Field> fields = columns(modelClass);
        String[] projection = new String[fields.size() + 1];
        projection[0] = "id";
        for (int i = 0; i < fields.size(); i++) {
            projection[i + 1] = quote(fields.get(i).getName());
        }
        List<T> list = new ArrayList<>();
        Cursor cursor = db.query(quote(modelClass.getSimpleName()), projection, where, args, null, null,
                "id", limit);
        try {
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                T model = constructor.newInstance();
                setId((LitePalSupport) model, cursor.getLong(0));
                for (int i = 0; i < fields.size(); i++) {
                    Field field = fields.get(i);
                    if (!cursor.isNull(i + 1)) {
                        field.set(model, read(cursor, i + 1, field.getType()));
                    } else if (!field.getType().isPrimitive()) {
                        field.set(model, null);
                    }
                }
                list.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return list;
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (type == String.class) {
            return cursor.getString(index);
        } else if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        } else if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        } else if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        }
        return cursor.getFloat(index);
    }

    private static void setId(LitePalSupport model, long id) {
        model.baseObjId = id;
        for (Field field : model.getClass().getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && field.getName().equalsIgnoreCase("id")) {
                field.setAccessible(true);
                try {
                    if (field.getType() == long.class || field.getType() == Long.class) {
                        field.set(model, id);
                    } else if (field.getType() == int.class || field.getType() == Integer.class) {
                        field.set(model, (int) id);
                    }
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /** The declared non-static fields of a supported type, except one named id. */
    private static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Field field : modelClass.getDeclaredFields()) {
            Class<?> type = field.getType();
            boolean supported = type == String.class || type == int.class || type == Integer.class
                    || type == long.class || type == Long.class || type == boolean.class || type == Boolean.class
                    || type == double.class || type == Double.class || type == float.class || type == Float.class;
            if (supported && !Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()
                    && !field.getName().equalsIgnoreCase("id")) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    /** The database, with the model's table created if this database does not have it yet. */
    private static synchronized SQLiteDatabase table(Class<?> modelClass) {
        SQLiteDatabase db = LitePal.getDatabase();
        if (db != sTablesDatabase) {
            sTables.clear();
            sTablesDatabase = db;
        }
        if (sTables.add(modelClass)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                    .append(quote(modelClass.getSimpleName()))
                    .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns(modelClass)) {
                Class<?> type = field.getType();
                sql.append(", ").append(quote(field.getName())).append(type == String.class ? " TEXT"
                        : type == double.class || type == Double.class || type == float.class
                        || type == Float.class ? " REAL" : " INTEGER");
            }
            db.execSQL(sql.append(')').toString());
        }
        return db;
    }

    private static String quote(String name) {
        return '"' + name + '"';
    }
}
