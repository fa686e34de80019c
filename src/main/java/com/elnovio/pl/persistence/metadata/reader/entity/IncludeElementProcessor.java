/*
 * Reads the code attribute of an include element into an IncludeDataImpl. Children are ignored.
 * Since finishProcessing is not overridden, the inherited completion decides what happens to the
 * result, and nothing here attaches it to a parent.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.impl.IncludeDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataObject;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.simplexml.SimpleXmlNode;

import org.jetbrains.annotations.NotNull;

public class IncludeElementProcessor extends ElementProcessor {
  /**
   * The field initializer runs before the constructor body, so the object exists when
   * processAttributes stores the code.
   */
  private final IncludeDataImpl _result = new IncludeDataImpl();

  public static final String CODE_ATTRIB = "code";

  protected IncludeElementProcessor(SimpleXmlNode nodeToProcess,
                                    WritableMetadataService owningService,
                                    ElementProcessor parent,
                                    DeclLocation declLocation,
                                    WritableMetadataErrorList errorList,
                                    boolean customerExtension) {
    super(nodeToProcess, owningService, parent, declLocation, errorList,
        customerExtension);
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
    // The code value is copied as-is; it is not trimmed or validated here.
    _result.setCode(getAttribs().get(CODE_ATTRIB));
  }
}
