/*
 * Gives typed access to the typekey.TableUpdateStatsType list and names three codes, Histogram,
 * Index and Table, as constants bound to TYPE. getTypeKey, getAllTypeKeys and readResolve all
 * consult the same holder.
 */
package com.elnovio.pl.system.typelist.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

@TypeListName(name = "typekey.TableUpdateStatsType")
public final class TableUpdateStatsType extends TypeKeyImpl {
    public static class TableUpdateStatsTypeCache extends TypeKeyCache {
        public TableUpdateStatsTypeCache(TypeListIntrinsicTypeCache cache, String code) {
            super(cache, code);
        }

        public TableUpdateStatsType get() {
            // A cast over TypeKeyCache.getKey; it fails with ClassCastException if the key is not
            // a TableUpdateStatsType.
            return (TableUpdateStatsType) super.getKey();
        }
    }

    /**
     * Placed above the constants because they read it during static initialisation, which runs in
     * source order.
     */
    public static final TypeListIntrinsicTypeCache<TableUpdateStatsType> TYPE = new TypeListIntrinsicTypeCache<>("TableUpdateStatsType");
    /**
     * Unlike the lowercase codes of the other type lists in this package, these keep a capital
     * first letter. For example, TC_INDEX carries "Index": the constant name is all uppercase, but
     * the code is not.
     */
    public static final TableUpdateStatsTypeCache TC_HISTOGRAM = new TableUpdateStatsTypeCache(TYPE, "Histogram");
    public static final TableUpdateStatsTypeCache TC_INDEX = new TableUpdateStatsTypeCache(TYPE, "Index");
    public static final TableUpdateStatsTypeCache TC_TABLE = new TableUpdateStatsTypeCache(TYPE, "Table");

    public TableUpdateStatsType(ITypeList type, String code) {
        super(type, code);
    }

    public static TableUpdateStatsType getTypeKey(String code) {
        return TYPE.get().getTypeKey(code);
    }

    public static List<TableUpdateStatsType> getAllTypeKeys() {
        return TYPE.get().getTypeKeys(true);
    }

    @Override
    public Object readResolve() {
        return getTypeKey(getCode());
    }
}
