/*
 * Builds a table name and a WHERE clause step by step, then runs query, update or delete on a
 * SQLiteDatabase. Each where call appends its arguments in order, so they line up with the ?
 * placeholders across all joined conditions. table must be set before any operation, or an
 * IllegalStateException is thrown.
 */
package com.bririrex.app.sdk.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 拼装表名与where条件(多个条件以AND相连), 再执行查询/更新/删除
 */
public class SelectionBuilder {
    private String table;
    /**
     * Conditions build up across calls and are never cleared, so each operation on a reused
     * builder carries every earlier where clause.
     */
    private final StringBuilder selection = new StringBuilder();
    private final List<String> args = new ArrayList<>();

    public SelectionBuilder table(String table) {
        this.table = table;
        return this;
    }

    public SelectionBuilder where(String sel, String... selArgs) {
        // Null or empty text is skipped together with its arguments.
        if (TextUtils.isEmpty(sel)) {
            return this;
        }
        if (selection.length() > 0) {
            selection.append(" AND ");
        }
        // The parentheses keep an OR inside one condition from binding across the AND: where("a=?
        // OR b=?", x, y) then where("c=?", z) gives (a=? OR b=?) AND (c=?) with arguments x, y, z.
        selection.append('(').append(sel).append(')');
        if (selArgs != null) {
            args.addAll(Arrays.asList(selArgs));
        }
        return this;
    }

    private String sel() {
        // With no conditions null is passed, so update and delete then cover every row of the
        // table.
        return selection.length() == 0 ? null : selection.toString();
    }

    private String[] args() {
        return args.toArray(new String[0]);
    }

    private String checkedTable() {
        if (table == null) {
            throw new IllegalStateException("table not set");
        }
        return table;
    }

    public Cursor query(SQLiteDatabase db, String[] columns, String orderBy) {
        return db.query(checkedTable(), columns, sel(), args(), null, null, orderBy);
    }

    public int update(SQLiteDatabase db, ContentValues values) {
        return db.update(checkedTable(), values, sel(), args());
    }

    public int delete(SQLiteDatabase db) {
        return db.delete(checkedTable(), sel(), args());
    }
}
