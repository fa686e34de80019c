/*
 * Creates a ConstantMapDataImpl for a constant map element and, when processing finishes, stores
 * it on the enclosing association's data. Attributes are read during construction through the
 * inherited processAttributes, and nested elements are ignored.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.impl.AssociationDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ConstantMapDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataObject;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.simplexml.SimpleXmlNode;

import org.jetbrains.annotations.NotNull;

/**
 * Record information about the specified Constant Map.
 */
public class ConstantMapElementProcessor extends FieldAssociationMapProcessor
{
  private final ConstantMapDataImpl _result;

  protected ConstantMapElementProcessor(final SimpleXmlNode nodeToProcess,
                                        final WritableMetadataService owningService,
                                        final ElementProcessor parent,
                                        final DeclLocation declLocation,
                                        final WritableMetadataErrorList errorList,
                                        final boolean customerExtension)
  {
    super(nodeToProcess, owningService, parent, declLocation, errorList, customerExtension);
    _result = new ConstantMapDataImpl();

    // Called after _result is assigned, so anything processAttributes reaches through getResult
    // sees the new object rather than null.
    processAttributes();
  }

  @Override
  WritableMetadataObject getResult()
  {
    return _result;
  }

  @Override
  protected void addChild(@NotNull final Object processedChildElement)
  {
    //nothing to do
  }

  @Override
  protected void finishProcessing()
  {
    super.finishProcessing();

    // The parent processor's result must be an AssociationDataImpl, or this cast throws
    // ClassCastException. The map is attached only at finish time, after the base completion step
    // has run.
    AssociationDataImpl assocData = (AssociationDataImpl)getParentProcessor().getResult();
    assocData.setConstantMap(_result);
  }
}
