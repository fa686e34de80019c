/*
 * Turns a property element into a PropertyDataImpl with name, nullability and value. On finishing,
 * it adds that data to the constant map built by its parent processor.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.impl.ConstantMapDataImpl;
import com.elnovio.pl.persistence.metadata.impl.PropertyDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataObject;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.simplexml.SimpleXmlNode;

import org.jetbrains.annotations.NotNull;

/**
 * This class handles property elements and adds each one to the enclosing constant map.
 */
public class PropertyElementProcessor extends ElementProcessor {

  private final PropertyDataImpl _result;


  protected PropertyElementProcessor(SimpleXmlNode nodeToProcess, WritableMetadataService owningService, ElementProcessor parent, DeclLocation declLocation, WritableMetadataErrorList errorList, boolean customerExtension) {
    super(nodeToProcess, owningService, parent, declLocation, errorList, customerExtension);
    _result = new PropertyDataImpl();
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
    _result.setName(getAttribs().get(NAME_ATTRIB));
    _result.setNullable(Boolean.valueOf(getAttribs().get(NULLOK_ATTRIB)));
    _result.setValue(getAttribs().get(VALUE_ATTRIB));

  }

  /**
   * Runs the base finishing first; the parent processor's result must then be a
   * ConstantMapDataImpl, and any other type throws ClassCastException.
   */
  @Override
  protected void finishProcessing() {
    super.finishProcessing();
    ((ConstantMapDataImpl) getParentProcessor().getResult()).addProperty(_result);
  }

  public static final String NAME_ATTRIB = "name";
  public static final String NULLOK_ATTRIB = "nullOk";
  public static final String VALUE_ATTRIB = "value";
}
