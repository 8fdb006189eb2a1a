/*
 * Holds a group of the game's rules as an oid, a display name and a sort order, each fixed by the
 * constructor.
 */
package com.pelnenix.bearing.game.model;

/**
 * A group of the game's rules.
 */
public class Category {

    private final String oid;
    private final String name;
    private final int sortOrder;

    public Category(String oid, String name, int sortOrder) {
        this.oid = oid;
        this.name = name;
        this.sortOrder = sortOrder;
    }

    public String getOid() {
        return oid;
    }

    public String getName() {
        return name;
    }

    public int getSortOrder() {
        return sortOrder;
    }
}
