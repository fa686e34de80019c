/*
 * Typekey class for the OrganizationType list. Lookups by code, the list of all keys and
 * readResolve each go through the static TYPE cache, so every path reaches the same source of
 * keys.
 */
package com.elnovio.pl.domain.contact.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

/**Cached Type List typekey.OrganizationType
 *
 */
@TypeListName(name = "typekey.OrganizationType")
public final class OrganizationType extends TypeKeyImpl
{
  public static class OrganizationTypeCache extends TypeKeyCache {
    /**
     * Passes the untyped cache and the code to TypeKeyCache; get then narrows the result to
     * OrganizationType.
     */
    public OrganizationTypeCache(TypeListIntrinsicTypeCache cache, String code){super(cache, code);}

    public OrganizationType get(){return (OrganizationType)super.getKey();}
  }

  public static final TypeListIntrinsicTypeCache<OrganizationType> TYPE = new TypeListIntrinsicTypeCache<>("OrganizationType");

  /**
   * Binds the key to its list and code through TypeKeyImpl; this class declares no instance fields
   * of its own.
   */
  public OrganizationType(ITypeList type, String code){super(type, code);}

  public static OrganizationType getTypeKey(String code)
  {
    // Throws ClassCastException if the list returns a key of another type for this code.
    return TYPE.get().getTypeKey(code);
  }

  public static List<OrganizationType> getAllTypeKeys()
  {
    return TYPE.get().getTypeKeys(true);
  }

  @Override
  public Object readResolve()
  {
    // A deserialized OrganizationType is replaced by whatever getTypeKey returns for its code,
    // including any exception that lookup raises.
    return getTypeKey(getCode());
  }
}
