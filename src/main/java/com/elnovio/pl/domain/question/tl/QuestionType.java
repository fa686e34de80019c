/*
 * Models question data types as typelist keys, with the TYPE cache named QuestionType mapping
 * codes to instances through TYPE.get() for both single and full lookups. Five TC_ constants,
 * Boolean through String, each wrap TYPE and one code, and QuestionTypeCache.get() returns that
 * key cast to QuestionType. readResolve reroutes deserialized keys through getTypeKey.
 */
package com.elnovio.pl.domain.question.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

@TypeListName( name =  "typekey.QuestionType"  )
public final class QuestionType extends TypeKeyImpl
{
  public static class QuestionTypeCache extends TypeKeyCache {
    public QuestionTypeCache(TypeListIntrinsicTypeCache parentCache, String code)
    {
      super(parentCache, code);
    }

    public QuestionType get()
    {
      // The cast fails at runtime if the parent cache yields a key of another type.
      return (QuestionType) getKey();
    }
  }

  /**
   * Declared ahead of the TC_ constants because static fields initialize top to bottom; placed
   * below them, each would get a null parent cache.
   */
  public static final TypeListIntrinsicTypeCache<QuestionType> TYPE = new TypeListIntrinsicTypeCache<QuestionType>("QuestionType");
  public static final QuestionTypeCache TC_BOOLEAN = new QuestionTypeCache(TYPE, "Boolean");
  public static final QuestionTypeCache TC_CHOICE = new QuestionTypeCache(TYPE, "Choice");
  public static final QuestionTypeCache TC_DATE = new QuestionTypeCache(TYPE, "Date");
  public static final QuestionTypeCache TC_INTEGER = new QuestionTypeCache(TYPE, "Integer");
  public static final QuestionTypeCache TC_STRING = new QuestionTypeCache(TYPE, "String");

  public QuestionType(ITypeList owner, String code)
  {
    super(owner, code);
  }

  public static QuestionType getTypeKey(String code)
  {
    // Assumes every key in this typelist is a QuestionType.
    return TYPE.get().getTypeKey(code);
  }

  public static List<QuestionType> getAllTypeKeys()
  {
    return TYPE.get().getTypeKeys( true );
  }
  
  /**
   * On deserialization Java uses this return value in place of the object just read, tying it to
   * the key looked up by its code.
   */
  @Override
  public Object readResolve()
  {
    return QuestionType.getTypeKey(getCode());
  }
}
