/*
 * Holds one column added to an existing table and renders its ALTER TABLE definition. Numbers are
 * written bare, and any other non-null default is quoted.
 */
package com.bririrex.app.sdk.provider.model;

/**
 * 表中后加的一列: 名称, SQL类型, 默认值(null为无默认值)
 */
public class VColumn {
    public final String name;
    public final String type;
    public final Object defaultValue;

    public VColumn(String name, String type, Object defaultValue) {
        this.name = name;
        this.type = type;
        this.defaultValue = defaultValue;
    }

    /** ALTER TABLE ... ADD COLUMN 的列定义 */
    public String toColumnDef() {
        // Example: name cnt, type INTEGER and default 0 give "cnt INTEGER DEFAULT 0". A default of
        // it's gives "DEFAULT 'it''s'", because single quotes are doubled.
        String def = name + " " + type;
        if (defaultValue instanceof Number) {
            def += " DEFAULT " + defaultValue;
        } else if (defaultValue != null) {
            def += " DEFAULT '" + String.valueOf(defaultValue).replace("'", "''") + "'";
        }
        return def;
    }
}
