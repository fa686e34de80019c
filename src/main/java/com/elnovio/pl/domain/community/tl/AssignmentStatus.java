/*
 * Typed keys for the AssignmentStatus type list, reached by code through TYPE or through the four
 * TC_ constants. Each constant stores TYPE and its code, and its get() casts the key the base
 * cache resolves. getTypeKey, getAllTypeKeys and readResolve each go through TYPE.get().
 */
package com.elnovio.pl.domain.community.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

/**
 * Community - used in conjunction with Assignments
 * <p/>
 *
 * Assignment Statuses for New Assignments
 *
 *
 */
@TypeListName(name = "typekey.AssignmentStatus")
public final class AssignmentStatus extends TypeKeyImpl
{

  /**
   * For typesafe blk functions
   */
  public static class AssignmentStatusCache extends TypeKeyCache
  {
    public AssignmentStatusCache( TypeListIntrinsicTypeCache dayOfTheWeekTypeCache, String strCode )
    {
      super( dayOfTheWeekTypeCache, strCode);
    }

    public AssignmentStatus get()
    {
      // A key of another class here throws ClassCastException rather than returning null.
      return (AssignmentStatus) super.getKey();
    }
  }

  public static final TypeListIntrinsicTypeCache<AssignmentStatus> TYPE = new TypeListIntrinsicTypeCache<AssignmentStatus> ( "AssignmentStatus" );

  /**
   * These rely on TYPE being initialised first, since static fields run in textual order.
   */
  public static final AssignmentStatusCache TC_ASSIGNED = new AssignmentStatusCache(TYPE,  "assigned");
  public static final AssignmentStatusCache TC_MANUAL = new AssignmentStatusCache(TYPE,  "manual");
  public static final AssignmentStatusCache TC_PENDINGASSIGNMENT = new AssignmentStatusCache(TYPE,  "pendingassignment");
  public static final AssignmentStatusCache TC_UNASSIGNED = new AssignmentStatusCache(TYPE,  "unassigned");

  public AssignmentStatus(ITypeList type, String strCode) {
    super(type, strCode);
  }

  public static AssignmentStatus getTypeKey( String strCode) {
    return TYPE.get().getTypeKey(strCode);
  }

  public static List<AssignmentStatus> getAllTypeKeys() {
    // The flag true is passed unchanged to the list's getTypeKeys, and the result is that call's
    // list.
    return TYPE.get().getTypeKeys( true );
  }

  @Override
  public Object readResolve() {
    return getTypeKey(getCode());
  }
}
