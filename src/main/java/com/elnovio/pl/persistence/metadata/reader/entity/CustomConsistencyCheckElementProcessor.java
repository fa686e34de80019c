/*
 * Reads a custom consistency check element (class name, description, run-after flag and static
 * method name) into a CustomConsistencyCheckDataImpl. When the element finishes, the check is
 * registered with the enclosing entity or extension, chosen by the type of the parent's result.
 * Attributes are copied in the constructor, and child elements are ignored.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.impl.CustomConsistencyCheckDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ExtensionDataImpl;
import com.elnovio.pl.persistence.metadata.impl.PersistentEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataObject;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.simplexml.SimpleXmlNode;

import org.jetbrains.annotations.NotNull;

/**
 * Record information about the specified Custom Consistency Check.
 */
public class CustomConsistencyCheckElementProcessor extends ElementProcessor
{
  private final CustomConsistencyCheckDataImpl _result;

  public static final String CLASSNAME_ATTRIB = "className";
  public static final String RUNAFTERPOPULATINGSOURCETABLES_ATTRIB = "runafterpopulatingsourcetables";
  public static final String STATICMETHODNAME_ATTRIB = "staticMethodName";

  protected CustomConsistencyCheckElementProcessor(final SimpleXmlNode nodeToProcess,
                                                   final WritableMetadataService owningService,
                                                   final ElementProcessor parent,
                                                   final DeclLocation declLocation,
                                                   final WritableMetadataErrorList errorList,
                                                   final boolean customerExtension)
  {
    super(nodeToProcess, owningService, parent, declLocation, errorList, customerExtension);
    _result = new CustomConsistencyCheckDataImpl();

    // Placed after the result is created because processAttributes writes straight into _result.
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
    //Do nothing
  }

  @Override
  protected void processAttributes()
  {
    // Reads only this element's own attributes and does not call the base implementation. The
    // description comes from the desc attribute.
    _result.setClassName(getAttribs().get(CLASSNAME_ATTRIB));
    _result.setDescription(getAttribs().get("desc"));
    // Unlike the string attributes, the run-after flag is turned into a boolean by the base helper
    // getTrueIfNotSpecified instead of being stored raw.
    _result.setRunAfterPopSourceTables(getTrueIfNotSpecified(RUNAFTERPOPULATINGSOURCETABLES_ATTRIB));
    _result.setStaticMethodName(getAttribs().get(STATICMETHODNAME_ATTRIB));
  }

  @Override
  protected void finishProcessing()
  {
    super.finishProcessing();

    final WritableMetadataObject parentResult = getParentProcessor().getResult();
    // A parent result that is a PersistentEntityDataImpl gets the check directly. Every other
    // parent result is cast to ExtensionDataImpl, which throws ClassCastException if it is neither
    // type.
    if (parentResult instanceof PersistentEntityDataImpl)
    {
      ((PersistentEntityDataImpl)parentResult).addCustomConsistencyCheck(_result);
    }
    else
    {
      ((ExtensionDataImpl)parentResult).addCustomConsistencyCheck(_result);
    }
  }
}
