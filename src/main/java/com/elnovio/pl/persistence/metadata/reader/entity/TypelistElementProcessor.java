/*
 * Builds a TypelistDataImpl from a typelist element by reading its name, final flag and
 * description, then collecting its typecode and typefilter children. The constructor creates the
 * result before calling processAttributes. addChild appends each matching child to that same
 * object, which getResult returns.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.TypecodeData;
import com.elnovio.pl.persistence.metadata.impl.TypefilterDataImpl;
import com.elnovio.pl.persistence.metadata.impl.TypelistDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataObject;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.simplexml.SimpleXmlNode;

import org.jetbrains.annotations.NotNull;

/**
 * Element Processor for Typelists
 */
public class TypelistElementProcessor extends ElementProcessor
{

  public static final String NAME_ATTRIB = "name";
  public static final String FINAL_ATTRIB = "final";

  /**
   * This field is not final, but it is assigned in the constructor before any other method touches
   * it.
   */
  private TypelistDataImpl _result;

  protected TypelistElementProcessor(SimpleXmlNode nodeToProcess,
     WritableMetadataService owningService,
     ElementProcessor parent,
     DeclLocation declLocation,
     WritableMetadataErrorList errorList,
     boolean customerExtension)
  {
    super(nodeToProcess, owningService, parent, declLocation, errorList, customerExtension);
    _result = new TypelistDataImpl();
    processAttributes();
  }

  @Override
  WritableMetadataObject getResult()
  {
    return _result;
  }

  @Override
  protected void addChild( @NotNull Object processedChildElement )
  {
    // Typecodes are matched by the TypecodeData interface and typefilters by the concrete
    // TypefilterDataImpl class. Anything else is ignored.
    if( processedChildElement instanceof TypecodeData )
    {
      _result.addTypecode( (TypecodeData) processedChildElement );
    }
    else if( processedChildElement instanceof TypefilterDataImpl )
    {
      _result.addTypefilter( (TypefilterDataImpl) processedChildElement );
    }
  }


  @Override
  protected void processAttributes()
  {
    // Walks only the attributes actually present, so a missing name, final or desc leaves its
    // setter uncalled. Unrecognised keys are skipped.
    for (String key : getAttribs().keySet())
    {
      if (key.equals(NAME_ATTRIB))
      {
        _result.setName(getAttribs().get(key));
      }
      else if (key.equals(FINAL_ATTRIB))
      {
        // Only "true" in any case yields true; for example, final="yes" stores false.
        Boolean isFinal = Boolean.valueOf(getAttribs().get(key));
        _result.setFinal(isFinal);
      }
      else if ( key.equals("desc") )
      {
        _result.setDescription(getAttribs().get(key));
      }
    }
  }
}
