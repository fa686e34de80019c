/*
 * Typed access to the keys of the FinancialCriterion type list. The static TYPE cache resolves
 * that list, and getTypeKey and getAllTypeKeys read keys from it. The nested cache class resolves
 * one named code through the same TYPE and returns it as this class.
 */
package com.elnovio.pl.system.custom.gen;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.SubtypeKey;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

@TypeListName(name = "typekey.FinancialCriterion")
@SuppressWarnings("serial")
public final class FinancialCriterionIntSubtype
    extends SubtypeKey
{
  public static final TypeListIntrinsicTypeCache<FinancialCriterionIntSubtype> TYPE = new TypeListIntrinsicTypeCache<>(
      "FinancialCriterion");

  public static final FinancialCriterionIntSubtypeCache TC_FINANCIALCRITERION = new FinancialCriterionIntSubtypeCache(
      TYPE, "FinancialCriterion");

  public FinancialCriterionIntSubtype(
      ITypeList type,
      String code)
  {
    super(type, code);
  }

  @Override
  public Object readResolve()
  {
    // Serialization hook: the deserialized copy is replaced by whatever key the type list returns
    // for the same code, so callers get that list's instance back instead of a detached copy.
    return getTypeKey(getCode());
  }

  public static FinancialCriterionIntSubtype getTypeKey(
      String code)
  {
    return (FinancialCriterionIntSubtype) TYPE.get().getTypeKey(code);
  }

  public static List<FinancialCriterionIntSubtype> getAllTypeKeys()
  {
    return TYPE.get().getTypeKeys(true);
  }

  public static class FinancialCriterionIntSubtypeCache
      extends TypeKeyCache
  {
    public FinancialCriterionIntSubtypeCache(
        TypeListIntrinsicTypeCache cache,
        String code)
    {
      super(cache, code);
    }

    public FinancialCriterionIntSubtype get()
    {
      // Narrows the base key to this class; a key of any other class here would throw
      // ClassCastException.
      return (FinancialCriterionIntSubtype) super.getKey();
    }
  }
}
