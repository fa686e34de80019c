/*
 * Reads the attributes shared by computed field elements. The superclass handles the field-level
 * attributes first, then expression, primaryPath and paths are copied from the element onto the
 * result. Concrete subclasses create the result object and supply it through getResult, and it
 * must be a ComputedFieldDataImpl for the cast here to succeed.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.impl.ComputedFieldDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.simplexml.SimpleXmlNode;

/**
 * Base record information about the specified computed data element.
 */
public abstract class ComputedFieldElementProcessor extends FieldElementProcessor
{
  // XML attribute name constants for computed field data.
  public static final String PATHS_ATTRIB = "paths";
  public static final String PRIMARYPATH_ATTRIB = "primaryPath";
  public static final String EXPRESSION_ATTRIB = "expression";

  protected ComputedFieldElementProcessor(final SimpleXmlNode nodeToProcess,
                                          final WritableMetadataService owningService,
                                          final ElementProcessor parent,
                                          final DeclLocation declLocation,
                                          final WritableMetadataErrorList errorList,
                                          final boolean customerExtension)
  {
    super(nodeToProcess, owningService, parent, declLocation, errorList, customerExtension);
  }

  private ComputedFieldDataImpl getResultAsComputedFieldData()
  {
    // Throws ClassCastException if a subclass's getResult returns anything other than a
    // ComputedFieldDataImpl.
    return (ComputedFieldDataImpl)getResult();
  }

  @Override
  protected void processAttributes()
  {
    super.processAttributes();

    final ComputedFieldDataImpl result = getResultAsComputedFieldData();
    result.setExpression(getAttribs().get(EXPRESSION_ATTRIB));
    result.setPrimaryPath(getAttribs().get(PRIMARYPATH_ATTRIB));
    // The paths attribute is stored as its unparsed string, with no splitting or checking here.
    result.setRawPaths(getAttribs().get(PATHS_ATTRIB));
  }
}
