/*
 * Records a single internal field by its name attribute and, on completion, adds it to the
 * parent's InternalOnlyFieldsDataImpl. The processor reads one attribute and collects no children.
 * It depends on being nested in an internal-only-fields element whose processor supplies that
 * parent result.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.impl.InternalFieldDataImpl;
import com.elnovio.pl.persistence.metadata.impl.InternalOnlyFieldsDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataObject;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.simplexml.SimpleXmlNode;

import org.jetbrains.annotations.NotNull;

public class InternalFieldElementProcessor extends ElementProcessor {
  private final InternalFieldDataImpl _result = new InternalFieldDataImpl();

  protected InternalFieldElementProcessor(SimpleXmlNode nodeToProcess,
                                          WritableMetadataService owningService, ElementProcessor parent, DeclLocation declLocation,
                             WritableMetadataErrorList errorList, boolean customerExtension) {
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
    // The field name is copied as given, with no validation.
    _result.setFieldName(getAttribs().get("name"));
  }

  @Override
  protected void finishProcessing() {
    // The base completion runs first and then the field is added. If the parent's result is not an
    // InternalOnlyFieldsDataImpl, the cast throws ClassCastException.
    super.finishProcessing();
    ((InternalOnlyFieldsDataImpl) getParentProcessor().getResult()).addInternalField(_result);
  }
}
