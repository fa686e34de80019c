/*
 * Builds a TypefilterDataImpl from one typefilter XML element and from the child results passed to
 * this processor. The constructor creates the result object first and then reads the element's
 * attributes into it, so processAttributes always has a target. Each processed child that is a
 * category, exclude or include result is appended to the matching collection on that object.
 * getResult hands back that same instance.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.impl.CategoryDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ExcludeDataImpl;
import com.elnovio.pl.persistence.metadata.impl.IncludeDataImpl;
import com.elnovio.pl.persistence.metadata.impl.TypefilterDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataObject;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.simplexml.SimpleXmlNode;

import org.jetbrains.annotations.NotNull;

/**
 * Element Processor for typefilters elements
 */
@SuppressWarnings({"UnusedDeclaration", "ClassWithoutLogger"})
public class TypefilterElementProcessor extends ElementProcessor
{
  private static final String INCLUDEALL_ATTRIB = "includeAll";
  public static final String NAME_ATTRIB = "name";

  @NotNull
  private final TypefilterDataImpl _result;

  protected TypefilterElementProcessor( @NotNull SimpleXmlNode nodeToProcess,
                                        @NotNull WritableMetadataService metadataService,
                                        @NotNull ElementProcessor parentElementProcessor,
                                        @NotNull DeclLocation declLocation,
                                        @NotNull WritableMetadataErrorList metadataErrorList,
                                        boolean customerExtension )
  {
    super( nodeToProcess, metadataService, parentElementProcessor, declLocation, metadataErrorList, customerExtension );
    _result = new TypefilterDataImpl();
    processAttributes();
  }

  @Override
  protected void addChild( @NotNull Object processedChildElement )
  {
    // A child of any other type falls through every branch and is dropped without an error.
    if( processedChildElement instanceof CategoryDataImpl )
    {
      _result.addCategory( (CategoryDataImpl)processedChildElement );
    }
    else if( processedChildElement instanceof ExcludeDataImpl )
    {
      _result.addExclude( (ExcludeDataImpl)processedChildElement );
    }
    else if( processedChildElement instanceof IncludeDataImpl)
    {
      _result.addInclude( (IncludeDataImpl)processedChildElement );
    }
  }

  @Override
  protected void processAttributes()
  {
    // The desc and name values are copied as read, with no default or check applied here.
    _result.setDescription( getAttribs().get( "desc" ) );
    // Boolean.valueOf is true only for "true" in any letter case, so an absent attribute or a
    // value such as "yes" gives false.
    _result.setIncludeAll(Boolean.valueOf(getAttribs().get(INCLUDEALL_ATTRIB)));
    _result.setName( getAttribs().get( NAME_ATTRIB ) );
  }

  @Override
  @NotNull
  WritableMetadataObject getResult()
  {
    return _result;
  }
}
