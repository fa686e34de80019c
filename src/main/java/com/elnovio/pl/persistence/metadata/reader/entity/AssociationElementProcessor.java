/*
 * Base for association element processors, mapping the getter, setter and value-field attributes
 * onto an AssociationDataImpl that the subclass supplies.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.impl.AssociationDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataObject;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.simplexml.SimpleXmlNode;

/**
 * Processes elements for fields that represent associations.
 */
public abstract class AssociationElementProcessor extends ElementProcessor
{
  // Attribute names (i.e., key names in the attribute map)
  public static final String HASGETTER_ATTRIB = "hasGetter";
  public static final String HASSETTER_ATTRIB = "hasSetter";
  public static final String VALUEFIELD_ATTRIB = "valueField";

  /**
   * Null after this constructor. Each subclass must assign it before calling processAttributes,
   * which dereferences it.
   */
  protected AssociationDataImpl _result;

  protected AssociationElementProcessor(SimpleXmlNode nodeToProcess, WritableMetadataService owningService, ElementProcessor parent, DeclLocation declLocation, WritableMetadataErrorList errorList, boolean customerExtension) {
    super(nodeToProcess, owningService, parent, declLocation, errorList, customerExtension);
  }

  @Override
  protected WritableMetadataObject getResult() {
     return _result;
  }

  @Override
  protected void processAttributes() {
    // hasGetter defaults to true when absent, while hasSetter defaults to false because
    // Boolean.valueOf of null is false.
    _result.setHasGetter(getTrueIfNotSpecified(HASGETTER_ATTRIB));
    _result.setHasSetter(Boolean.valueOf(getAttribs().get(HASSETTER_ATTRIB)));
    // The value field name is null when the attribute is absent.
    _result.setValueField( getAttribs().get(VALUEFIELD_ATTRIB) );
  }
}
