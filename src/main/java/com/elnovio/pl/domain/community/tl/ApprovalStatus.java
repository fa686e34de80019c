/*
 * Typed keys for the ApprovalStatus type list. TYPE names the list, and each TC_ constant pairs
 * TYPE with one code, such as "approved", whose get() returns the matching key. Lookups by code
 * and of all keys go through TYPE.get().
 */
package com.elnovio.pl.domain.community.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

/**
 * Community - Record who approved a document, object, etc
 * <p/>
 *
 * Approval statuses.
 *
 */
@TypeListName(name = "typekey.ApprovalStatus")
public final class ApprovalStatus extends TypeKeyImpl
{

  /**
   * For typesafe blk functions
   */
  public static class ApprovalStatusCache extends TypeKeyCache
  {
    public ApprovalStatusCache( TypeListIntrinsicTypeCache dayOfTheWeekTypeCache, String strCode )
    {
      super( dayOfTheWeekTypeCache, strCode);
    }

    public ApprovalStatus get()
    {
      return (ApprovalStatus) super.getKey();
    }
  }

  public static final TypeListIntrinsicTypeCache<ApprovalStatus> TYPE = new TypeListIntrinsicTypeCache<ApprovalStatus> ( "ApprovalStatus" );

  /**
   * These stay below TYPE because static fields initialise in textual order, so placed above it
   * they would receive a null TYPE.
   */
  public static final ApprovalStatusCache TC_APPROVED = new ApprovalStatusCache(TYPE,  "approved");
  public static final ApprovalStatusCache TC_REJECTED = new ApprovalStatusCache(TYPE,  "rejected");
  public static final ApprovalStatusCache TC_UNAPPROVED = new ApprovalStatusCache(TYPE,  "unapproved");

  public ApprovalStatus(ITypeList type, String strCode) {
    super(type, strCode);
  }

  public static ApprovalStatus getTypeKey( String strCode) {
    return TYPE.get().getTypeKey(strCode);
  }

  public static List<ApprovalStatus> getAllTypeKeys() {
    return TYPE.get().getTypeKeys( true );
  }

  @Override
  public Object readResolve() {
    // Serialization keeps the returned value, so a deserialized key is replaced by the list's key
    // for the same code.
    return getTypeKey(getCode());
  }
}
