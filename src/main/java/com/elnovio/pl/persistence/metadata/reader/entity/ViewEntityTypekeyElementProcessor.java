/*
 * Builds a ViewTypekeyDataImpl from a view-entity typekey element: construction passes the node
 * and its context to ViewEntityColumnBaseElementProcessor, then processes attributes, and
 * getResult returns that object.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.impl.ViewTypekeyDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataObject;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.simplexml.SimpleXmlNode;

import org.jetbrains.annotations.NotNull;

public class ViewEntityTypekeyElementProcessor extends ViewEntityColumnBaseElementProcessor
{
  private ViewTypekeyDataImpl _result = new ViewTypekeyDataImpl();

  protected ViewEntityTypekeyElementProcessor(SimpleXmlNode nodeToProcess, WritableMetadataService owningService,
                                              ElementProcessor parent, DeclLocation declLocation,
                                              WritableMetadataErrorList errorList, boolean customerExtension) {
    super(nodeToProcess, owningService, parent, declLocation, errorList, customerExtension);
    // This is placed after super(...), when _result is already initialized, so getResult() calls
    // made while attributes are processed see the object.
    processAttributes();
  }

  @Override
  WritableMetadataObject getResult() {
    return _result;
  }

  /**
   * Each child handed in is ignored, so nested elements add nothing to _result.
   */
  @Override
  protected void addChild(@NotNull Object processedChildElement) {
    // no child elements expected
  }
}
