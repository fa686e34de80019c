/*
 * Reads a foreign-key column declaration from XML attributes into a ForeignKeyColumnDataImpl bound
 * to the owning metadata service. The inherited column attribute handling runs first, and the
 * foreign-key flags are then written onto the same object. Nested elements are not collected.
 * Because finishProcessing is not overridden here, the inherited completion decides what happens
 * to the result.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.impl.ForeignKeyColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataObject;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.simplexml.SimpleXmlNode;

import org.jetbrains.annotations.NotNull;

/**
 * Class to process the foreignkey xml element type
 */
class ForeignKeyElementProcessor
    extends EntityColumnElementProcessor {
  public static final String CREATECONSTRAINT_ATTRIB = "createConstraint";
  public static final String CREATEBACKINGIDX_ATTRIB = "createbackingindex";
  public static final String EXPORTASID_ATTRIB = "exportasid";
  public static final String FKENTITY_ATTRIB = "fkentity";
  public static final String INCLUDEIDINDEX_ATTRIB = "includeIdInIndex";
  public static final String LOADABLE_ATTRIB = "loadable";
  public static final String NONEFFDATED_ATTRIB = "nonEffDated";
  public static final String OWNER_ATTRIB = "owner";

  /**
   * This field is not final because it is built from the constructor's owningService argument
   * after super returns. It must be assigned before processAttributes runs, since that method
   * casts getResult() and writes into it.
   */
  private ForeignKeyColumnDataImpl _result;

  ForeignKeyElementProcessor(SimpleXmlNode nodeToProcess,
                             WritableMetadataService owningService,
                             ElementProcessor parent,
                             DeclLocation declLocation,
                             WritableMetadataErrorList errorList,
                             boolean customerExtension) {
    super(nodeToProcess, owningService, parent, declLocation, errorList,
        customerExtension);
    _result = new ForeignKeyColumnDataImpl(owningService);
    processAttributes();
  }

  @Override
  WritableMetadataObject getResult() {
    return _result;
  }

  /**
   * The cast holds because getResult returns _result, which is always a ForeignKeyColumnDataImpl.
   */
  private ForeignKeyColumnDataImpl getResultAsForeignKeyColumn() {
    return (ForeignKeyColumnDataImpl) getResult();
  }

  @Override
  protected void processAttributes() {
    // The inherited column attributes are handled before the foreign-key attributes below.
    super.processAttributes();
    ForeignKeyColumnDataImpl result = getResultAsForeignKeyColumn();
    result.setTargetEntityName(getAttribs().get(FKENTITY_ATTRIB));
    // The flags parsed with Boolean.valueOf (nonEffDated, exportasid, includeIdInIndex) are true
    // only for "true" in any case, and false when the attribute is absent. The other flags go
    // through the base-class helper getTrueIfNotSpecified instead.
    result.setNonEffDated(Boolean.valueOf(getAttribs().get(NONEFFDATED_ATTRIB)));
    result.setLoadable(getTrueIfNotSpecified(LOADABLE_ATTRIB));
    result.setCreateConstraint(getTrueIfNotSpecified(CREATECONSTRAINT_ATTRIB));
    result.setCreateBackingIndex(getTrueIfNotSpecified(CREATEBACKINGIDX_ATTRIB));
    result.setExportAsId(Boolean.valueOf(getAttribs().get(EXPORTASID_ATTRIB)));
    // This attribute key is written inline rather than as a constant.
    // ForeignKeyOverrideElementProcessor reads the same key.
    result.setImportableAgainstExistingObject(getTrueIfNotSpecified("importableagainstexistingobject"));
    result.setIncludeIdInIndex(Boolean.valueOf(getAttribs().get(INCLUDEIDINDEX_ATTRIB)));
  }

  @Override
  protected void addChild(@NotNull Object processedChildElement) {
  }
}
