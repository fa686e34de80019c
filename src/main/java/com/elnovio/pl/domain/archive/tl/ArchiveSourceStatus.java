/*
 * Defines the ArchiveSourceStatus typelist as a final type-key class. TYPE identifies the typelist
 * by name, and each TC_ constant is a cache for one code that yields the matching
 * ArchiveSourceStatus from get(). The static lookups delegate to TYPE.get(). readResolve maps a
 * deserialized instance back to the typelist's key for its code.
 */
package com.elnovio.pl.domain.archive.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

@TypeListName(name = "typekey.ArchiveSourceStatus")
public final class ArchiveSourceStatus extends TypeKeyImpl
{
  /**
   * Casts the key returned by the base cache to ArchiveSourceStatus, so callers of a TC_
   * constant's get() need no cast.
   */
  public static class ArchiveSourceStatusCache extends TypeKeyCache
  {
    public ArchiveSourceStatusCache(TypeListIntrinsicTypeCache cache, String code)
    {
      super(cache, code);
    }

    public ArchiveSourceStatus get()
    {
      return (ArchiveSourceStatus)super.getKey();
    }
  }

  /**
   * Keep TYPE above the TC_ constants, since static initializers run top to bottom and every
   * constant is constructed from it.
   */
  public static final  TypeListIntrinsicTypeCache<ArchiveSourceStatus> TYPE = new TypeListIntrinsicTypeCache<ArchiveSourceStatus>("ArchiveSourceStatus");
  public static final ArchiveSourceStatusCache TC_AVAILABLE = new ArchiveSourceStatusCache(TYPE,"available");
  public static final ArchiveSourceStatusCache TC_FAILURE = new ArchiveSourceStatusCache(TYPE,"failure");
  public static final ArchiveSourceStatusCache TC_MANUALLY = new ArchiveSourceStatusCache(TYPE,"manually");
  public static final ArchiveSourceStatusCache TC_NOTCONFIG = new ArchiveSourceStatusCache(TYPE,"notconfig");
  public static final ArchiveSourceStatusCache TC_NOTENABLED = new ArchiveSourceStatusCache(TYPE,"notenabled");
  public static final ArchiveSourceStatusCache TC_NOTSTARTED = new ArchiveSourceStatusCache(TYPE,"notstarted");
  public static final ArchiveSourceStatusCache TC_QUEUE = new ArchiveSourceStatusCache(TYPE,"queue");

  // These constructors should never be called explicitly
  public ArchiveSourceStatus(ITypeList type, String code)
  {
    super(type, code);
  }

  public static ArchiveSourceStatus getTypeKey(String code)
  {
    return ArchiveSourceStatus.TYPE.get().getTypeKey(code);
  }

  public static List<ArchiveSourceStatus> getAllTypeKeys()
  {
    return ArchiveSourceStatus.TYPE.get().getTypeKeys(true);
  }

  public Object readResolve()
  {
    // During deserialization, Java uses this return value in place of the read object, so callers
    // receive the typelist's key for the code rather than a separate copy.
    return ArchiveSourceStatus.getTypeKey(getCode());
  }
}
