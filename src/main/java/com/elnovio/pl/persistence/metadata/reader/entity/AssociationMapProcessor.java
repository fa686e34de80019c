/*
 * Base for map association processors, copying the customAccessor and propertyPrefix attributes
 * onto the subclass's AssociationMapDataImpl result.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.impl.AssociationMapDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.simplexml.SimpleXmlNode;

/**
 * SimpleXML processor for Map Associations
 */
public abstract class AssociationMapProcessor extends ElementProcessor
{
  // Attribute names (i.e., key names in the attribute map)
  public static final String CUSTOMACCESSOR_ATTRIB  = "customAccessor";
  public static final String PROPERTYPREFIX_ATTRIB  = "propertyPrefix";

  /**
   * processAttributes is not called here; a subclass calls it once its result exists, since
   * processAttributes casts and writes that result.
   */
  protected AssociationMapProcessor(SimpleXmlNode nodeToProcess, WritableMetadataService owningService, ElementProcessor parent, DeclLocation declLocation, WritableMetadataErrorList errorList, boolean customerExtension) {
    super(nodeToProcess, owningService, parent, declLocation, errorList, customerExtension);

  }

  @Override
  protected void processAttributes() {
    AssociationMapDataImpl result = (AssociationMapDataImpl) getResult();  //subclasses of this processor must have an AssociationMapDataImpl result

    // Both values are stored as given and are null when absent.
    result.setCustomAccessor(getAttribs().get(CUSTOMACCESSOR_ATTRIB));
    result.setPropertyPrefix(getAttribs().get(PROPERTYPREFIX_ATTRIB));
  }
}
