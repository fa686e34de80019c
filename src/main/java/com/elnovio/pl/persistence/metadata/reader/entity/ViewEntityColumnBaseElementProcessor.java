/*
 * Common attribute handling for view entity columns. After the superclass reads the field-level
 * attributes, the path attribute is stored on the result as the path to a field of the primary
 * entity. Subclasses supply the result through getResult, and it must be a
 * ViewEntityColumnDataImpl.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.impl.ViewEntityColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.simplexml.SimpleXmlNode;

/**
 * ViewEntityColumnBaseElementProcessor handles the portion of view entity column elements that are in common
 */
public abstract class ViewEntityColumnBaseElementProcessor extends FieldElementProcessor {
  public static final String PATH_ATTRIB = "path";

  protected ViewEntityColumnBaseElementProcessor(SimpleXmlNode nodeToProcess, WritableMetadataService owningService,
                                                 ElementProcessor parent, DeclLocation declLocation,
                                                 WritableMetadataErrorList errorList, boolean customerExtension) {
    super(nodeToProcess, owningService, parent, declLocation, errorList, customerExtension);
  }

  /**
   * Casts on every call, so a subclass result of another type makes this throw ClassCastException.
   */
  private ViewEntityColumnDataImpl getResultAsViewField() {
    return (ViewEntityColumnDataImpl) getResult();
  }
  
  @Override
  protected void processAttributes() {
    super.processAttributes();
    
    // The path is passed through as read, so a missing path attribute gets no default here.
    String path = getAttribs().get(PATH_ATTRIB);
    getResultAsViewField().setPathToFieldOfPrimary( path );
  }


}
