/*
 * Typekey class for the PrimaryPhoneType list, with named handles for the home, mobile and work
 * codes. All lookups go through the static TYPE cache. The handles are built on TYPE and resolve
 * their key through get(), and readResolve maps deserialized keys back through getTypeKey.
 */
package com.elnovio.pl.domain.contact.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

/**Cached Type List typekey.PrimaryPhoneType
 *
 */
@TypeListName(name = "typekey.PrimaryPhoneType")
public final class PrimaryPhoneType extends TypeKeyImpl
{
  public static class PrimaryPhoneTypeCache extends TypeKeyCache {
    public PrimaryPhoneTypeCache(TypeListIntrinsicTypeCache cache, String code){super(cache, code);}

    /**
     * Narrows the key that the base cache resolves for this handle's code; a key of another class
     * throws ClassCastException.
     */
    public PrimaryPhoneType get(){return (PrimaryPhoneType)super.getKey();}
  }

  public static final TypeListIntrinsicTypeCache<PrimaryPhoneType> TYPE = new TypeListIntrinsicTypeCache<>("PrimaryPhoneType");
  /**
   * Static fields initialize in textual order, so these handles must stay below TYPE; if one were
   * declared above it, that handle would receive null.
   */
  public static final PrimaryPhoneTypeCache TC_HOME = new PrimaryPhoneTypeCache(TYPE, "home");
  public static final PrimaryPhoneTypeCache TC_MOBILE = new PrimaryPhoneTypeCache(TYPE, "mobile");
  public static final PrimaryPhoneTypeCache TC_WORK = new PrimaryPhoneTypeCache(TYPE, "work");

  public PrimaryPhoneType(ITypeList type, String code)
  {
    super(type, code);
  }

  public static PrimaryPhoneType getTypeKey(String code)
  {
    return TYPE.get().getTypeKey(code);
  }

  public static List<PrimaryPhoneType> getAllTypeKeys()
  {
    return TYPE.get().getTypeKeys(true);
  }

  @Override
  public Object readResolve()
  {
    // On deserialization the object read from the stream is swapped for the key looked up by its
    // code.
    return getTypeKey(getCode());
  }
}
