/*
 * Collects typecode references into a TypecodesDataImpl. Each processed child that is a
 * TypecodeDataImpl is added to the result, and the element has no attributes of its own.
 * TypecodeElementProcessor checks whether its parent's result is a TypecodesDataImpl to decide
 * that it should read only the typecode attribute.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.impl.TypecodeDataImpl;
import com.elnovio.pl.persistence.metadata.impl.TypecodesDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataObject;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.simplexml.SimpleXmlNode;

import org.jetbrains.annotations.NotNull;

public class TypecodesElementProcessor extends ElementProcessor {
  private final TypecodesDataImpl _result;

  protected TypecodesElementProcessor(SimpleXmlNode nodeToProcess, WritableMetadataService owningService, ElementProcessor parent,
                                      DeclLocation declLocation, WritableMetadataErrorList errorList,
                                      boolean customerExtension) {
    super(nodeToProcess, owningService, parent, declLocation, errorList, customerExtension);
    // Created before processAttributes, so getResult is ready for children that inspect their
    // parent's result.
    _result = new TypecodesDataImpl();
    processAttributes();
  }

  WritableMetadataObject getResult() {
    return _result;
  }

  protected void addChild(@NotNull Object processedChildElement) {
    // Children of any other type are ignored without error.
    if (processedChildElement instanceof TypecodeDataImpl) {
      _result.addTypecode((TypecodeDataImpl) processedChildElement);
    }
  }

  /**
   * Left empty because this element has no attributes to read.
   */
  protected void processAttributes() {
  }
}
