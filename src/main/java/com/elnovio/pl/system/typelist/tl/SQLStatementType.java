/*
 * Maps the typekey.SQLStatementType list onto Java. TYPE holds the list, and twenty-six
 * SQLStatementTypeCache constants each pair it with one fixed statement-kind code. getTypeKey and
 * getAllTypeKeys query the holder directly, a constant's get() goes through TypeKeyCache.getKey
 * and a cast, and readResolve reuses getTypeKey so deserialized keys come back through the same
 * lookup.
 */
package com.elnovio.pl.system.typelist.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

@TypeListName(name = "typekey.SQLStatementType")
public final class SQLStatementType extends TypeKeyImpl {
    public static class SQLStatementTypeCache extends TypeKeyCache {
        public SQLStatementTypeCache(TypeListIntrinsicTypeCache cache, String code) {
            super(cache, code);
        }

        public SQLStatementType get() {
            // The cast fails with ClassCastException if getKey yields something other than an
            // SQLStatementType.
            return (SQLStatementType) super.getKey();
        }
    }

    /**
     * Has to precede the constants below: static initialisation runs top to bottom, and any
     * constant placed above it would be built with a null holder.
     */
    public static final TypeListIntrinsicTypeCache<SQLStatementType> TYPE = new TypeListIntrinsicTypeCache<>("SQLStatementType");
    /**
     * Each code is the lowercase form of its constant's suffix, and the codes run in alphabetical
     * order, e.g. TC_ADDCOLUMN carries "addcolumn". Several come in opposing pairs:
     * createfk/dropfk, createpk/droppk, createindex/dropindex and createtable/droptable.
     */
    public static final SQLStatementTypeCache TC_ADDCOLUMN = new SQLStatementTypeCache(TYPE, "addcolumn");
    public static final SQLStatementTypeCache TC_ALTERCOLUMN = new SQLStatementTypeCache(TYPE, "altercolumn");
    public static final SQLStatementTypeCache TC_ALTERTABLEDEGREE = new SQLStatementTypeCache(TYPE, "altertabledegree");
    public static final SQLStatementTypeCache TC_COLUMNNULLABILITY = new SQLStatementTypeCache(TYPE, "columnnullability");
    public static final SQLStatementTypeCache TC_CREATEFK = new SQLStatementTypeCache(TYPE, "createfk");
    public static final SQLStatementTypeCache TC_CREATEINDEX = new SQLStatementTypeCache(TYPE, "createindex");
    public static final SQLStatementTypeCache TC_CREATEPK = new SQLStatementTypeCache(TYPE, "createpk");
    public static final SQLStatementTypeCache TC_CREATETABLE = new SQLStatementTypeCache(TYPE, "createtable");
    public static final SQLStatementTypeCache TC_DELETE = new SQLStatementTypeCache(TYPE, "delete");
    public static final SQLStatementTypeCache TC_DELETEDBSTATS = new SQLStatementTypeCache(TYPE, "deletedbstats");
    /**
     * disableidentityinsert and enableidentityinsert differ only in their first word, as do
     * deletedbstats and updatedbstats.
     */
    public static final SQLStatementTypeCache TC_DISABLEIDENTITYINSERT = new SQLStatementTypeCache(TYPE, "disableidentityinsert");
    public static final SQLStatementTypeCache TC_DROPCOLUMN = new SQLStatementTypeCache(TYPE, "dropcolumn");
    public static final SQLStatementTypeCache TC_DROPFK = new SQLStatementTypeCache(TYPE, "dropfk");
    public static final SQLStatementTypeCache TC_DROPINDEX = new SQLStatementTypeCache(TYPE, "dropindex");
    public static final SQLStatementTypeCache TC_DROPPK = new SQLStatementTypeCache(TYPE, "droppk");
    public static final SQLStatementTypeCache TC_DROPSEQUENCE = new SQLStatementTypeCache(TYPE, "dropsequence");
    public static final SQLStatementTypeCache TC_DROPTABLE = new SQLStatementTypeCache(TYPE, "droptable");
    public static final SQLStatementTypeCache TC_ENABLEIDENTITYINSERT = new SQLStatementTypeCache(TYPE, "enableidentityinsert");
    public static final SQLStatementTypeCache TC_INSERT = new SQLStatementTypeCache(TYPE, "insert");
    /**
     * An ordinary entry of the list with code "other", distinct from a null result of getTypeKey.
     */
    public static final SQLStatementTypeCache TC_OTHER = new SQLStatementTypeCache(TYPE, "other");
    public static final SQLStatementTypeCache TC_RENAMECOLUMN = new SQLStatementTypeCache(TYPE, "renamecolumn");
    public static final SQLStatementTypeCache TC_RENAMETABLE = new SQLStatementTypeCache(TYPE, "renametable");
    public static final SQLStatementTypeCache TC_SELECT = new SQLStatementTypeCache(TYPE, "select");
    public static final SQLStatementTypeCache TC_TRUNCATETABLE = new SQLStatementTypeCache(TYPE, "truncatetable");
    public static final SQLStatementTypeCache TC_UPDATE = new SQLStatementTypeCache(TYPE, "update");
    public static final SQLStatementTypeCache TC_UPDATEDBSTATS = new SQLStatementTypeCache(TYPE, "updatedbstats");

    public SQLStatementType(ITypeList type, String code) {
        super(type, code);
    }

    /**
     * Looks the code up in the list held by TYPE. A null result passes
     * through unchanged.
     */
    public static SQLStatementType getTypeKey(String code) {
        return TYPE.get().getTypeKey(code);
    }

    public static List<SQLStatementType> getAllTypeKeys() {
        // Passes true to getTypeKeys on the holder fetched at call time and returns that result
        // directly.
        return TYPE.get().getTypeKeys(true);
    }

    @Override
    public Object readResolve() {
        // Serialization hook: it substitutes the key getTypeKey finds for this code, so a null
        // lookup result would replace the read object with null.
        return getTypeKey(getCode());
    }
}
