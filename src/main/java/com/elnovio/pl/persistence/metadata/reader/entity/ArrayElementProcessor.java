/*
 * Reads an array field element into an ArrayDataImpl. It adds the cascade-delete, owner, element
 * entity, foreign-key column and required-match settings on top of the field attributes handled by
 * FieldElementProcessor, and it ignores child elements.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.impl.ArrayDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ArrayRequiredMatchType;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataObject;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.simplexml.SimpleXmlNode;

import org.jetbrains.annotations.NotNull;

/**
 * Processes elements for fields that represent arrays.
 */
class ArrayElementProcessor extends FieldElementProcessor
{
  // Attribute names (i.e., key names in the attribute map)
  public static final String CASCADEDELETE_ATTRIB  = "cascadeDelete";
  public static final String ARRAYENTITY_ATTRIB    = "arrayentity";
  public static final String ARRAYFIELD_ATTRIB     = "arrayfield";
  public static final String OWNER_ATTRIB          = "owner";
  private static final String REQUIREDMATCH_ATTRIB = "requiredmatch";

  /**
   * Created in the constructor before processAttributes runs, since getResultAsArrayData reads it.
   */
  private ArrayDataImpl _result;

  @Override
  WritableMetadataObject getResult() {
     return _result;
  }

  ArrayDataImpl getResultAsArrayData() {
     return (ArrayDataImpl) getResult();
  }

  protected ArrayElementProcessor(SimpleXmlNode nodeToProcess,
                                  WritableMetadataService owningService,
                                  ElementProcessor parent,
                                  DeclLocation declLocation,
                                  WritableMetadataErrorList errorList,
                                  boolean customerExtension) {
    super(nodeToProcess, owningService, parent, declLocation, errorList, customerExtension);
    _result = new ArrayDataImpl(owningService);
    processAttributes();
  }

  @Override
  protected void addChild(@NotNull Object processedChildElement)
  {
    // ArrayElementProcessor does not collect its children elements
  }

  @Override
  protected void processAttributes() {
    super.processAttributes();
    final ArrayDataImpl result = getResultAsArrayData();
    // Boolean.valueOf of an absent attribute is false, so cascadeDelete and owner default to
    // false.
    result.setCascadeDelete( Boolean.valueOf(getAttribs().get(CASCADEDELETE_ATTRIB)) );
    result.setOwned( Boolean.valueOf(getAttribs().get(OWNER_ATTRIB)) );
    // These two are stored as given, and are null when the attribute is absent.
    result.setElementTypeName( getAttribs().get(ARRAYENTITY_ATTRIB) );
    result.setFkColumnName( getAttribs().get(ARRAYFIELD_ATTRIB) );

    // process the requiredmatch attribute to set the field
    // on the meta data object
    ArrayRequiredMatchType requiredMatchType = ArrayRequiredMatchType.none;
    // An absent attribute keeps the default none. A present value must equal an
    // ArrayRequiredMatchType constant name exactly, because Enum.valueOf throws
    // IllegalArgumentException for anything else.
    String value = getAttribs().get(REQUIREDMATCH_ATTRIB);
    if ( value != null )
    {
      requiredMatchType = ArrayRequiredMatchType.valueOf(value);
    }
    result.setRequiredmatch(requiredMatchType);
  }
}
