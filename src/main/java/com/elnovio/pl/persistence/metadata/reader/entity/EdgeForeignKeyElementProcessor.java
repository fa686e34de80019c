/*
 * Reads the attributes of an edge-foreign-key XML element into an EdgeForeignKeyDataImpl. The
 * constructor runs the superclass constructor, creates the result object and then calls
 * processAttributes. That method first lets the superclass read its own attributes and then copies
 * this element's attributes onto the result. getResult returns that same object, and child
 * elements are ignored.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.impl.EdgeForeignKeyDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataObject;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.simplexml.SimpleXmlNode;

import org.jetbrains.annotations.NotNull;

public class EdgeForeignKeyElementProcessor extends FieldElementProcessor {

  private static final String DELETEFK_ATTRIB = "deletefk";
  private static final String EDGE_TABLE_NAME_ATTRIB = "edgeTableName";
  private static final String EDGE_TABLE_ENTTY_NAME_ATTRIB = "edgeTableEntityName";
  private static final String FKENTITY_ATTRIB = "fkentity";
  private static final String LOADABLE_ATTRIB = "loadable";
  @SuppressWarnings("HardCodedStringLiteral")
  private static final String EXPORTASID_ATTRIB = "exportasid";

  @NotNull
  private final EdgeForeignKeyDataImpl _result;

  // ElementProcessor.newInstance calls this constructor via reflection so don't change
  // the signature.
  protected EdgeForeignKeyElementProcessor(
          SimpleXmlNode nodeToProcess,
          WritableMetadataService owningService,
          ElementProcessor parent,
          DeclLocation declLocation,
          WritableMetadataErrorList errorList,
          boolean customerExtension) {
    super(nodeToProcess, owningService, parent, declLocation, errorList, customerExtension);
    _result = new EdgeForeignKeyDataImpl(owningService);
    // processAttributes writes into _result, so it must run after the field is assigned; called
    // any earlier, it would dereference a null field.
    processAttributes();
  }

  @Override
  protected void processAttributes() {
    super.processAttributes();

    // Boolean.valueOf(String) gives true only for "true" in any letter case, so for these flags a
    // missing or other value means false; for example "TRUE" gives true, while "yes" or an absent
    // attribute gives false.
    _result.setCreateHistogram(
            Boolean.valueOf(getAttribs().get("createhistogram")).booleanValue());
    _result.setDeleteFK(Boolean.valueOf(getAttribs().get(DELETEFK_ATTRIB)));
    _result.setEdgeForeignKeyEntityTableName(getAttribs().get(EDGE_TABLE_NAME_ATTRIB));
    _result.setEdgeForeignKeyEntityName(getAttribs().get(EDGE_TABLE_ENTTY_NAME_ATTRIB));
    _result.setExportAsID(Boolean.valueOf(getAttribs().get(EXPORTASID_ATTRIB)));
    _result.setExtractable(Boolean.valueOf(getAttribs().get("extractable")));
    _result.setTargetEntityName(getAttribs().get(FKENTITY_ATTRIB));
    _result.setLoadable(Boolean.valueOf(getAttribs().get(LOADABLE_ATTRIB)));
    // nullok is passed on as the raw attribute string, which is null when the attribute is absent,
    // leaving its interpretation to the setter.
    _result.setNullable(getAttribs().get("nullok"));
    // Unlike the other flags, a missing importableagainstexistingobject defaults to true; an
    // explicit value other than "true" still yields false.
    _result.setImportAgainstExisting(getTrueIfNotSpecified("importableagainstexistingobject"));
    _result.setOverlapTable(Boolean.valueOf(getAttribs().get("overlapTable")));
  }

  @NotNull
  @Override
  WritableMetadataObject getResult() {
    return _result;
  }

  @Override
  protected void addChild(@NotNull Object processedChildElement) {
  }
}
