/*
 * Gives typed ORMLite access to one shared SQLite database holding the feed video, play history,
 * download history and video resource tables. Each operation first gets a DAO through dao(), which
 * opens the helper on first use or reopens it when the application context changes, then runs one
 * query or write. An SQLException never leaves a method: it is logged and turned into an empty
 * list, null, 0 or false depending on the method.
 */
package com.rallezo.pocketplayer.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.rallezo.pocketplayer.common.Logger;
import com.rallezo.pocketplayer.common.manager.ApplicationManager;
import com.rallezo.pocketplayer.entitys.video.DownloadHistory;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.pocketplayer.entitys.video.PlayerHistory;
import com.rallezo.pocketplayer.entitys.video.VideoResource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 数据库访问(ORMLite)，全局一个数据库。方法不抛异常：列表查询失败时返回空列表或null(见各方法)，
 * 查询的值都作为参数绑定。
 */
public class DbHelper<T, ID> {

    private static final String TAG = "DbHelper";

    /**
     * Shared by every DbHelper instance whatever T and ID are; it is created and replaced only
     * under the DbHelper.class lock in dao().
     */
    private static OpenHelper sHelper;

    private static class OpenHelper extends OrmLiteSqliteOpenHelper {

        /**
         * The entity classes whose tables onCreate makes; an entity not listed here gets no table
         * in a new database.
         */
        private static final Class<?>[] TABLES = {FeedVideo.class, PlayerHistory.class, DownloadHistory.class, VideoResource.class};

        private final Context context;

        OpenHelper(Context context) {
            // The database file name and schema version 1 are fixed here; SQLiteOpenHelper calls
            // onUpgrade only when this version rises.
            super(context, "pocketplayer.db", null, 1);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
            try {
                // createTableIfNotExists skips tables that already exist; an SQLException ends the
                // loop at the failing table, so the tables after it are not created, and it is
                // only logged.
                for (Class<?> table : TABLES) {
                    TableUtils.createTableIfNotExists(connectionSource, table);
                }
            } catch (SQLException e) {
                Logger.e(TAG, "create tables failed: " + e);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        }
    }

    private Dao<T, ID> dao(Class<T> clazz) throws SQLException {
        synchronized (DbHelper.class) {
            Context context = ApplicationManager.getInstance().getAppContext();
            // Comparing with the stored context reopens the database when ApplicationManager holds
            // a different context, closing the old helper first so two helpers are not left open.
            if (sHelper == null || sHelper.context != context) {
                if (sHelper != null) {
                    sHelper.close();
                }
                sHelper = new OpenHelper(context);
            }
        }
        return sHelper.getDao(clazz);
    }

    /**
     * Uses the runtime class of data to pick the DAO, so data must not be null.
     */
    @SuppressWarnings("unchecked")
    private Dao<T, ID> dao(T data) throws SQLException {
        return dao((Class<T>) data.getClass());
    }

    /**
     * Logs the error and returns whichever fallback the caller chose, which is why some queries
     * give an empty list and others null.
     */
    private List<T> fail(Exception e, List<T> result) {
        Logger.e(TAG, e.toString());
        return result;
    }

    /** 全部记录，失败时为空列表 */
    public List<T> queryForAll(Class<T> clazz) {
        try {
            return dao(clazz).queryForAll();
        } catch (SQLException e) {
            return fail(e, new ArrayList<T>());
        }
    }

    /** 按orderColumn排序的前limit条，失败时为空列表 */
    public List<T> queryForAll(Class<T> clazz, long limit, String orderColumn, boolean ascending) {
        try {
            return dao(clazz).queryBuilder().orderBy(orderColumn, ascending).limit(limit).query();
        } catch (SQLException e) {
            return fail(e, new ArrayList<T>());
        }
    }

    /** equalFields各列相等且rangeColumn在from与to之间的前limit条，失败时为null */
    public List<T> queryForAll(Class<T> clazz, Map<String, Object> equalFields, String rangeColumn, long from, long to, long limit) {
        try {
            QueryBuilder<T, ID> qb = dao(clazz).queryBuilder();
            Where<T, ID> where = qb.where();
            // Counts the where clauses, starting at 1 for the between clause added after the loop;
            // for example, two equal fields give eq, eq, between and clauses 3.
            int clauses = 1;
            if (equalFields != null) {
                for (Map.Entry<String, Object> e : equalFields.entrySet()) {
                    where.eq(e.getKey(), new SelectArg(e.getValue()));
                    clauses++;
                }
            }
            where.between(rangeColumn, new SelectArg(from), new SelectArg(to));
            // and(clauses) joins the last clauses clauses with AND; with no equal fields only the
            // between clause exists and needs no joining. SQL BETWEEN includes both from and to.
            if (clauses > 1) {
                where.and(clauses);
            }
            return qb.limit(limit).query();
        } catch (SQLException e) {
            return fail(e, null);
        }
    }

    /** column等于value的记录，按orderColumn排序，失败时为null */
    public List<T> queryForAllOrderby(Class<T> clazz, String column, Object value, String orderColumn, boolean ascending) {
        try {
            QueryBuilder<T, ID> qb = dao(clazz).queryBuilder();
            qb.where().eq(column, new SelectArg(value));
            return qb.orderBy(orderColumn, ascending).query();
        } catch (SQLException e) {
            return fail(e, null);
        }
    }

    /** 全部记录按orderColumn排序，失败时为null */
    public List<T> queryForAllOrderby(Class<T> clazz, String orderColumn, boolean ascending) {
        try {
            return dao(clazz).queryBuilder().orderBy(orderColumn, ascending).query();
        } catch (SQLException e) {
            return fail(e, null);
        }
    }

    /** 按id查询，没有或失败时为null */
    public T query(Class<T> clazz, ID id) {
        try {
            return dao(clazz).queryForId(id);
        } catch (SQLException e) {
            Logger.e(TAG, e.toString());
            return null;
        }
    }

    /** 新增，返回新增的行数(失败为0) */
    public int create(T data) {
        try {
            return dao(data).create(data);
        } catch (SQLException e) {
            Logger.e(TAG, e.toString());
            return 0;
        }
    }

    /** 按id新增或更新，失败返回false */
    public boolean createOrUpdate(T data) {
        try {
            // ORMLite's createOrUpdate result is dropped; true only says that no SQLException was
            // thrown.
            dao(data).createOrUpdate(data);
            return true;
        } catch (SQLException e) {
            Logger.e(TAG, e.toString());
            return false;
        }
    }

    /** 按id删除，返回删除的行数(失败为0) */
    public int remove(Class<T> clazz, ID id) {
        try {
            // A missing id deletes nothing and returns 0, the same value a failure gives, so 0
            // alone does not tell the two apart.
            return dao(clazz).deleteById(id);
        } catch (SQLException e) {
            Logger.e(TAG, e.toString());
            return 0;
        }
    }
}
