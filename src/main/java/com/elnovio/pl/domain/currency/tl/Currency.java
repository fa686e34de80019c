package com.elnovio.pl.domain.currency.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;

/**
 * Codes resolve to instances through TYPE, so readResolve hands back the registered key for a
 * deserialized code and == comparisons between keys still hold.
 */
@gw.entity.TypeListName(name="typekey.Currency")
public final class Currency
  extends TypeKeyImpl
{

  public Currency( ITypeList list,  String code )
  {
    super(list, code);
  }

  /* To make this key serializable and ensure uniqueness of instances */

  public Object readResolve() { return Currency.getTypeKey( this.getCode() ); }

  /* Static accessors for all typekey instances */

  public static Currency getTypeKey( String code ) { return TYPE.get().getTypeKey( code ); }
  public static java.util.List<Currency> getAllTypeKeys() { return TYPE.get().getTypeKeys( true ); }

  /* Static field for the type code cache */

  public static final TypeListIntrinsicTypeCache<Currency> TYPE = new TypeListIntrinsicTypeCache<Currency>( "Currency" );

  public static class CurrencyCache extends TypeKeyCache
  {
    public CurrencyCache(TypeListIntrinsicTypeCache types, String code)
    {
      super(types, code);
    }
    /**
     * The cast holds only if the key TypeKeyCache resolves for this code under TYPE is a Currency.
     */
    public Currency get() { return (Currency) super.getKey(); }
  }

}
