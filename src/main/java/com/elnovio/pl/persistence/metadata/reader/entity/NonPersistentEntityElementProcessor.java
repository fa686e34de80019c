/*
 * Builds a NonPersistentEntityDataImpl for a non-persistent entity element. The constructor
 * creates the result with final set to true, installs it with setResult, and only then calls
 * processAttributes. That order matters because processAttributes casts getResult back to this
 * type. After the base entity attributes, processAttributes reads final, exportable, extendable,
 * subpackage and the typelist table name.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.impl.NonPersistentEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.simplexml.SimpleXmlNode;

/**
 * This class handles nonpersistent entity elements.
 */
public class NonPersistentEntityElementProcessor extends BaseEntityElementProcessor {


  protected NonPersistentEntityElementProcessor(SimpleXmlNode nodeToProcess, WritableMetadataService owningService, ElementProcessor parent, DeclLocation declLocation, WritableMetadataErrorList errorList, boolean customerExtension) {
    super(nodeToProcess, owningService, parent, declLocation, errorList, customerExtension);
    NonPersistentEntityDataImpl result = new NonPersistentEntityDataImpl(owningService);
    result.setFinal(true);
    setResult(result);
    processAttributes();
  }

  @Override
  protected void processAttributes() {
    super.processAttributes();
    NonPersistentEntityDataImpl result = (NonPersistentEntityDataImpl) this.getResult();
    result.setFinal(getTrueIfNotSpecified("final"));
    // Unlike extendable, exportable goes through Boolean.valueOf, so it is false unless the
    // attribute reads "true" ignoring case.
    result.setExportable(Boolean.valueOf(getAttribs().get(EXPORTABLE_ATTRIB)));
    result.setExtendable(getTrueIfNotSpecified(EXTENDABLE_ATTRIB));
    result.setSubpackage(getAttribs().get(SUBPACKAGE_ATTRIB));
    result.setTypelistTableName(getAttribs().get(TYPELISTTABLENAME_ATTRIB));
  }


  public static final String SUBPACKAGE_ATTRIB = "subpackage";
  public static final String EXTENDABLE_ATTRIB = "extendable";
  public static final String EXPORTABLE_ATTRIB = "exportable";
  public static final String TYPELISTTABLENAME_ATTRIB = "typelistTableName";
}
