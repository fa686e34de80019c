/*
 * Turns a typekey column element into a TypekeyColumnDataImpl, adding its own attributes on top of
 * the shared column attributes read by the parent class. The result object is created after the
 * superclass constructor returns and before processAttributes is called, so every setter has a
 * target. Child elements add nothing to the result.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.impl.TypekeyColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataObject;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.simplexml.SimpleXmlNode;

import org.jetbrains.annotations.NotNull;

/**
 * TypekeyElementProcessor is the handler for typekey elements
 */
public class TypekeyElementProcessor extends EntityColumnElementProcessor
{
  private static final String LOADABLE_ATTRIBUTE_NAME = "loadable";
  private static final String ALLOW_INITIAL_VALUE_FOR_UPGRADE_ATTRIBUTE_NAME = "allowInitialValueForUpgrade";

  @NotNull
  private final TypekeyColumnDataImpl _result;

  protected TypekeyElementProcessor( @NotNull SimpleXmlNode nodeToProcess,
                                  @NotNull WritableMetadataService metadataService,
                                  @NotNull ElementProcessor parentElementProcessor,
                                  @NotNull DeclLocation declLocation ,
                                  @NotNull WritableMetadataErrorList metadataErrorList,
                                  boolean customerExtension )
  {
    super( nodeToProcess, metadataService, parentElementProcessor, declLocation, metadataErrorList, customerExtension );
    // This must come before processAttributes below, because the override writes into this field.
    _result = new TypekeyColumnDataImpl(metadataService);
    processAttributes();
  }

  @Override
  protected void processAttributes()
  {
    // Lets the column base class read its common attributes before the typekey-specific ones
    // below.
    super.processAttributes();
    // Boolean.valueOf makes this flag false unless the attribute is "true" in any case. Loadable,
    // on the next lines, goes through getTrueIfNotSpecified instead.
    _result.setAllowInitialValueForUpgrade( Boolean.valueOf( getAttribs().get( ALLOW_INITIAL_VALUE_FOR_UPGRADE_ATTRIBUTE_NAME ) ) );
    _result.setDefaultValue( getAttribs().get( "default" ) );
    _result.setLoadable( getTrueIfNotSpecified( LOADABLE_ATTRIBUTE_NAME ) );
    // The typefilter and typelist names are stored as plain strings, and nothing here checks that
    // they name existing definitions.
    _result.setTypefilterName( getAttribs().get( "typefilter" ) );
    _result.setTypelistName( getAttribs().get( "typelist" ) );
  }

  @Override
  protected void addChild( @NotNull Object processedChildElement )
  {
    //nothing to add
  }

  @Override
  WritableMetadataObject getResult()
  {
    return _result;
  }

}
