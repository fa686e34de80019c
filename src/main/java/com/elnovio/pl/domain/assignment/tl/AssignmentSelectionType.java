package com.elnovio.pl.domain.assignment.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

/**
 * Typekey for the AssignmentSelectionType typelist, with two codes: FromList and FromSearch.
 */
@TypeListName( name = "typekey.AssignmentSelectionType" )
public final class AssignmentSelectionType extends TypeKeyImpl
{
    public static class AssignmentSelectionTypeCache extends TypeKeyCache
    {
        public AssignmentSelectionTypeCache(TypeListIntrinsicTypeCache cache,
                java.lang.String code)
        {
            super(cache, code);
        }

        public AssignmentSelectionType get()
        {
            return (AssignmentSelectionType) super.getKey();
        }
    }

    /**
     * Declared before TC_FROMLIST and TC_FROMSEARCH on purpose. Java runs static initializers top
     * to bottom, and those constants receive TYPE as their cache.
     */
    public static final TypeListIntrinsicTypeCache<AssignmentSelectionType> TYPE = new TypeListIntrinsicTypeCache<AssignmentSelectionType>( "AssignmentSelectionType" );
    public static final AssignmentSelectionTypeCache TC_FROMLIST = new AssignmentSelectionTypeCache ( TYPE, "FromList" );
    public static final AssignmentSelectionTypeCache TC_FROMSEARCH = new AssignmentSelectionTypeCache ( TYPE, "FromSearch" );

    /**
     * Retrieves an instance of this TypeKey class based on the TypeList code
     * of the desired instance
     * @param code  The code of the desired instance (e.g. "office")
     * @return The requested instance
     */
    public static AssignmentSelectionType getTypeKey(String code)
    {
        return TYPE.get().getTypeKey(code);
    }

    /**
     * Returns a list of all instances in this typelist
     * @return The list
     */
    public static List<AssignmentSelectionType> getAllTypeKeys()
    {
        return TYPE.get().getTypeKeys(true);
    }

    /**
     * Constructor; <b>never</b> called directly
     */
    public AssignmentSelectionType( ITypeList theList, java.lang.String theCode )
    {
        super( theList, theCode );
    }

    /**
     * Returns the canonical instance for the deserialized code, so a deserialized key is the same
     * object the typelist hands out.
     */
    @Override
    public Object readResolve ()
    {
        return getTypeKey( getCode() );
    }
}
