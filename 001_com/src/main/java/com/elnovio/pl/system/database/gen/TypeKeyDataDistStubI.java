/*
 * Declares the accessor contract for entity.TypeKeyDataDist. It exposes a NumNonNull count and a
 * TypeKeyName string as columns, a link to a TableDataDist, and an array of TypeCodeCountDataDist
 * children. TypeKeyDataDistStub implements every method here by passing the matching static
 * property cache to its inherited field access.
 */
package com.elnovio.pl.system.database.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.system.database.TableDataDist;
import com.elnovio.pl.system.database.TypeCodeCountDataDist;
import com.elnovio.pl.system.database.TypeKeyDataDist;

import gw.entity.EntityName;

@EntityName(name="entity.TypeKeyDataDist")
public interface TypeKeyDataDistStubI extends KeyableBean {
    com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference<TypeKeyDataDist> TYPE = new com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference<>("entity.TypeKeyDataDist");
    com.elnovio.commons.metadata.types.ColumnPropertyInfoCache ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ID");
    com.elnovio.commons.metadata.types.ColumnPropertyInfoCache NUMNONNULL_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "NumNonNull");
    /**
     * A single link cache serves the ID getter, the bean getter, the setter and the merge method
     * in the stub.
     */
    com.elnovio.commons.metadata.types.LinkPropertyInfoCache TABLEDATADIST_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "TableDataDist");
    /**
     * The add and remove methods both modify the TypeCodeCountDataDists array through this one
     * cache.
     */
    com.elnovio.commons.metadata.types.ArrayPropertyInfoCache TYPECODECOUNTDATADISTS_PROP = new com.elnovio.commons.metadata.types.ArrayPropertyInfoCache(TYPE, "TypeCodeCountDataDists");
    com.elnovio.commons.metadata.types.ColumnPropertyInfoCache TYPEKEYNAME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "TypeKeyName");

    Integer getNumNonNull();

    void setNumNonNull(Integer numNonNull);

    /**
     * Gives the linked TableDataDist's Key, read from the same link as getTableDataDist.
     */
    Key getTableDataDistID();

    TableDataDist getTableDataDist();

    void setTableDataDist(TableDataDist tableDataDist);

    void mergeImportedTableDataDist(TableDataDist tableDataDist);

    String getTypeKeyName();

    void setTypeKeyName(String typeKeyName);

    TypeCodeCountDataDist[] getTypeCodeCountDataDists();

    void addToTypeCodeCountDataDists(TypeCodeCountDataDist element);

    /**
     * The stub loads the bean for this Key from its bundle before removing it.
     */
    void removeFromTypeCodeCountDataDists(Key elementID);

    void removeFromTypeCodeCountDataDists(TypeCodeCountDataDist element);
}
