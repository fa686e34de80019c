/*
 * Models question formats as typelist keys: the TYPE cache named QuestionFormat maps codes to
 * QuestionFormat instances, and getTypeKey and getAllTypeKeys both read through TYPE.get(). Each
 * TC_ constant pairs TYPE with one code, and its get() returns the key the parent cache yields,
 * cast to QuestionFormat. readResolve sends deserialized keys back through getTypeKey by their
 * code.
 */
package com.elnovio.pl.domain.question.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

@TypeListName( name =  "typekey.QuestionFormat"  )
public final class QuestionFormat extends TypeKeyImpl
{
  public static class QuestionFormatCache extends TypeKeyCache {
    public QuestionFormatCache(TypeListIntrinsicTypeCache parentCache, String code)
    {
      super(parentCache, code);
    }

    public QuestionFormat get()
    {
      // The cast fails at runtime if the parent cache yields a key of another type.
      return (QuestionFormat) getKey();
    }
  }

  /**
   * TYPE must stay above the TC_ constants because static fields initialize in textual order;
   * moved below them, each would receive null as its parent cache.
   */
  public static final TypeListIntrinsicTypeCache<QuestionFormat> TYPE = new TypeListIntrinsicTypeCache<QuestionFormat>("QuestionFormat");
  public static final QuestionFormatCache TC_BOOLEANCHECKBOX = new QuestionFormatCache(TYPE, "BooleanCheckbox");
  public static final QuestionFormatCache TC_CHOICERADIO = new QuestionFormatCache(TYPE, "ChoiceRadio");
  public static final QuestionFormatCache TC_CHOICESELECT = new QuestionFormatCache(TYPE, "ChoiceSelect");
  public static final QuestionFormatCache TC_DATEFIELD = new QuestionFormatCache(TYPE, "DateField");
  public static final QuestionFormatCache TC_INTEGERFIELD = new QuestionFormatCache(TYPE, "IntegerField");
  public static final QuestionFormatCache TC_STRINGFIELD = new QuestionFormatCache(TYPE, "StringField");

  public QuestionFormat(ITypeList owner, String code)
  {
    super(owner, code);
  }

  public static QuestionFormat getTypeKey(String code)
  {
    // Assumes every key in this typelist is a QuestionFormat.
    return TYPE.get().getTypeKey(code);
  }

  public static List<QuestionFormat> getAllTypeKeys()
  {
    return TYPE.get().getTypeKeys( true );
  }
  
  /**
   * Java serialization calls this after reading an object and uses its result instead, so a
   * deserialized key becomes whatever getTypeKey returns for its code.
   */
  @Override
  public Object readResolve()
  {
    return QuestionFormat.getTypeKey(getCode());
  }
}
