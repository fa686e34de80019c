package com.elnovio.pl.system.custom.gen;

import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.pl.system.custom.FinancialCriterion;
import com.elnovio.pl.system.entity.SubtypeBean;
import com.elnovio.pl.system.entity.VersionableBean;

import gw.entity.EntityName;

import java.math.BigDecimal;

/**
 * EntityName and TYPE must name the same entity, entity.FinancialCriterion.
 */
@EntityName(name = "entity.FinancialCriterion")
public interface FinancialCriterionStubI
    extends SubtypeBean, VersionableBean
{
  /**
   * Interface fields initialize in textual order, so TYPE must stay above the property caches
   * built from it.
   */
  EntityIntrinsicTypeReference<FinancialCriterion> TYPE
    = new EntityIntrinsicTypeReference<FinancialCriterion>("entity.FinancialCriterion");

  /**
   * Each property cache is looked up by name against TYPE, so every string here must match a
   * property name on the entity.
   */
  ColumnPropertyInfoCache BEANVERSION_PROP = new ColumnPropertyInfoCache(TYPE, "BeanVersion");

  ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");

  // Properties cache for this type
  /**
   * Property info for property "AmountEnd"
   */
  ColumnPropertyInfoCache AMOUNTEND_PROP = new ColumnPropertyInfoCache(TYPE, "AmountEnd");

  /**
   * Property info for property "AmountStart"
   */
  ColumnPropertyInfoCache AMOUNTSTART_PROP = new ColumnPropertyInfoCache(TYPE, "AmountStart");

  /**
   * Property info for property "ChosenOption"
   */
  ColumnPropertyInfoCache CHOSENOPTION_PROP = new ColumnPropertyInfoCache(TYPE, "ChosenOption");

  /**
   * @return The value of the "AmountEnd" property
   */
  public BigDecimal getAmountEnd();

  /**
   * @param value New value for "AmountEnd"
   */
  public void setAmountEnd(
      BigDecimal value);

  /**
   * @return The value of the "AmountStart" property
   */
  public BigDecimal getAmountStart();

  /**
   * @param value New value for "AmountStart"
   */
  public void setAmountStart(
      BigDecimal value);

  /**
   * @return The value of the "ChosenOption" property
   */
  public String getChosenOption();

  /**
   * @param value New value for "ChosenOption"
   */
  public void setChosenOption(
      String value);
}
