package com.elnovio.pl.domain.community.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

/**
 * Community - used in conjunction with User
 * <p/>
 *
 * Different vacation status types used to define the current state of the user in relation to vacation
 *
 * @see #TC_ATWORK = Currently Not On Vacation
 * @see #TC_INACTIVE
 * @see #TC_ONVACATION =  Currently on vacation
 *
 */
@TypeListName(name = "typekey.VacationStatusType")
public final class VacationStatusType extends TypeKeyImpl
{

  /**
   * For typesafe blk functions
   */
  public static class VacationStatusTypeCache extends TypeKeyCache
  {
    public VacationStatusTypeCache( TypeListIntrinsicTypeCache dayOfTheWeekTypeCache, String strCode )
    {
      super( dayOfTheWeekTypeCache, strCode);
    }

    /**
     * The cast holds because each constant below is built from TYPE; a cache from another list
     * would throw ClassCastException.
     */
    public VacationStatusType get()
    {
      return (VacationStatusType) super.getKey();
    }
  }

  public static final TypeListIntrinsicTypeCache<VacationStatusType> TYPE = new TypeListIntrinsicTypeCache<VacationStatusType> ( "VacationStatusType" );

  /**
   * TYPE is declared first because static fields initialize top to bottom; placed above it, these
   * would receive null.
   */
  public static final VacationStatusTypeCache TC_ATWORK = new VacationStatusTypeCache(TYPE,  "atwork");
  public static final VacationStatusTypeCache TC_INACTIVE = new VacationStatusTypeCache(TYPE,  "inactive");
  public static final VacationStatusTypeCache TC_ONVACATION = new VacationStatusTypeCache(TYPE,  "onvacation");

  public VacationStatusType(ITypeList type, String strCode) {
    super(type, strCode);
  }

   public static VacationStatusType getTypeKey( String strCode) {
    return TYPE.get().getTypeKey(strCode);
  }

  public static List<VacationStatusType> getAllTypeKeys() {
    return TYPE.get().getTypeKeys( true );
  }

  /**
   * After deserialization the object is swapped for getTypeKey's result on the same code.
   */
  @Override
  public Object readResolve() {
    return getTypeKey(getCode());
  }

}
