package com.elnovio.pl.domain.autosync.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

/**
 * Typekey for the AutoSync typelist, with three codes: Allow, Disallow and Suspended.
 */
@TypeListName( name = "typekey.AutoSync" )
public final class AutoSync extends TypeKeyImpl
{
    public static class AutoSyncCache extends TypeKeyCache
    {
        public AutoSyncCache(TypeListIntrinsicTypeCache cache,
                java.lang.String code)
        {
            super(cache, code);
        }

        public AutoSync get()
        {
            return (AutoSync) super.getKey();
        }
    }

    /**
     * Keep this above the TC_ constants. Each of them is constructed with TYPE, and static fields
     * are set in declaration order.
     */
    public static final TypeListIntrinsicTypeCache<AutoSync> TYPE = new TypeListIntrinsicTypeCache<AutoSync>( "AutoSync" );
    public static final AutoSyncCache TC_ALLOW = new AutoSyncCache ( TYPE, "Allow" );
    public static final AutoSyncCache TC_DISALLOW = new AutoSyncCache ( TYPE, "Disallow" );
    public static final AutoSyncCache TC_SUSPENDED = new AutoSyncCache ( TYPE, "Suspended" );

    /**
     * Retrieves an instance of this TypeKey class based on the TypeList code
     * of the desired instance
     * @param code  The code of the desired instance (e.g. "office")
     * @return The requested instance
     */
    public static AutoSync getTypeKey(String code)
    {
        return TYPE.get().getTypeKey(code);
    }

    /**
     * Returns a list of all instances in this typelist
     * @return The list
     */
    public static List<AutoSync> getAllTypeKeys()
    {
        return TYPE.get().getTypeKeys(true);
    }

    /**
     * Constructor; <b>never</b> called directly
     */
    public AutoSync( ITypeList theList, java.lang.String theCode )
    {
        super( theList, theCode );
    }

    /**
     * Resolves a deserialized AutoSync to the registered instance with the same code, so identity
     * comparisons with TC_ALLOW and the others still hold.
     */
    @Override
    public Object readResolve ()
    {
        return getTypeKey( getCode() );
    }
}
