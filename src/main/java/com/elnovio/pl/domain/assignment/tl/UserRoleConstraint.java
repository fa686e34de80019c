package com.elnovio.pl.domain.assignment.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

/**
 * Typekey for the UserRoleConstraint typelist, with a single declared code.
 */
@TypeListName( name = "typekey.UserRoleConstraint" )
public final class UserRoleConstraint extends TypeKeyImpl
{
    public static class UserRoleConstraintCache extends TypeKeyCache
    {
        public UserRoleConstraintCache(TypeListIntrinsicTypeCache cache,
                java.lang.String code)
        {
            super(cache, code);
        }

        public UserRoleConstraint get()
        {
            return (UserRoleConstraint) super.getKey();
        }
    }

    /**
     * Must precede TC_OBJECTOWNER, which is built from TYPE during the same static initialization.
     */
    public static final TypeListIntrinsicTypeCache<UserRoleConstraint> TYPE = new TypeListIntrinsicTypeCache<UserRoleConstraint>( "UserRoleConstraint" );
    /**
     * Its code is lowercase, unlike the capitalised codes of the sibling typelists.
     */
    public static final UserRoleConstraintCache TC_OBJECTOWNER = new UserRoleConstraintCache ( TYPE, "objectowner" );

    /**
     * Retrieves an instance of this TypeKey class based on the TypeList code
     * of the desired instance
     * @param code  The code of the desired instance (e.g. "office")
     * @return The requested instance
     */
    public static UserRoleConstraint getTypeKey(String code)
    {
        return TYPE.get().getTypeKey(code);
    }

    /**
     * Returns a list of all instances in this typelist
     * @return The list
     */
    public static List<UserRoleConstraint> getAllTypeKeys()
    {
        return TYPE.get().getTypeKeys(true);
    }

    /**
     * Constructor; <b>never</b> called directly
     */
    public UserRoleConstraint( ITypeList theList, java.lang.String theCode )
    {
        super( theList, theCode );
    }

    /**
     * Deserialization resolves back to the typelist's own instance for this code.
     */
    @Override
    public Object readResolve ()
    {
        return getTypeKey( getCode() );
    }
}
