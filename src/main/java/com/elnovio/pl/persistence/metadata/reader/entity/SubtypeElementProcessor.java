/*
 * Builds a SubtypeEntityDataImpl for a subtype entity element. BaseEntityElementProcessor handles
 * the common entity attributes, and this class adds supertype, read-only, final, subpackage and
 * optional setter scriptability. The constructor creates the result, registers it with setResult
 * and then reads attributes, so later getResult calls return this subtype object.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.impl.SubtypeEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.reader.ScriptabilityLevelMapper;
import com.elnovio.simplexml.SimpleXmlNode;

public class SubtypeElementProcessor extends BaseEntityElementProcessor {
  public static final String READONLY_ATTRIB="readOnly";
  public static final String SETTERSCRIPTABILITY_ATTRIB="setterScriptability";
  public static final String SUBPACKAGE_ATTRIB="subpackage";
  public static final String SUPERTYPE_ATTRIB="supertype";
  
  protected SubtypeElementProcessor(SimpleXmlNode nodeToProcess, WritableMetadataService owningService, ElementProcessor parent,
                                    DeclLocation declLocation, WritableMetadataErrorList errorList,
                                    boolean customerExtension) {
    super(nodeToProcess, owningService, parent, declLocation, errorList, customerExtension);
    SubtypeEntityDataImpl result = new SubtypeEntityDataImpl(owningService);
    // This default is replaced when processAttributes reads the final attribute through
    // getFalseIfNotSpecified, which also gives false when the attribute is absent.
    result.setFinal(false);
    // Must come before processAttributes, which fetches the result back through getResult and
    // casts it.
    setResult(result);
    processAttributes();
  }

  public SubtypeEntityDataImpl getResultAsSubtypeEntityData() {
    // The cast fails if a result of another type was registered through setResult.
    return (SubtypeEntityDataImpl) getResult();
  }

  //additional attributes for Subtype only
  protected void processAttributes() {
    SubtypeEntityDataImpl result = getResultAsSubtypeEntityData();
    super.processAttributes();
    result.setFinal(getFalseIfNotSpecified("final"));
    result.setSupertypeName(getAttribs().get(SUPERTYPE_ATTRIB));
    // Boolean.valueOf treats an absent readOnly, or any value other than true, as false.
    result.setReadOnly(Boolean.valueOf(getAttribs().get(READONLY_ATTRIB)));

    // Scriptability is set only when the attribute appears, so an absent attribute leaves whatever
    // value the result already holds.
    if (getAttribs().get(SETTERSCRIPTABILITY_ATTRIB) != null) {
      result.setScriptability(ScriptabilityLevelMapper.fromXMLScriptabilityType(getAttribs().get(SETTERSCRIPTABILITY_ATTRIB)));
    }
    result.setSubpackage(getAttribs().get(SUBPACKAGE_ATTRIB));
  }
}
