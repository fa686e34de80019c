/*
 * Reads an exclude element's code attribute into an ExcludeDataImpl, which getResult exposes to
 * the parent processor. Nested children are discarded.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.impl.ExcludeDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataObject;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.simplexml.SimpleXmlNode;

import org.jetbrains.annotations.NotNull;

public class ExcludeElementProcessor extends ElementProcessor {

  private final ExcludeDataImpl _result;

  public static final String CODE_ATTRIB = "code";

  protected ExcludeElementProcessor(SimpleXmlNode nodeToProcess,
                                    WritableMetadataService owningService,
                                    ElementProcessor parent,
                                    DeclLocation declLocation,
                                    WritableMetadataErrorList errorList,
                                    boolean customerExtension) {
    super(nodeToProcess, owningService, parent, declLocation, errorList, customerExtension);
    // Assigned before processAttributes, because that call writes the code into _result; an absent
    // code attribute stores null.
    _result = new ExcludeDataImpl();
    processAttributes();
  }

  @Override
  WritableMetadataObject getResult() {
    return _result;
  }

  /**
   * No child element of an exclude is kept.
   */
  @Override
  protected void addChild(@NotNull Object processedChildElement) {
  }

  @Override
  protected void processAttributes() {
    _result.setCode(getAttribs().get(CODE_ATTRIB));
  }
}
