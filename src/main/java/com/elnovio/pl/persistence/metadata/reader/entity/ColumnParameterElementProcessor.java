/*
 * Turns a column parameter element into a name/value ColumnParameterData and hands it to the
 * enclosing column when the element finishes. Both attributes are read once in the constructor, so
 * the usual attribute and child hooks are not used and throw if called. The parent processor's
 * result decides where the parameter goes: a scalar column definition or a scalar column override.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.impl.ColumnParameterData;
import com.elnovio.pl.persistence.metadata.impl.ScalarColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ScalarColumnOverride;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataObject;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.simplexml.SimpleXmlNode;

import org.jetbrains.annotations.NotNull;

public final class ColumnParameterElementProcessor extends ElementProcessor
{
  private static final String COLUMN_PARAMETER_NAME_ATTRIBUTE_NAME = "name";
  private static final String COLUMN_PARAMETER_VALUE_ATTRIBUTE_NAME = "value";

  @NotNull
  private final ColumnParameterData _result;

  protected ColumnParameterElementProcessor(@NotNull final SimpleXmlNode nodeToProcess,
                                            @NotNull final WritableMetadataService metadataService,
                                            @NotNull final ElementProcessor parentElementProcessor,
                                            @NotNull final DeclLocation declLocation,
                                            @NotNull final WritableMetadataErrorList metadataErrorList,
                                            final boolean customerExtension)
  {
    super(nodeToProcess, metadataService, parentElementProcessor, declLocation, metadataErrorList, customerExtension);

    // Built in the constructor so the field can be final. A missing name or value attribute is
    // passed on as whatever getAttribs returns for that key.
    _result = new ColumnParameterData(getAttribs().get (COLUMN_PARAMETER_NAME_ATTRIBUTE_NAME),
                                      getAttribs().get (COLUMN_PARAMETER_VALUE_ATTRIBUTE_NAME));
  }

  @Override
  protected void processAttributes()
  {
    // Attributes are already captured in the constructor, so this element must not be sent through
    // the normal attribute step.
    throw new UnsupportedOperationException();
  }

  @Override
  protected void addChild(@NotNull final Object processedChildElement)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  protected void finishProcessing()
  {
    super.finishProcessing();
    // Any parent result that is not a ScalarColumnDataImpl is cast to ScalarColumnOverride, so a
    // parent result of a third type makes this throw ClassCastException.
    if (getParentProcessor().getResult() instanceof ScalarColumnDataImpl)
    {
      ((ScalarColumnDataImpl)getParentProcessor().getResult()).addColumnParameter(_result);
    }
    else
    {
      ((ScalarColumnOverride)getParentProcessor().getResult()).addColumnParameter(_result);
    }
  }

  @NotNull
  @Override
  WritableMetadataObject getResult() {
    return _result;
  }

}
