/*
 * Accepts an element and discards its content, keeping only where the element was declared. The
 * result is a private IgnoredElement that holds the DeclLocation. Attribute handling, child
 * handling and completion are all empty, so nothing from the element reaches the parent.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataObject;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.simplexml.SimpleXmlNode;

import org.jetbrains.annotations.NotNull;

/**
 * This node processor can process (i.e., ignore) nodes in the entity
 * schema.
 */
public class IgnoredElementProcessor extends ElementProcessor {

  private final IgnoredElement _result;

  IgnoredElementProcessor(
      SimpleXmlNode nodeToProcess,
      WritableMetadataService owningService,
      ElementProcessor parent,
      DeclLocation declLocation,
      WritableMetadataErrorList errorList,
      boolean customerExtension) {
    super(
        nodeToProcess, owningService, parent, declLocation, errorList, customerExtension);
    // The constructor does not call processAttributes, which is empty anyway. The placeholder is
    // built from the declaration location alone.
    _result = new IgnoredElement(declLocation);
  }

  @Override
  public WritableMetadataObject getResult() {
    return _result;
  }

  @Override
  public void addChild(@NotNull Object processedChildElement) { }

  /**
   * This method is empty and does not call super, so the base completion steps do not run for an
   * ignored element.
   */
  @Override
  protected void finishProcessing() {
  }

  @Override
  protected void processAttributes() { }

  /**
   * This class serves no other purpose except to store the declaration location
   * of this ignored element.
   */
  private static class IgnoredElement extends WritableMetadataObject {

    IgnoredElement(DeclLocation declLocation ) {
      setDeclLocation(declLocation);
    }
  }

}
