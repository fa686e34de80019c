/*
 * Reads a computed column element into a new ComputedColumnDataImpl: the shared computed-field
 * attributes (expression, primary path, raw paths) plus its own function attribute. Attributes are
 * read in the constructor once the result object exists, and child elements are ignored.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.impl.ComputedColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataObject;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.simplexml.SimpleXmlNode;

import org.jetbrains.annotations.NotNull;

/**
 * Record information about the specified computed column.
 */
public class ComputedColumnElementProcessor extends ComputedFieldElementProcessor
{
  public static final String FUNCTION_ATTRIB = "function";

  private ComputedColumnDataImpl _result;

  protected ComputedColumnElementProcessor(final SimpleXmlNode nodeToProcess,
                                           final WritableMetadataService owningService,
                                           final ElementProcessor parent,
                                           final DeclLocation declLocation,
                                           final WritableMetadataErrorList errorList,
                                           final boolean customerExtension)
  {
    super(nodeToProcess, owningService, parent, declLocation, errorList, customerExtension);
    _result = new ComputedColumnDataImpl();

    // Must follow the assignment above. processAttributes reaches the result through getResult,
    // which returns this field, and the field would be null before it is set.
    processAttributes();
  }

  @Override
  protected void processAttributes()
  {
    // The parent step casts this same result to ComputedFieldDataImpl, so ComputedColumnDataImpl
    // must be usable as that type or the cast throws.
    super.processAttributes();

    final ComputedColumnDataImpl result = getResultAsComputedColumn();
    final String function = getAttribs().get(FUNCTION_ATTRIB);
    result.setFunction(function);
  }

  @Override
  WritableMetadataObject getResult() {
    return _result;
  }

  @Override
  protected void addChild(@NotNull final Object processedChildElement)
  {
    //Do Nothing
  }

  private ComputedColumnDataImpl getResultAsComputedColumn()
  {
    return (ComputedColumnDataImpl)getResult(); 
  }
}
