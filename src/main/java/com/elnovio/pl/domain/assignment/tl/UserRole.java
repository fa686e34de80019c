package com.elnovio.pl.domain.assignment.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

/**
 * Typekey for the UserRole typelist. It declares no TC_ constants, so keys are reached only by
 * code through getTypeKey, or as a list through getAllTypeKeys.
 */
@TypeListName( name = "typekey.UserRole" )
public final class UserRole extends TypeKeyImpl
{
    public static class UserRoleCache extends TypeKeyCache
    {
        public UserRoleCache(TypeListIntrinsicTypeCache cache,
                java.lang.String code)
        {
            super(cache, code);
        }

        public UserRole get()
        {
            return (UserRole) super.getKey();
        }
    }

    public static final TypeListIntrinsicTypeCache<UserRole> TYPE = new TypeListIntrinsicTypeCache<UserRole>( "UserRole" );

    /**
     * Retrieves an instance of this TypeKey class based on the TypeList code
     * of the desired instance
     * @param code  The code of the desired instance (e.g. "office")
     * @return The requested instance
     */
    public static UserRole getTypeKey(String code)
    {
        return TYPE.get().getTypeKey(code);
    }

    /**
     * Returns a list of all instances in this typelist
     * @return The list
     */
    public static List<UserRole> getAllTypeKeys()
    {
        return TYPE.get().getTypeKeys(true);
    }

    /**
     * Constructor; <b>never</b> called directly
     */
    public UserRole( ITypeList theList, java.lang.String theCode )
    {
        super( theList, theCode );
    }

    /**
     * Replaces a deserialized copy with the registered instance for the same code, so identity
     * checks stay valid.
     */
    @Override
    public Object readResolve ()
    {
        return getTypeKey( getCode() );
    }
}
