/*
 * Subtype key for the "ExternalContactRef" type list, with a nested cache whose get() returns the
 * key already cast to this class. The static block builds the TYPE cache first, then the two code
 * caches from it. Lookups by code go through TYPE, and readResolve swaps a deserialized instance
 * for the one getTypeKey returns for the same code.
 */
package com.elnovio.pl.domain.contact.gen;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.SubtypeKey;

import gw.entity.ITypeList;

import java.util.List;

public final class ExternalContactRefIntSubtype extends SubtypeKey
{

    public static class ExternalContactRefIntSubtypeCache extends TypeKeyCache
    {

        public ExternalContactRefIntSubtypeCache(TypeListIntrinsicTypeCache typeCache, String code)
        {
            super(typeCache, code);
        }

        public ExternalContactRefIntSubtype get()
        {
            return (ExternalContactRefIntSubtype) super.getKey();
        }
    }

    public static final TypeListIntrinsicTypeCache TYPE;
    public static final ExternalContactRefIntSubtypeCache TC_ADDRESSBOOKCONTACTREF;
    public static final ExternalContactRefIntSubtypeCache TC_CTCSRCHADPTCONTACTREF;
    public ExternalContactRefIntSubtype(ITypeList typeList, String code)
    {
        super(typeList, code);
    }


    /**
     * The key found for the code is cast to this class; a key of any other class fails here with a
     * ClassCastException.
     */
    public static ExternalContactRefIntSubtype getTypeKey(String code)
    {
        return (ExternalContactRefIntSubtype)TYPE.get().getTypeKey(code);
    }

    
    public static List getAllTypeKeys()
    {
        return TYPE.get().getTypeKeys();
    }
    
    /**
     * Deserialization returns the key held by the type list for this code instead of the newly
     * read object.
     */
    public Object readResolve()
    {
        return getTypeKey(getCode());
    }

    static 
    {
        // TYPE must be set first, because both code caches are built from it.
        TYPE = new TypeListIntrinsicTypeCache("ExternalContactRef");
        TC_ADDRESSBOOKCONTACTREF = new ExternalContactRefIntSubtypeCache(TYPE, "AddressBookContactRef");
        TC_CTCSRCHADPTCONTACTREF = new ExternalContactRefIntSubtypeCache(TYPE, "CtcSrchAdptContactRef");
    }
}
