package com.elnovio.pl.system.custom.gen;

import com.elnovio.commons.typelist.SubtypeKey;
import com.elnovio.pl.system.custom.FinancialCriterion;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;

import java.math.BigDecimal;

/**
 * Accessors for the FinancialCriterion entity. Each one reads or writes through a property cache
 * in FinancialCriterionStubI, so renaming a property there changes what these methods touch.
 */
@SuppressWarnings("serial")
public abstract class FinancialCriterionStub
    extends AbstractVersionableBeanProxy
    implements FinancialCriterionStubI
{
  /**
   * @return The value of the "AmountEnd" property
   */
  public BigDecimal getAmountEnd()
  {
    // The cast assumes the AmountEnd column holds a BigDecimal. A null field value passes through
    // the cast as null.
    return (BigDecimal) getFieldValueForCodegen(FinancialCriterionStubI.AMOUNTEND_PROP.get());
  }

  /**
   * @param value New value for "AmountEnd"
   */
  public void setAmountEnd(
      BigDecimal value)
  {
    setFieldValueForCodegen(FinancialCriterionStubI.AMOUNTEND_PROP.get(), value);
  }

  /**
   * @return The value of the "AmountStart" property
   */
  public BigDecimal getAmountStart()
  {
    return (BigDecimal) getFieldValueForCodegen(FinancialCriterionStubI.AMOUNTSTART_PROP.get());
  }

  /**
   * @param value New value for "AmountStart"
   */
  public void setAmountStart(
      BigDecimal value)
  {
    setFieldValueForCodegen(FinancialCriterionStubI.AMOUNTSTART_PROP.get(), value);
  }

  /**
   * @return The value of the "ChosenOption" property
   */
  public String getChosenOption()
  {
    return (String) getFieldValueForCodegen(FinancialCriterionStubI.CHOSENOPTION_PROP.get());
  }

  /**
   * @param value New value for "ChosenOption"
   */
  public void setChosenOption(
      String value)
  {
    setFieldValueForCodegen(FinancialCriterionStubI.CHOSENOPTION_PROP.get(), value);
  }

  /**
   * @return The value of the "Subtype" property
   */
  public SubtypeKey getSubtype()
  {
    // Subtype uses getFieldValue, not the codegen variant. SUBTYPE_DYNPROP is resolved against the
    // FinancialCriterion type on every call.
    return (SubtypeKey) getFieldValue(FinancialCriterionStubI.SUBTYPE_DYNPROP.get(FinancialCriterion.TYPE.get()));
  }

  /**
   * @param key New value for "Subtype"
   */
  public void setSubtype(
      SubtypeKey key)
  {
    // Writes through the same per-type property that getSubtype reads.
    setFieldValue(FinancialCriterionStubI.SUBTYPE_DYNPROP.get(FinancialCriterion.TYPE.get()), key);
  }
}
