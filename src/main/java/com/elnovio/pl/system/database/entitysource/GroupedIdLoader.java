/*
 * Base for loaders that map each parent key to its set of child keys, with shared helpers that
 * read keys from rows laid out as parent link, key, then optional subtype, and that give parents
 * without results an empty set.
 */
package com.elnovio.pl.system.database.entitysource;

import com.elnovio.pl.system.database.query.impl.QueryHelper;

import gw.api.database.QueryRow;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.entity.TypeKey;
import gw.pl.persistence.core.Key;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

abstract class GroupedIdLoader<T>
{
    /**
     * EffDatedIdLoader sends at most this many fixed ids in one IN clause.
     */
    protected static final int PARTITION_SIZE = 1000;

    public abstract Map<T, Set<Key>> load(Set<T> parentKeys, IEntityType childType, ILinkPropertyInfo parentFK, QueryHelper helper);

    protected static Key getKeyFromRow(QueryRow row)
    {
        Key key = (Key) row.getColumn(1);
        // A subtype column, when present, replaces the key's entity type while keeping its id
        // value.
        if (row.containsColumn(2))
        {
            TypeKey subtype = (TypeKey) row.getColumn(2);
            return new Key(subtype.getEntityType(), key.getValue());
        }
        else
        {
            return key;
        }
    }

    protected static Key getParentKeyFromRow(QueryRow row)
    {
        return (Key) row.getColumn(0);
    }

    /**
     * There can be some entries where nothing has been filled in the result map because there were no results.  This
     * adds these entries back in.
     */
    protected final void fillEmptyEntries(Map<T, Set<Key>> result, Set<T> parentKeys)
    {
        for (T key : parentKeys)
        {
            if (!result.containsKey(key))
            {
                result.put(key, Collections.<Key>emptySet());
            }
        }
    }
}
