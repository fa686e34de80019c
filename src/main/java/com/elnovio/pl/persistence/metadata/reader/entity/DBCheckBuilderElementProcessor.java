/*
 * Captures a check builder element's className in a DBCheckBuilderDataImpl. When the element
 * finishes, the builder is added to whichever owner the parent processor produced. The attribute
 * is read in the constructor after the result object exists, and nested elements are ignored.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.impl.DBCheckBuilderDataImpl;
import com.elnovio.pl.persistence.metadata.impl.DelegateDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ExtensionDataImpl;
import com.elnovio.pl.persistence.metadata.impl.PersistentEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataObject;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.simplexml.SimpleXmlNode;

import org.jetbrains.annotations.NotNull;

/**
 * Record information about a check builder.
 */
public class DBCheckBuilderElementProcessor extends ElementProcessor
{
  /**
   * Assigned once in the constructor and handed to the owner in finishProcessing.
   */
  private DBCheckBuilderDataImpl _result;

  public static final String CLASSNAME_ATTRIB = "className";

  protected DBCheckBuilderElementProcessor(final SimpleXmlNode nodeToProcess,
                                           final WritableMetadataService owningService,
                                           final ElementProcessor parent,
                                           final DeclLocation declLocation,
                                           final WritableMetadataErrorList errorList,
                                           final boolean customerExtension)
  {
    super(nodeToProcess, owningService, parent, declLocation, errorList, customerExtension);
    _result = new DBCheckBuilderDataImpl();

    processAttributes();
  }

  @Override
  WritableMetadataObject getResult()
  {
    return _result;
  }

  @Override
  protected void addChild(@NotNull final Object processedChildElement)
  {
    //nothing to do    
  }

  @Override
  protected void processAttributes()
  {
    // Only className is read, so no other attribute on the element is recorded.
    _result.setCheckBuilderClassName(getAttribs().get(CLASSNAME_ATTRIB));
  }

  @Override
  protected void finishProcessing()
  {
    super.finishProcessing();

    final WritableMetadataObject parentResult = getParentProcessor().getResult();
    // Owners are tried in order: persistent entity, then delegate. Any remaining parent result is
    // cast to ExtensionDataImpl, which throws ClassCastException if it is none of the three. For
    // example, a delegate parent fails the first test and takes the second branch.
    if (parentResult instanceof PersistentEntityDataImpl)
    {
      ((PersistentEntityDataImpl)parentResult).addDBCheckBuilder(_result);
    }
    else if (getParentProcessor().getResult() instanceof DelegateDataImpl)
    {
      ((DelegateDataImpl)getParentProcessor().getResult()).addDBCheckBuilder(_result);
    }
    else
    {
      ((ExtensionDataImpl)parentResult).addDBCheckBuilder(_result);
    }
  }
}
