/*
 * Shared handling for typelist extension elements, where subclasses supply the concrete result
 * through getResult and this class fills it. Attributes give the description and the typelist
 * name, and typecode and typefilter children are added to the same result object. This constructor
 * reads no attributes, so a subclass must make its result available and then call
 * processAttributes.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.TypecodeData;
import com.elnovio.pl.persistence.metadata.impl.TypecodeDataImpl;
import com.elnovio.pl.persistence.metadata.impl.TypefilterDataImpl;
import com.elnovio.pl.persistence.metadata.impl.TypelistExtensionDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.simplexml.SimpleXmlNode;

import org.jetbrains.annotations.NotNull;

/**
 * Element Processor for typelist extensions
 */
public abstract class TypelistExtensionElementProcessor extends ElementProcessor {

  protected TypelistExtensionElementProcessor(SimpleXmlNode nodeToProcess, WritableMetadataService owningService,
                                              ElementProcessor parent, DeclLocation declLocation,
                                              WritableMetadataErrorList errorList, boolean customerExtension) {
    super(nodeToProcess, owningService, parent, declLocation, errorList, customerExtension);
  }

  @Override
  protected void addChild(@NotNull Object processedChildElement) {
    if( processedChildElement instanceof TypecodeData ) {
      // The test is on the TypecodeData interface, but the cast is to TypecodeDataImpl, so the
      // child must be that class or the cast throws ClassCastException.
      getResultAsTypelistExtension().addTypecode( (TypecodeDataImpl) processedChildElement );
    }
    else if( processedChildElement instanceof TypefilterDataImpl ) {
      getResultAsTypelistExtension().addTypefilter( (TypefilterDataImpl) processedChildElement );
    }
  }


  @Override
  protected void processAttributes()
  {
    getResultAsTypelistExtension().setDescription(getAttribs().get("desc"));
    // The element's name attribute is stored as the typelist name on the result.
    getResultAsTypelistExtension().setTypelistName(getAttribs().get("name"));
  }

  /**
   * Casts whatever getResult returns, so each subclass result must be a TypelistExtensionDataImpl
   * or every caller here gets a ClassCastException.
   */
  public TypelistExtensionDataImpl getResultAsTypelistExtension()
  {
    return (TypelistExtensionDataImpl) getResult();
  }
}
