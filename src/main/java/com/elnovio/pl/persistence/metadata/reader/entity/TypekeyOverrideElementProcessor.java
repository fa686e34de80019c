/*
 * Reads a typekey override element into a TypekeyColumnOverride, adding a default value and a
 * typefilter name to the attributes the column-override base class handles. The result is a field
 * initializer, which Java runs after the superclass constructor and before the rest of this
 * constructor, so it exists when processAttributes is called.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.impl.TypekeyColumnOverride;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataObject;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.simplexml.SimpleXmlNode;

import org.jetbrains.annotations.NotNull;

/**
 * TypekeyOverrideElementProcessor is the handler for typekeyoverride elements
 */
public final class TypekeyOverrideElementProcessor extends ColumnOverrideElementProcessor
{
  @NotNull
  private final TypekeyColumnOverride _result = new TypekeyColumnOverride();

   protected TypekeyOverrideElementProcessor( @NotNull SimpleXmlNode nodeToProcess,
                                     @NotNull WritableMetadataService metadataService,
                                     @NotNull ElementProcessor parentElementProcessor,
                                     @NotNull  DeclLocation declLocation,
                                     @NotNull WritableMetadataErrorList metadataErrorList,
                                     boolean customerExtension )
  {
    super( nodeToProcess, metadataService, parentElementProcessor, declLocation, metadataErrorList, customerExtension );
    // This is called after super returns, the first point at which _result is assigned.
    processAttributes();
  }

  @Override
  protected void processAttributes()
  {
    super.processAttributes();
    // Both values go through getStringValue, unlike the typekey column processor, which reads the
    // attribute map directly.
    _result.setDefaultValue( getStringValue( "default" ) );
    _result.setTypefilterName( getStringValue( "typefilter" ) );
  }

  @Override
  @NotNull
  WritableMetadataObject getResult()
  {
    return _result;
  }
}
