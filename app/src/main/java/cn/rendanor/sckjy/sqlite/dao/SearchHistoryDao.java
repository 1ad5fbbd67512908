/*
 * Maps SearchHistory entities to the SEARCH_HISTORY table, whose key is the text id rather than a
 * row id. Property ordinals 0 to 3 line up with bind positions 1 to 4 and with cursor offsets
 * offset+0 to offset+3. The two bindValues overloads and the two readEntity overloads must
 * therefore keep the same column order. createTable and dropTable are static so DaoMaster can run
 * them before any DAO exists.
 */
package cn.rendanor.sckjy.sqlite.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.rendanor.sckjy.sqlite.enitity.SearchHistory;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "SEARCH_HISTORY". Written by hand in the shape greenDAO 3.3.0's generator gives
 * it; DaoConfig finds TABLENAME and Properties by reflection.
 */
public class SearchHistoryDao extends AbstractDao<SearchHistory, String> {

    public static final String TABLENAME = "SEARCH_HISTORY";

    /**
     * Properties of entity SearchHistory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal is the column's place in the row: the bind index is ordinal+1 and the cursor
         * index is offset+ordinal, so a new property must take the next ordinal everywhere.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Text = new Property(1, String.class, "text", false, "TEXT");
        public final static Property Date = new Property(2, String.class, "date", false, "DATE");
        public final static Property IsDelete = new Property(3, String.class, "isDelete", false, "IS_DELETE");
    }

    public SearchHistoryDao(DaoConfig config) {
        super(config);
    }

    public SearchHistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, creating again over an existing table is a no-op instead of an
        // SQL error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"SEARCH_HISTORY\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"TEXT\" TEXT," + // 1: text
                "\"DATE\" TEXT," + // 2: date
                "\"IS_DELETE\" TEXT);"); // 3: isDelete
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SEARCH_HISTORY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SearchHistory entity) {
        // Clearing first matters because the statement is reused: a null field then stays unbound,
        // which SQLite takes as NULL, instead of keeping the previous entity's value.
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            // An entity with a null id leaves position 1 as NULL, which the NOT NULL primary key
            // rejects on insert.
            stmt.bindString(1, id);
        }

        String text = entity.getText();
        if (text != null) {
            stmt.bindString(2, text);
        }

        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(3, date);
        }

        String isDelete = entity.getIsDelete();
        if (isDelete != null) {
            stmt.bindString(4, isDelete);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, for a raw Android statement; the two must
     * change together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, SearchHistory entity) {
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        String text = entity.getText();
        if (text != null) {
            stmt.bindString(2, text);
        }

        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(3, date);
        }

        String isDelete = entity.getIsDelete();
        if (isDelete != null) {
            stmt.bindString(4, isDelete);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first column of the row, read as null when the column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public SearchHistory readEntity(Cursor cursor, int offset) {
        // Builds a fresh entity, turning each NULL column into a null field rather than an empty
        // string.
        SearchHistory entity = new SearchHistory( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // text
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // date
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // isDelete
        );
        return entity;
    }

    /**
     * Refills an existing entity in place, in the same column order as the constructor call above.
     */
    @Override
    public void readEntity(Cursor cursor, SearchHistory entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setText(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDate(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIsDelete(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    /**
     * The SQLite rowId is ignored: the key is the text id the entity already carries, so it stays
     * unchanged after insert.
     */
    @Override
    protected final String updateKeyAfterInsert(SearchHistory entity, long rowId) {
        return entity.getId();
    }

    @Override
    public String getKey(SearchHistory entity) {
        // A null entity yields a null key rather than an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SearchHistory entity) {
        // Unlike getKey, this dereferences the entity, so it expects a non-null one.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Rows can be updated in place through update(), matched by their text id.
        return true;
    }

}
