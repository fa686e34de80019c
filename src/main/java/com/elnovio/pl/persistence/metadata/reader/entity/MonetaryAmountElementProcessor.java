/*
 * Builds a MonetaryAmountDataImpl from the attributes of a monetary amount element. The
 * constructor creates the result before calling processAttributes, which writes to it.
 * processAttributes lets FieldElementProcessor read its attributes first, then copies the amount
 * and currency names, column names, range, precision, scale and flags. Child elements are
 * discarded.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.impl.MonetaryAmountDataImpl;
import com.elnovio.pl.persistence.metadata.impl.MonetaryAmountRange;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataObject;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.simplexml.SimpleXmlNode;

import org.jetbrains.annotations.NotNull;

/**
 * This class handles monetaryamount elements
 *
 */
public class MonetaryAmountElementProcessor extends FieldElementProcessor {

  private MonetaryAmountDataImpl _result;

  protected MonetaryAmountElementProcessor(SimpleXmlNode nodeToProcess, WritableMetadataService owningService, ElementProcessor parent, DeclLocation declLocation, WritableMetadataErrorList errorList, boolean customerExtension) {
    super(nodeToProcess, owningService, parent, declLocation, errorList, customerExtension);
    _result = new MonetaryAmountDataImpl();
    processAttributes();
  }

  @Override
  WritableMetadataObject getResult() {
    return _result;
  }

  @Override
  protected void addChild(@NotNull Object processedChildElement) {  } // none currently.

  @Override
  protected void processAttributes() {
    super.processAttributes();
    // any is the default, replaced below only when amountRange is present.
    _result.setAmountRange(MonetaryAmountRange.any);
    _result.setAmountFieldName(getAttribs().get(AMOUNTNAME_ATTRIB));
    _result.setAmountColumnName(getAttribs().get(AMOUNTCOLNAME_ATTRIB));
    _result.setCurrencyFieldName(getAttribs().get(CURRENCYNAME_ATTRIB));
    // nullok is passed as the raw attribute text, so an absent attribute gives null.
    _result.setNullable(getAttribs().get("nullok"));
    // Boolean.valueOf is true only for "true" ignoring case, so an absent attribute gives false;
    // the same holds for overwrittenInStagingTable, scalable and scaleToCurrency.
    _result.setLoadable(Boolean.valueOf(getAttribs().get(LOADABLE_ATTRIB)));
    if (getAttribs().get(AMOUNTRANGE_ATTRIB) != null) {
      // valueOf throws IllegalArgumentException when the text names no MonetaryAmountRange
      // constant.
      _result.setAmountRange(MonetaryAmountRange.valueOf(getAttribs().get(AMOUNTRANGE_ATTRIB)));
    }
    _result.setCurrencyColumnName(getAttribs().get(CURRENCYCOLNAME_ATTRIB));
    _result.setExportable(getTrueIfNotSpecified(EXPORTABLE_ATTRIB));
    _result.setOverwrittenInStagingTable(Boolean.valueOf(getAttribs().get(OVERWRITTENINSTAGING_ATTRIB)));
    // Precision and scale are set only when given; parseInt throws NumberFormatException on text
    // such as "2.5".
    if (getAttribs().get(PRECISION_ATTRIB) != null) {
      _result.setPrecision(Integer.parseInt(getAttribs().get(PRECISION_ATTRIB)));
    }
    _result.setScaleable(Boolean.valueOf(getAttribs().get(SCALABLE_ATTRIB)));
    if (getAttribs().get(SCALE_ATTRIB) != null) {
      _result.setScale(Integer.parseInt(getAttribs().get(SCALE_ATTRIB)));
    }
    _result.setScaleToCurrency(Boolean.valueOf(getAttribs().get(SCALETOCURRENCY_ATTRIB)));
  }

  public static final String AMOUNTNAME_ATTRIB = "amountName";
  public static final String AMOUNTCOLNAME_ATTRIB = "amountColumnName";
  public static final String AMOUNTRANGE_ATTRIB = "amountRange";
  public static final String CURRENCYNAME_ATTRIB = "currencyName";
  public static final String CURRENCYCOLNAME_ATTRIB = "currencyColumnName";
  public static final String EXPORTABLE_ATTRIB = "exportable";
  public static final String LOADABLE_ATTRIB = "loadable";
  public static final String OVERWRITTENINSTAGING_ATTRIB = "overwrittenInStagingTable";
  public static final String PRECISION_ATTRIB = "precision";
  public static final String SCALABLE_ATTRIB = "scalable";
  public static final String SCALE_ATTRIB = "scale";
  public static final String SCALETOCURRENCY_ATTRIB = "scaleToCurrency";
}
