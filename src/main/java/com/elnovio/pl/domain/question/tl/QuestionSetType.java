/*
 * Models question set types as typelist keys: the TYPE cache named QuestionSetType maps codes to
 * instances, and getTypeKey and getAllTypeKeys both read through TYPE.get(). Unlike the other two
 * typelist classes here, it declares no TC_ constants, so its keys are reached only by code or by
 * listing all of them.
 */
package com.elnovio.pl.domain.question.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

@TypeListName( name =  "typekey.QuestionSetType"  )
public final class QuestionSetType extends TypeKeyImpl
{
  public static class QuestionSetTypeCache extends TypeKeyCache {
    public QuestionSetTypeCache(TypeListIntrinsicTypeCache parentCache, String code)
    {
      super(parentCache, code);
    }

    public QuestionSetType get()
    {
      return (QuestionSetType) getKey();
    }
  }

  public static final TypeListIntrinsicTypeCache<QuestionSetType> TYPE = new TypeListIntrinsicTypeCache<QuestionSetType>("QuestionSetType");

  public QuestionSetType(ITypeList owner, String code)
  {
    super(owner, code);
  }

  public static QuestionSetType getTypeKey(String code)
  {
    // Assumes every key in this typelist is a QuestionSetType.
    return TYPE.get().getTypeKey(code);
  }

  public static List<QuestionSetType> getAllTypeKeys()
  {
    return TYPE.get().getTypeKeys( true );
  }
  
  /**
   * Replaces a deserialized instance with the key getTypeKey returns for its code.
   */
  @Override
  public Object readResolve()
  {
    return QuestionSetType.getTypeKey(getCode());
  }
}
