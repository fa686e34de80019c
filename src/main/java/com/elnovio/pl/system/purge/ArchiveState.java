package com.elnovio.pl.system.purge;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

/**
 * Type-safe key for the <tt>typekey.ArchiveState</tt> type list.
 */
@TypeListName(name = "typekey.ArchiveState")
public final class ArchiveState extends TypeKeyImpl {
  //--------------------------------------------------------------------------
  //  Static Methods
  //--------------------------------------------------------------------------
  /**
   * Returns the <tt>ArchiveState</tt> with the specified code.
   *
   * @param   code the specified code.
   *
   * @return  the <tt>ArchiveState</tt> for the code.
   */
  public static ArchiveState getTypeKey(final String code) {
    // TYPE is built for ArchiveState; lookups go through that shared cache,
    // so a given code always resolves against the same type list.
    return TYPE.get().getTypeKey(code);
  }

  /**
   * Returns a <tt>List</tt> of the <tt>ArchiveState</tt> type keys.
   *
   * @return  a <tt>List</tt> of <tt>ArchiveState</tt> type keys.
   */
  public static List<ArchiveState> getAllTypeKeys() {
    // The boolean argument is passed straight to the cache, which decides which keys it returns.
    return TYPE.get().getTypeKeys(true);
  }

  //--------------------------------------------------------------------------
  //  Fields
  //--------------------------------------------------------------------------
  /**
   * The {@link TypeListIntrinsicTypeCache} instance corresponding
   * to the <tt>ArchiveState</tt> type list.
   */
  public static final TypeListIntrinsicTypeCache<ArchiveState> TYPE =
    new TypeListIntrinsicTypeCache<ArchiveState>("ArchiveState");

  /**
   * TYPE must stay declared above this field. Static fields initialise in textual order, so moving
   * it below would hand this cache a null type list.
   */
  public static final ArchiveStateCache TC_ARCHIVED =
    new ArchiveStateCache(ArchiveState.TYPE, "archived");

  /**
   * This cache holds only the code and the type list cache it resolves the key through.
   */
  public static final ArchiveStateCache TC_RETRIEVING =
    new ArchiveStateCache(ArchiveState.TYPE, "retrieving");

  //--------------------------------------------------------------------------
  //  Constructors
  //--------------------------------------------------------------------------
  /**
   * Constructs a new <tt>ArchiveState</tt> for the specified
   * <tt>ITypeList</tt> and code.
   *
   * @param   type the specified <tt>ITypeList</tt>.
   * @param   code the specified code.
   */
  public ArchiveState(final ITypeList type, final String code) {
    super(type, code);
  }

  //--------------------------------------------------------------------------
  //  TypeKeyCache Classes
  //--------------------------------------------------------------------------
  /**
   * A <code>TypeKeyCache</code> for the <tt>ArchiveState</tt>
   * type list.
   */
  public static class ArchiveStateCache extends TypeKeyCache {
    /**
     * Creates an <tt>ArchiveStateCache</tt> instance corresponding to the
     * <tt>ArchiveState</tt> with the specified
     * <code>TypeListIntrinsicTypeCache</code>
     * and code.
     *
     * @param   ithisTypeListCache the specified {@link TypeListIntrinsicTypeCache}
     *          instance.
     * @param   code the value of the type key code property.
     */
    public ArchiveStateCache(final TypeListIntrinsicTypeCache ithisTypeListCache,
                             final String code) {
      super(ithisTypeListCache, code);
    }

    /**
     * Returns the <tt>ArchiveState</tt> instance
     * corresponding to this cache instance.
     *
     * @return  the <tt>ArchiveState</tt> instance
     *          corresponding to this cache instance.
     */
    public ArchiveState get() {
      // The cast holds because the cache was built with ArchiveState.TYPE.
      return (ArchiveState)super.getKey();
    }
  }

  /**
   * Java serialization calls readResolve after reading an instance. Returning the key looked up by
   * code swaps the new copy for the one held in the type list, so identity comparisons still work
   * after a round trip.
   */
  @Override
  public Object readResolve() {
    return getTypeKey(getCode());
  }
}
