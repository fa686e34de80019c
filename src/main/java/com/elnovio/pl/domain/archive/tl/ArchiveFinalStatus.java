/*
 * Defines the ArchiveFinalStatus typelist as a final type-key class. A TYPE cache names the
 * typelist, and there is one nested-cache constant per code, each returning the matching
 * ArchiveFinalStatus from get(). Lookup by code and the full list both go through TYPE.get().
 * readResolve replaces a deserialized object with the key the typelist returns for the same code.
 */
package com.elnovio.pl.domain.archive.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

@TypeListName(name = "typekey.ArchiveFinalStatus")
public final class ArchiveFinalStatus extends TypeKeyImpl
{
  /**
   * Narrows the base cache's getKey result to ArchiveFinalStatus, so the TC_ constants give typed
   * keys without casts at call sites.
   */
  public static class ArchiveFinalStatusCache extends TypeKeyCache
  {
    public ArchiveFinalStatusCache(TypeListIntrinsicTypeCache cache, String code)
    {
      super(cache, code);
    }

    public ArchiveFinalStatus get()
    {
      return (ArchiveFinalStatus)super.getKey();
    }
  }

  /**
   * TYPE must precede the TC_ constants, because static fields initialize in textual order and
   * each constant is built from it.
   */
  public static final  TypeListIntrinsicTypeCache<ArchiveFinalStatus> TYPE = new TypeListIntrinsicTypeCache<ArchiveFinalStatus>("ArchiveFinalStatus");
  public static final ArchiveFinalStatusCache TC_FAILEDCOMMIT = new ArchiveFinalStatusCache(TYPE,"failedcommit");
  public static final ArchiveFinalStatusCache TC_FAILEDIMPORT = new ArchiveFinalStatusCache(TYPE,"failedimport");
  public static final ArchiveFinalStatusCache TC_FAILEDPRESTORE = new ArchiveFinalStatusCache(TYPE,"failedprestore");
  public static final ArchiveFinalStatusCache TC_FAILEDSTORE = new ArchiveFinalStatusCache(TYPE,"failedstore");
  public static final ArchiveFinalStatusCache TC_FAILEDUPGRADE = new ArchiveFinalStatusCache(TYPE,"failedupgrade");
  public static final ArchiveFinalStatusCache TC_SUCCEEDED = new ArchiveFinalStatusCache(TYPE,"succeeded");
  public static final ArchiveFinalStatusCache TC_UPGRADEWARNINGS = new ArchiveFinalStatusCache(TYPE,"upgradewarnings");

  // These constructors should never be called explicitly
  public ArchiveFinalStatus(ITypeList type, String code)
  {
    super(type, code);
  }

  public static ArchiveFinalStatus getTypeKey(String code)
  {
    return ArchiveFinalStatus.TYPE.get().getTypeKey(code);
  }

  public static List<ArchiveFinalStatus> getAllTypeKeys()
  {
    return ArchiveFinalStatus.TYPE.get().getTypeKeys(true);
  }

  public Object readResolve()
  {
    // Java serialization calls readResolve, so a deserialized key is swapped for whatever
    // getTypeKey returns for its code instead of being kept as a separate copy.
    return ArchiveFinalStatus.getTypeKey(getCode());
  }
}
