/*
 * Expands each declared monetary amount field of every entity and delegate in the metadata service
 * into two columns: a scalar amount column and a currency typekey column. Both columns copy the
 * name, column name, deprecation, getter scriptability, nullability, loadability and customer
 * extension flag from the monetary amount. Both are system-managed and have hidden setters. The
 * amount column's data type follows the amount range, and the currency column uses the Currency
 * typelist. The monetary amount field itself stays declared, and the entity and delegate overloads
 * differ only in which owner receives the new fields.
 */
package com.elnovio.pl.persistence.metadata.reader;

import com.elnovio.pl.persistence.metadata.DelegateData;
import com.elnovio.pl.persistence.metadata.EntityData;
import com.elnovio.pl.persistence.metadata.FieldData;
import com.elnovio.pl.persistence.metadata.FieldDeclarationType;
import com.elnovio.pl.persistence.metadata.MonetaryAmountData;
import com.elnovio.pl.persistence.metadata.ScriptabilityLevel;
import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.DelegateDataImpl;
import com.elnovio.pl.persistence.metadata.impl.MonetaryAmountDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ScalarColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.TypekeyColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;

import java.util.HashSet;
import java.util.Set;

public class PostParseMonetaryAmountColumnCreator {

  public PostParseMonetaryAmountColumnCreator() {
  }

  public void addColumnsForMonetaryAmounts(WritableMetadataService mds) {
    for (EntityData entityData : mds.getAllEntities()) {
      addColumnsForMonetaryAmounts(entityData, mds);
    }

    for (DelegateData delegateData : mds.getAllDelegates()) {
      addColumnsForMonetaryAmounts(delegateData, mds);
    }
  }

  public void addColumnsForMonetaryAmounts(DelegateData delegateData, WritableMetadataService mds) {
    // Copies the declared fields into a set before looping, because processMonetaryAmount adds
    // fields to this same owner during iteration. HashSet order means several amounts on one owner
    // are expanded in no fixed order.
    Set<FieldData> declaredFields = new HashSet<FieldData>(delegateData.getDeclaredFields());

    for (FieldData fieldData : declaredFields) {
      if (fieldData instanceof MonetaryAmountData) {
        // Assumes that every delegate returned by the service is a DelegateDataImpl; any other
        // type fails this cast.
        processMonetaryAmount(mds, (DelegateDataImpl) delegateData, (MonetaryAmountData) fieldData);
      }
    }
  }

  public void addColumnsForMonetaryAmounts(EntityData entityData, WritableMetadataService mds) {
    Set<FieldData> declaredFields = new HashSet<FieldData>(entityData.getDeclaredFields());

    for (FieldData fieldData : declaredFields) {
      if (fieldData instanceof MonetaryAmountData) {
        // Assumes that every entity holding a monetary amount is a BaseEntityDataImpl.
        processMonetaryAmount(mds, (BaseEntityDataImpl) entityData, (MonetaryAmountData) fieldData);
      }
    }
  }

  void processMonetaryAmount(WritableMetadataService mds,
                             DelegateDataImpl delegateData,
                             MonetaryAmountData monetaryAmountData) {
    // For each amount, the amount column is added before the currency column.
    ScalarColumnDataImpl amountField = getAmountColumnData((MonetaryAmountDataImpl) monetaryAmountData);

    delegateData.addField(amountField);

    TypekeyColumnDataImpl currencyField = getCurrencyColumnData(mds, (MonetaryAmountDataImpl) monetaryAmountData);

    delegateData.addField(currencyField);
  }

  void processMonetaryAmount(WritableMetadataService mds,
                             BaseEntityDataImpl entityData,
                             MonetaryAmountData monetaryAmountData) {

    // Same steps as the delegate overload, but the two columns are added to an entity instead.
    ScalarColumnDataImpl amountField = getAmountColumnData((MonetaryAmountDataImpl) monetaryAmountData);

    entityData.addField(amountField);

    TypekeyColumnDataImpl currencyField = getCurrencyColumnData(mds, (MonetaryAmountDataImpl) monetaryAmountData);

    entityData.addField(currencyField);
  }

  private TypekeyColumnDataImpl getCurrencyColumnData(WritableMetadataService mds,
                                                      MonetaryAmountDataImpl monetaryAmountData) {
    TypekeyColumnDataImpl currencyField = new TypekeyColumnDataImpl(mds);
    boolean customerExtension = monetaryAmountData.isCustomerExtension();
    currencyField.setCustomerExtension(customerExtension);
    currencyField.setName(monetaryAmountData.getCurrencyFieldName());
    currencyField.setColumnName(monetaryAmountData.getCurrencyColumnName());
    currencyField.setDeprecated(monetaryAmountData.isDeprecated());
    currencyField.setGetterScriptability(monetaryAmountData.getGetterScriptability());
    // The setter is always hidden; only the getter scriptability is taken from the monetary
    // amount.
    currencyField.setSetterScriptability(ScriptabilityLevel.hidden);
    currencyField.setNullable(monetaryAmountData.isNullable());
    currencyField.setFieldDeclarationType(FieldDeclarationType.SystemManaged);
    currencyField.setTypelistName("Currency");
    currencyField.setLoadable(monetaryAmountData.isLoadable());

    return currencyField;
  }

  private ScalarColumnDataImpl getAmountColumnData(MonetaryAmountDataImpl monetaryAmountData) {
    // Plain money is kept for any range without a case below. For example, range positive gives
    // positivemoney, and a range with no sign restriction stays money. A null range throws
    // NullPointerException at the switch.
    String type = "money";

    switch (monetaryAmountData.getAmountRange()) {
      case nonpositive: type = "nonpositivemoney";    break;
      case negative:    type = "negativemoney";       break;
      case positive:    type = "positivemoney";       break;
      case nonnegative: type = "nonnegativemoney";    break;
    }

    boolean customerExtension = monetaryAmountData.isCustomerExtension();
    ScalarColumnDataImpl amountField = new ScalarColumnDataImpl();
    amountField.setCustomerExtension(customerExtension);
    amountField.setName(monetaryAmountData.getAmountFieldName());
    amountField.setColumnName(monetaryAmountData.getAmountColumnName());
    amountField.setDeprecated(monetaryAmountData.isDeprecated());
    amountField.setGetterScriptability(monetaryAmountData.getGetterScriptability());
    // This mirrors the currency column: same flags, hidden setter and system-managed declaration,
    // so the pair behaves consistently.
    amountField.setSetterScriptability(ScriptabilityLevel.hidden);
    amountField.setNullable(monetaryAmountData.isNullable());
    amountField.setFieldDeclarationType(FieldDeclarationType.SystemManaged);
    amountField.setLoadable(monetaryAmountData.isLoadable());

    amountField.setDataTypeName(type);

    return amountField;
  }
}
