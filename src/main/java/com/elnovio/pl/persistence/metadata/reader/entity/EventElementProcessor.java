/*
 * Turns an event element into an EventDataImpl that holds the element's name and description, and
 * ignores any child elements.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.impl.EventDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataObject;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.simplexml.SimpleXmlNode;

import org.jetbrains.annotations.NotNull;

public class EventElementProcessor extends ElementProcessor {

  private EventDataImpl _result;

  public static final String DESCRIPTION_ATTRIB = "description";
  public static final String NAME_ATTRIB = "name";

  protected EventElementProcessor(SimpleXmlNode nodeToProcess,
                                  WritableMetadataService owningService,
                                  ElementProcessor parent,
                                  DeclLocation declLocation,
                                  WritableMetadataErrorList errorList,
                                  boolean customerExtension) {
    super(nodeToProcess, owningService, parent, declLocation, errorList, customerExtension);
    // Created before processAttributes because that method writes straight into _result.
    _result = new EventDataImpl();
    processAttributes();
  }

  @Override
  WritableMetadataObject getResult() {
    return _result;
  }

  /**
   * An event keeps no nested content, so every processed child is dropped.
   */
  @Override
  protected void addChild(@NotNull Object processedChildElement) {
  }

  @Override
  protected void processAttributes() {
    // An absent name or description attribute passes null to the setter.
    _result.setName(getAttribs().get(NAME_ATTRIB));
    _result.setDescription(getAttribs().get(DESCRIPTION_ATTRIB));
  }
}
