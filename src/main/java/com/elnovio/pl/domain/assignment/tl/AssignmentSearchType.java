package com.elnovio.pl.domain.assignment.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

/**
 * Typekey wrapper for the AssignmentSearchType typelist. Instances come from the TYPE cache, not
 * from callers.
 */
@TypeListName( name = "typekey.AssignmentSearchType" )
public final class AssignmentSearchType extends TypeKeyImpl
{
    public static class AssignmentSearchTypeCache extends TypeKeyCache
    {
        public AssignmentSearchTypeCache(TypeListIntrinsicTypeCache cache,
                java.lang.String code)
        {
            super(cache, code);
        }

        public AssignmentSearchType get()
        {
            return (AssignmentSearchType) super.getKey();
        }
    }

    /**
     * TYPE must stay declared above the TC_ constants. Static fields initialize in textual order,
     * so moving it below would hand them a null cache.
     */
    public static final TypeListIntrinsicTypeCache<AssignmentSearchType> TYPE = new TypeListIntrinsicTypeCache<AssignmentSearchType>( "AssignmentSearchType" );
    public static final AssignmentSearchTypeCache TC_GROUP = new AssignmentSearchTypeCache ( TYPE, "Group" );
    public static final AssignmentSearchTypeCache TC_QUEUE = new AssignmentSearchTypeCache ( TYPE, "Queue" );
    public static final AssignmentSearchTypeCache TC_USER = new AssignmentSearchTypeCache ( TYPE, "User" );

    /**
     * Retrieves an instance of this TypeKey class based on the TypeList code
     * of the desired instance
     * @param code  The code of the desired instance (e.g. "office")
     * @return The requested instance
     */
    public static AssignmentSearchType getTypeKey(String code)
    {
        return TYPE.get().getTypeKey(code);
    }

    /**
     * Returns a list of all instances in this typelist
     * @return The list
     */
    public static List<AssignmentSearchType> getAllTypeKeys()
    {
        return TYPE.get().getTypeKeys(true);
    }

    /**
     * Constructor; <b>never</b> called directly
     */
    public AssignmentSearchType( ITypeList theList, java.lang.String theCode )
    {
        super( theList, theCode );
    }

    /**
     * Deserialization swaps the stream copy for the instance the typelist holds, so == comparisons
     * against the TC_ keys keep working.
     */
    @Override
    public Object readResolve ()
    {
        return getTypeKey( getCode() );
    }
}
