/*
 * Turns a scalar column XML element into a ScalarColumnDataImpl. The EntityColumnElementProcessor
 * base reads the shared column attributes, and this class adds its own on top of them. Attributes
 * are read once, in the constructor, after the field initializer has created the result object.
 * The element takes no children, and getResult exposes the filled object to whatever drives the
 * processor.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.impl.ScalarColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataObject;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.simplexml.SimpleXmlNode;

import org.jetbrains.annotations.NotNull;

public class ScalarColumnElementProcessor extends EntityColumnElementProcessor {
  // ---------- CONSTANTS ------------
  private static final String ALLOWINITIALVALUEFORUPGRADE_ATTRIB = "allowInitialValueForUpgrade";
  private static final String AUTOINCREMENT_ATTRIB = "autoincrement";
  private static final String LOADABLE_ATTRIB = "loadable";
  private static final String SCALABLE_ATTRIB = "scalable";

  // ---------- VARIABLES ------------
  @NotNull
  private final ScalarColumnDataImpl _result = new ScalarColumnDataImpl();

  // ---------- CONSTRUCTORS ---------
  protected ScalarColumnElementProcessor(@NotNull SimpleXmlNode nodeToProcess,
                                         @NotNull WritableMetadataService metadataService,
                                         @NotNull ElementProcessor parentElementProcessor,
                                         @NotNull DeclLocation declLocation,
                                         @NotNull WritableMetadataErrorList metadataErrorList,
                                         boolean customerExtension) {
    super(nodeToProcess, metadataService, parentElementProcessor, declLocation, metadataErrorList, customerExtension);

    // Runs after super() returns and after the _result field initializer, so the result object
    // exists when attributes are written.
    processAttributes();
  }

  // ---------- METHODS --------------
  @Override
  protected void processAttributes() {
    // Base column attributes are read first, and the scalar-specific ones below are then set on
    // the same result.
    super.processAttributes();

    // Boolean.valueOf gives true only for a case-insensitive "true". An absent value or any other
    // text, such as "yes", gives false.
    _result.setAllowInitialValueForUpgrade(Boolean.valueOf(getAttribs().get(ALLOWINITIALVALUEFORUPGRADE_ATTRIB)));
    // Autoincrement is passed on as raw attribute text and is not converted to a boolean here.
    _result.setAutoIncrement(getAttribs().get(AUTOINCREMENT_ATTRIB));
    _result.setDataTypeName(getAttribs().get("type"));
    _result.setDefaultValue(getAttribs().get("default"));
    // Unlike the flags read with Boolean.valueOf, loadable defaults to true when the attribute is
    // left out.
    _result.setLoadable(getTrueIfNotSpecified(ScalarColumnElementProcessor.LOADABLE_ATTRIB));

    _result.setScalable(Boolean.valueOf(getAttribs().get(SCALABLE_ATTRIB)));
    _result.setSupportsLinguisticSearch(Boolean.valueOf(getAttribs().get("supportsLinguisticSearch")));
  }

  @Override
  protected void addChild(@NotNull Object processedChildElement) {
    // There are no valid children for this type
  }

  /**
   * Returns the same instance that processAttributes filled during construction.
   */
  @NotNull
  WritableMetadataObject getResult() {
    return _result;
  }

}
