/*
 * Stores plain objects in one SQLite database by reflection: the class's simple name is the table,
 * its non-static, non-transient fields are the columns, and a field named id is the auto-increment
 * key. One shared instance comes from create, and every public call first goes through table,
 * which opens the database and issues CREATE TABLE IF NOT EXISTS once per class. saveOrUpdate
 * writes fields as text, 1/0 or null and writes a new int id back, while findFirst and findAll run
 * the Selector's SQL and copy matching columns into fresh instances. SQL and reflection errors
 * surface as DbException.
 */
package com.quabelor.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 本地数据库：每个实体类一张表（表名为类名，列为它的字段，int 字段 id 为自增主键），表在第一次用到时创建。
 */
public class DbUtils {

    private static final String DB_NAME = "xUtils.db";
    /**
     * Shared by every caller of create; the first context passed decides which application's
     * database is opened.
     */
    private static DbUtils instance;

    private final SQLiteOpenHelper helper;
    /**
     * Classes whose CREATE TABLE this instance has already issued; only read and changed inside
     * the synchronized table method.
     */
    private final Set<Class<?>> createdTables = new HashSet<Class<?>>();
    /**
     * When true, each statement and save is written to the debug log.
     */
    private boolean debug;

    private DbUtils(Context context) {
        // Version 1 with empty onCreate and onUpgrade: tables are created lazily by table, never
        // by the helper.
        helper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Synchronized so two threads cannot build two instances; later calls ignore the context they
     * pass.
     */
    public static synchronized DbUtils create(Context context) {
        if (instance == null) {
            instance = new DbUtils(context);
        }
        return instance;
    }

    public void configDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * id 为 0 时插入新行并把生成的 id 写回对象，否则按 id 插入或替换
     */
    public void saveOrUpdate(Object entity) throws DbException {
        try {
            SQLiteDatabase db = table(entity.getClass());
            ContentValues values = new ContentValues();
            Field idField = null;
            // Fields come from fields(), which has made them accessible, so private fields can be
            // read here.
            for (Field field : fields(entity.getClass())) {
                Object value = field.get(entity);
                if ("id".equals(field.getName())) {
                    idField = field;
                    // An id of 0 is left out of the row so SQLite assigns a new key; any other id
                    // replaces the row with that key.
                    if (((Number) value).longValue() == 0) {
                        continue;
                    }
                }
                if (value == null) {
                    values.putNull(field.getName());
                } else if (value instanceof Boolean) {
                    // Booleans are stored as 1 or 0 so query can read them back with getInt(index)
                    // != 0.
                    values.put(field.getName(), (Boolean) value ? 1 : 0);
                } else {
                    // Everything else is stored as its toString text, and the column type declared
                    // in table lets SQLite turn numeric text back into numbers: a float 2.5 is
                    // written as "2.5" into a REAL column.
                    values.put(field.getName(), value.toString());
                }
            }
            // A replace removes any row with the same id before inserting, and the returned row id
            // equals the id because the id column is an INTEGER PRIMARY KEY.
            long rowId = db.replaceOrThrow(tableName(entity.getClass()), null, values);
            // Only an int id is written back; an id of another type keeps its old value, and ids
            // above Integer.MAX_VALUE would be cut by the cast.
            if (idField != null && idField.getType() == int.class) {
                idField.setInt(entity, (int) rowId);
            }
            log("saveOrUpdate " + tableName(entity.getClass()) + " " + values);
        } catch (SQLException e) {
            throw new DbException(e);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T findFirst(Selector selector) throws DbException {
        // Appends LIMIT 1 so at most one row is read and mapped; the result is null when nothing
        // matches.
        List<Object> list = query(selector, " LIMIT 1");
        return list.isEmpty() ? null : (T) list.get(0);
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        // The unchecked cast holds only if T is the Selector's entity type, since every element is
        // built from that class.
        return (List<T>) query(selector, "");
    }

    public void deleteById(Class<?> entityType, Object idValue) throws DbException {
        try {
            // idValue is bound as text through String.valueOf, and the INTEGER affinity of the id
            // column lets "5" match id 5. Deleting a missing id removes nothing and raises no
            // error.
            table(entityType).delete(tableName(entityType), "id = ?", new String[]{String.valueOf(idValue)});
            log("deleteById " + tableName(entityType) + " " + idValue);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    private List<Object> query(Selector selector, String limit) throws DbException {
        Class<?> type = selector.getEntityType();
        List<Object> result = new ArrayList<Object>();
        try {
            // The table name is given to the Selector, which builds the statement and supplies the
            // bound values through getArgs.
            String sql = selector.toSql(tableName(type)) + limit;
            log(sql);
            Cursor cursor = table(type).rawQuery(sql, selector.getArgs());
            try {
                while (cursor.moveToNext()) {
                    // The entity class needs an accessible no-argument constructor; otherwise
                    // InstantiationException or IllegalAccessException becomes a DbException.
                    Object entity = type.newInstance();
                    for (Field field : fields(type)) {
                        int index = cursor.getColumnIndex(field.getName());
                        // A column missing from the result or holding NULL leaves the field at the
                        // value the constructor gave it.
                        if (index < 0 || cursor.isNull(index)) {
                            continue;
                        }
                        // Only int, long, boolean, float, double and String fields are filled;
                        // fields of any other type keep their default.
                        Class<?> t = field.getType();
                        if (t == int.class) {
                            field.setInt(entity, cursor.getInt(index));
                        } else if (t == long.class) {
                            field.setLong(entity, cursor.getLong(index));
                        } else if (t == boolean.class) {
                            field.setBoolean(entity, cursor.getInt(index) != 0);
                        } else if (t == float.class) {
                            field.setFloat(entity, cursor.getFloat(index));
                        } else if (t == double.class) {
                            field.setDouble(entity, cursor.getDouble(index));
                        } else if (t == String.class) {
                            field.set(entity, cursor.getString(index));
                        }
                    }
                    result.add(entity);
                }
            } finally {
                // Closed even when mapping throws, so a failing row does not leave the cursor
                // open.
                cursor.close();
            }
        } catch (SQLException e) {
            throw new DbException(e);
        } catch (InstantiationException e) {
            throw new DbException(e);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
        return result;
    }

    /**
     * 打开数据库，实体类的表不存在时先建表
     */
    private synchronized SQLiteDatabase table(Class<?> type) {
        // Called on every use; the helper returns its already open database after the first call.
        SQLiteDatabase db = helper.getWritableDatabase();
        // add returns false for a class already seen, which skips CREATE TABLE. The class is
        // marked before execSQL runs, so a failed CREATE is not retried by this instance.
        if (createdTables.add(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(tableName(type)).append("\" (");
            List<Field> fields = fields(type);
            for (int i = 0; i < fields.size(); i++) {
                Field field = fields.get(i);
                Class<?> t = field.getType();
                // Column names are double-quoted, so fields named like SQL keywords still work.
                sql.append(i == 0 ? "" : ", ").append('"').append(field.getName()).append("\" ");
                // id becomes the key whatever its Java type; float and double map to REAL, String
                // to TEXT, and every other type, boolean included, to INTEGER. Fields int id,
                // String name, boolean vip in a class User give CREATE TABLE IF NOT EXISTS "User"
                // ("id" INTEGER PRIMARY KEY AUTOINCREMENT, "name" TEXT, "vip" INTEGER).
                if ("id".equals(field.getName())) {
                    sql.append("INTEGER PRIMARY KEY AUTOINCREMENT");
                } else if (t == float.class || t == double.class) {
                    sql.append("REAL");
                } else if (t == String.class) {
                    sql.append("TEXT");
                } else {
                    sql.append("INTEGER");
                }
            }
            log(sql.append(')').toString());
            db.execSQL(sql.toString());
        }
        return db;
    }

    private static String tableName(Class<?> type) {
        // Only the simple name is used, so classes with the same name in different packages share
        // one table.
        return type.getSimpleName();
    }

    /**
     * Takes only fields the class declares itself, so inherited fields are not stored, in the
     * order getDeclaredFields returns, which Java does not fix.
     */
    private static List<Field> fields(Class<?> type) {
        List<Field> list = new ArrayList<Field>();
        for (Field field : type.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers()) && !field.isSynthetic()) {
                field.setAccessible(true);
                list.add(field);
            }
        }
        return list;
    }

    private void log(String msg) {
        if (debug) {
            Log.d("DbUtils", msg);
        }
    }
}
