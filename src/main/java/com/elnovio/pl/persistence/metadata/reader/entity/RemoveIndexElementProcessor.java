/*
 * Reads one remove-index XML element into a RemoveIndexDataImpl that holds the name attribute.
 * When processing finishes, it hands that object to the parent processor's result through
 * addRemoveIndex. The result is created and filled in the constructor, so it is complete before
 * finishProcessing can run.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.impl.RemoveIndexDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableIndexable;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataObject;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.simplexml.SimpleXmlNode;

import org.jetbrains.annotations.NotNull;

public class RemoveIndexElementProcessor extends ElementProcessor {
  private final RemoveIndexDataImpl _result;

  protected RemoveIndexElementProcessor(SimpleXmlNode nodeToProcess, WritableMetadataService owningService,
                                        ElementProcessor parent, DeclLocation declLocation,
                                        WritableMetadataErrorList errorList,
                                        boolean customerExtension) {
    super(nodeToProcess, owningService, parent, declLocation, errorList,
        customerExtension);

    // Must be assigned before processAttributes runs, because that method writes straight into
    // _result.
    _result = new RemoveIndexDataImpl();
    processAttributes();
  }

  @Override
  WritableMetadataObject getResult() {
    return _result;
  }

  /**
   * Child elements are ignored, because the result holds only the index name.
   */
  @Override
  protected void addChild(@NotNull Object processedChildElement) {
  }

  @Override
  protected void processAttributes() {

    _result.setIndexName(getAttribs().get(NAME_ATTRIB));
  }

  @Override
  protected void finishProcessing() {
    // Base finishing runs first. The parent's result is then cast to WritableIndexable, so a
    // remove-index element under a parent whose result is not indexable fails with
    // ClassCastException.
    super.finishProcessing();

    ((WritableIndexable) getParentProcessor().getResult()).addRemoveIndex(_result);
  }

  public static final String NAME_ATTRIB = "name";
}
