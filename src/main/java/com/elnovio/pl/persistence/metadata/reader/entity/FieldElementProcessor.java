/*
 * Reads the attributes shared by field elements. processAttributes first sets defaults: a
 * user-defined declaration type and full getter and setter scriptability. It then overwrites those
 * defaults from the attributes present. Finally it sets optional flags only when the concrete
 * FieldDataImpl implements the matching writable interface. Subclasses supply the result object,
 * and attribute keys that are not matched here are ignored.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.FieldDeclarationType;
import com.elnovio.pl.persistence.metadata.ScriptabilityLevel;
import com.elnovio.pl.persistence.metadata.ValidationTriggerField;
import com.elnovio.pl.persistence.metadata.impl.FieldDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableEventGenerating;
import com.elnovio.pl.persistence.metadata.impl.WritableExportable;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.impl.WritableOverwritableInStagingTable;
import com.elnovio.pl.persistence.metadata.impl.WritableSoapNullable;
import com.elnovio.pl.persistence.metadata.reader.ScriptabilityLevelMapper;
import com.elnovio.simplexml.SimpleXmlNode;

public abstract class FieldElementProcessor extends ElementProcessor {
  public final static String DEPRECATED_ATTRIB = "deprecated";
  public final static String GETTERSCRIPTABILITY_ATTRIB = "getterScriptability";
  public final static String SETTERSCRIPTABILITY_ATTRIB = "setterScriptability";
  public final static String IGNOREFOREVENTS_ATTRIB = "ignoreforevents";
  public final static String EXPORTABLE_ATTRIB = "exportable";
  public final static String OVERWRITTENINSTAGING_ATTRIB = "overwrittenInStagingTable";
  public final static String SOAPNULLOK_ATTRIB = "soapnullok";

  protected FieldElementProcessor(SimpleXmlNode nodeToProcess,
                                  WritableMetadataService owningService,
                                  ElementProcessor parent,
                                  DeclLocation declLocation,
                                  WritableMetadataErrorList errorList,
                                  boolean customerExtension) {
    super(nodeToProcess, owningService, parent, declLocation, errorList, customerExtension);
  }

  private FieldDataImpl getResultAsFieldData() { return (FieldDataImpl) getResult();}

  @Override
  protected void processAttributes() {
    FieldDataImpl result = getResultAsFieldData();
    // Defaults are set before the loop so that only attributes actually present change them; for
    // example, with no getterScriptability attribute the getter stays at ScriptabilityLevel.all.
    result.setFieldDeclarationType(FieldDeclarationType.UserDefined);
    result.setGetterScriptability(ScriptabilityLevel.all);
    result.setSetterScriptability(ScriptabilityLevel.all);
    // Keys are matched exactly and with case. deprecated="TRUE" still gives true because
    // Boolean.valueOf ignores case, but "yes" gives false.
    for (String key : getAttribs().keySet()) {
      if (key.equals(DEPRECATED_ATTRIB)) {
        result.setDeprecated(Boolean.valueOf(getAttribs().get(key)));
      } else if (key.equals("desc")) {
        result.setDescription(getAttribs().get(key));
      } else if (key.equals(GETTERSCRIPTABILITY_ATTRIB)) {
        ScriptabilityLevel scriptabilityLevel = ScriptabilityLevelMapper.fromXMLScriptabilityType(getAttribs().get(key));
        result.setGetterScriptability(scriptabilityLevel);
      } else if (key.equals("name")) {
        String name = getAttribs().get(key);
        result.setName(name);
      } else if (key.equals(SETTERSCRIPTABILITY_ATTRIB)) {
        ScriptabilityLevel scriptabilityLevel = ScriptabilityLevelMapper.fromXMLScriptabilityType(getAttribs().get(key));
        result.setSetterScriptability(scriptabilityLevel);
      }
    }

    // Each optional flag is guarded by an interface check, so one processor serves field kinds
    // that support different subsets of these flags.
    if (result instanceof WritableEventGenerating) {
      ((WritableEventGenerating) result).setIgnoreForEvents(Boolean.valueOf(getAttribs().get(IGNOREFOREVENTS_ATTRIB)));
    }

    // Read by the literal name triggersValidation; missing text, or text other than "true", gives
    // false.
    if (result instanceof ValidationTriggerField) {
      ((ValidationTriggerField) result).setTriggersValidation(Boolean.valueOf(getAttribs().get("triggersValidation")).booleanValue());
    }

    // Unlike the neighbouring flags, which Boolean.valueOf makes false when absent, exportable is
    // read through getTrueIfNotSpecified.
    if (result instanceof WritableExportable) {
      ((WritableExportable) result).setExportable(getTrueIfNotSpecified(EXPORTABLE_ATTRIB));
    }

    if (result instanceof WritableOverwritableInStagingTable) {
      ((WritableOverwritableInStagingTable) result).setOverwrittenInStagingTable(Boolean.valueOf(getAttribs().get(OVERWRITTENINSTAGING_ATTRIB)));
    }
    if (result instanceof WritableSoapNullable) {
      ((WritableSoapNullable) result).setSoapNullOk(Boolean.valueOf(getAttribs().get(SOAPNULLOK_ATTRIB)));
    }
  }
}
