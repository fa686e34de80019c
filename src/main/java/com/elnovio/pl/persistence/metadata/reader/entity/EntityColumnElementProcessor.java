/*
 * Abstract base for field processors whose result is an entity column. After the field-level
 * attributes are read, it copies columnName, createhistogram, nullok and required onto the result.
 * Subclasses supply that result through getResult, and it must be an EntityColumnDataImpl.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.impl.EntityColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.simplexml.SimpleXmlNode;

public abstract class EntityColumnElementProcessor extends FieldElementProcessor {

  private static final String COLUMNNAME_ATTRIB = "columnName";
  private static final String REQUIRED_ATTRIB = "required";

  private EntityColumnDataImpl getResultAsColumn() {
    // The cast throws ClassCastException if a subclass's getResult returns some other type.
    return (EntityColumnDataImpl) getResult();
  }

  // The result instance is provided by the subclasses through getResult(), so it is not created here.
  EntityColumnElementProcessor(
          SimpleXmlNode nodeToProcess,
          WritableMetadataService owningService,
          ElementProcessor parent,
          DeclLocation declLocation,
          WritableMetadataErrorList errorList,
          boolean customerExtension ) {
    super(nodeToProcess, owningService, parent, declLocation, errorList, customerExtension);
  }

  @Override
  protected void processAttributes() {
    super.processAttributes();
    // Because the result is fetched here, a subclass must have its result object in place before
    // processAttributes runs.
    EntityColumnDataImpl entityColumn = getResultAsColumn();
    entityColumn.setColumnName(getAttribs().get(COLUMNNAME_ATTRIB));
    // createhistogram and required are false unless the attribute is "true" in any letter case;
    // nullok is passed on unparsed and is null when absent.
    entityColumn.setCreateHistogram(Boolean.valueOf(getAttribs().get("createhistogram")).booleanValue());
    entityColumn.setNullable(getAttribs().get("nullok"));
    entityColumn.setRequired(Boolean.valueOf(getAttribs().get(REQUIRED_ATTRIB)));
  }
}
