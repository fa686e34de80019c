/*
 * Concrete processor for a view entity column element. It owns a ViewColumnDataImpl that the
 * inherited attribute handling fills, including the path to the primary entity's field. Child
 * elements are accepted but add nothing.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.impl.ViewColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataObject;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.simplexml.SimpleXmlNode;

import org.jetbrains.annotations.NotNull;

public class ViewEntityColumnElementProcessor extends ViewEntityColumnBaseElementProcessor
{
  /**
   * Initialized at declaration, which Java runs once the superclass constructor returns, so the
   * field exists when this constructor calls processAttributes.
   */
  private ViewColumnDataImpl _result = new ViewColumnDataImpl();

  protected ViewEntityColumnElementProcessor(SimpleXmlNode nodeToProcess, WritableMetadataService owningService,
                                                ElementProcessor parent, DeclLocation declLocation,
                                                WritableMetadataErrorList errorList, boolean customerExtension)
  {
    super(nodeToProcess, owningService, parent, declLocation, errorList, customerExtension);
    processAttributes();
  }

  @Override
  WritableMetadataObject getResult() {
    return _result;
  }

  /**
   * The body is empty, so the result of any nested element is discarded.
   */
  @Override
  protected void addChild(@NotNull Object processedChildElement) {

  }
}
