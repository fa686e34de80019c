/*
 * Turns a date-time ordering element, which names two columns and an operator between them, into a
 * DateTimeOrderingDataImpl. When the element finishes, the result is added to the enclosing
 * delegate or entity. Attributes are read in the constructor once the result exists, and nested
 * elements are ignored.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.impl.DateTimeOrderingDataImpl;
import com.elnovio.pl.persistence.metadata.impl.DateTimeOrderingOperator;
import com.elnovio.pl.persistence.metadata.impl.DelegateDataImpl;
import com.elnovio.pl.persistence.metadata.impl.PersistentEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataObject;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.simplexml.SimpleXmlNode;

import org.jetbrains.annotations.NotNull;

/**
 * Record information about a check based on the ordering of two fields.
 */
public class DateTimeOrderingElementProcessor extends ElementProcessor
{
  private final DateTimeOrderingDataImpl _result;

  public static final String FIRSTCOLUMNNAME_ATTRIB = "firstcolumnname";
  public static final String OPERATOR_ATTRIB = "operator";
  public static final String SECONDCOLUMNNAME_ATTRIB = "secondcolumnname";

  protected DateTimeOrderingElementProcessor(final SimpleXmlNode nodeToProcess,
                                             final WritableMetadataService owningService,
                                             final ElementProcessor parent,
                                             final DeclLocation declLocation,
                                             final WritableMetadataErrorList errorList,
                                             final boolean customerExtension)
  {
    super(nodeToProcess, owningService, parent, declLocation, errorList, customerExtension);
    _result = new DateTimeOrderingDataImpl();

    // Must come after the assignment because processAttributes writes into _result.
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
    // Column names are stored as given, and nothing here checks that they exist.
    _result.setFirstColumnName(getAttribs().get(FIRSTCOLUMNNAME_ATTRIB));
    String operator = getAttribs().get(OPERATOR_ATTRIB);
    // An absent operator attribute leaves the operator null. A present one goes through
    // Enum.valueOf, so it must match a DateTimeOrderingOperator constant name exactly, including
    // case, or IllegalArgumentException is thrown.
    _result.setOperator(operator != null ? DateTimeOrderingOperator.valueOf(operator) : null);
    _result.setSecondColumnName(getAttribs().get(SECONDCOLUMNNAME_ATTRIB));
  }

  @Override
  protected void finishProcessing()
  {
    super.finishProcessing();

    // Delegates are checked first. Any other parent result is cast to PersistentEntityDataImpl, so
    // a parent result of a third type throws ClassCastException here.
    if (getParentProcessor().getResult() instanceof DelegateDataImpl)
    {
      ((DelegateDataImpl)getParentProcessor().getResult()).addDateTimeOrdering(_result);
    }
    else
    {
      ((PersistentEntityDataImpl)getParentProcessor().getResult()).addDateTimeOrdering(_result);
    }
  }
}
