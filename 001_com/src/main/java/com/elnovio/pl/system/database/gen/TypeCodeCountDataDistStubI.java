/*
 * Declares the accessor contract for entity.TypeCodeCountDataDist: a type code string, an Integer
 * count, and a link to a TypeKeyDataDist. The static property caches pair TYPE with a property
 * name, in the way TypeKeyDataDistStub passes its own caches to field reads and writes.
 */
package com.elnovio.pl.system.database.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.system.database.TypeCodeCountDataDist;
import com.elnovio.pl.system.database.TypeKeyDataDist;

import gw.entity.EntityName;

@EntityName(name="entity.TypeCodeCountDataDist")
public interface TypeCodeCountDataDistStubI extends KeyableBean {
    com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference<TypeCodeCountDataDist> TYPE = new com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference<>("entity.TypeCodeCountDataDist");
    com.elnovio.commons.metadata.types.ColumnPropertyInfoCache ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ID");
    com.elnovio.commons.metadata.types.ColumnPropertyInfoCache TYPECODE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "TypeCode");
    com.elnovio.commons.metadata.types.ColumnPropertyInfoCache TYPECODECOUNT_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "TypeCodeCount");
    com.elnovio.commons.metadata.types.LinkPropertyInfoCache TYPEKEYDATADIST_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "TypeKeyDataDist");

    String getTypeCode();

    void setTypeCode(String typeCode);

    Integer getTypeCodeCount();

    void setTypeCodeCount(Integer typeCodeCount);

    /**
     * The Key counterpart of the TypeKeyDataDist link, as TypeKeyDataDistStub reads an ID and a
     * bean from one link cache.
     */
    Key getTypeKeyDataDistID();

    TypeKeyDataDist getTypeKeyDataDist();

    void setTypeKeyDataDist(TypeKeyDataDist typeKeyDataDist);

    void mergeImportedTypeKeyDataDist(TypeKeyDataDist typeKeyDataDist);
}
