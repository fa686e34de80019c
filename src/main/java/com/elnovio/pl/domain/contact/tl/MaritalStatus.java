/*
 * Typekey class for the MaritalStatus type list. The static TYPE cache is the single entry point:
 * getTypeKey and getAllTypeKeys both call TYPE.get(), and readResolve goes back through getTypeKey
 * so that callers work with the keys TYPE hands out.
 */
package com.elnovio.pl.domain.contact.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

/**Cached Type List typekey.MaritalStatus
 *
 */
@TypeListName(name = "typekey.MaritalStatus")
public final class MaritalStatus extends TypeKeyImpl
{
  public static class MaritalStatusCache extends TypeKeyCache {
    public MaritalStatusCache(TypeListIntrinsicTypeCache cache, String code){super(cache, code);}

    /**
     * Casts whatever key the base cache resolves for the stored code, so a key of another class
     * fails here with ClassCastException.
     */
    public MaritalStatus get(){return (MaritalStatus)super.getKey();}
  }

  public static final TypeListIntrinsicTypeCache<MaritalStatus> TYPE = new TypeListIntrinsicTypeCache<>("MaritalStatus");

  public MaritalStatus(ITypeList type, String code){super(type, code);}

  public static MaritalStatus getTypeKey(String code)
  {
    return TYPE.get().getTypeKey(code);
  }

  public static List<MaritalStatus> getAllTypeKeys()
  {
    return TYPE.get().getTypeKeys(true);
  }

  @Override
  public Object readResolve()
  {
    // Java serialization uses the returned object in place of the one just read, so a deserialized
    // copy is replaced by the key looked up by its code.
    return getTypeKey(getCode());
  }
}
