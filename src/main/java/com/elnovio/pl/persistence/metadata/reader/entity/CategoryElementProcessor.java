/*
 * Reads a category element's code and typelist attributes into a CategoryDataImpl and ignores any
 * child elements.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.impl.CategoryDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataObject;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.simplexml.SimpleXmlNode;

import org.jetbrains.annotations.NotNull;

public class CategoryElementProcessor extends ElementProcessor {
  /**
   * Initialized at declaration so that it exists when the constructor calls processAttributes.
   */
  private final CategoryDataImpl _result = new CategoryDataImpl();

  // Attribute names (i.e., key names in the attribute map)
  public static final String CODE_ATTRIB = "code";
  public static final String TYPELIST_ATTRIB = "typelist";

  protected CategoryElementProcessor(SimpleXmlNode nodeToProcess,
                                     WritableMetadataService owningService,
                                     ElementProcessor parent,
                                     DeclLocation declLocation,
                                     WritableMetadataErrorList errorList,
                                     boolean customerExtension) {
    super(nodeToProcess, owningService, parent, declLocation, errorList, customerExtension);
    processAttributes();
  }

  @Override
  WritableMetadataObject getResult() {
    return _result;
  }

  @Override
  protected void addChild(@NotNull Object processedChildElement) {

  }

  @Override
  protected void processAttributes() {
    // Both values are stored as given and are null when the attribute is absent.
    _result.setCode(getAttribs().get(CODE_ATTRIB));
    _result.setTypelistName(getAttribs().get(TYPELIST_ATTRIB));
  }
}
