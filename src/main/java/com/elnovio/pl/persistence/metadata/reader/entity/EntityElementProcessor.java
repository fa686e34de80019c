/*
 * Builds an EntityDataImpl from an entity XML element. The constructor creates the data object,
 * registers it with setResult and reads the element's attributes into it. Later, finishProcessing
 * passes the finished object to EntityTypeFieldAdder. Flags read with Boolean.valueOf come out
 * false when their attribute is absent, while others rely on getTrueIfNotSpecified for their
 * default. The type and setter scriptability are applied only when their attributes exist. The
 * base class and this class share the data object through getResult, so setResult must run before
 * any attribute is read.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.impl.EntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.EntityTypeEnum;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.reader.EntityTypeFieldAdder;
import com.elnovio.pl.persistence.metadata.reader.ScriptabilityLevelMapper;
import com.elnovio.simplexml.SimpleXmlNode;

class EntityElementProcessor extends BaseEntityElementProcessor {
  /**
   * XML attribute names read in processAttributes; "final" and "priority" are read there by
   * literal name instead.
   */
  private final static String TABLE_ATTRIB = "table";
  private final static String SUBPACKAGE_ATTRIB = "subpackage";
  private final static String TYPELISTTABLENAME_ATTRIB = "typelistTableName";
  private final static String TYPE_ATTRIB = "type";
  private final static String GENERATEINTERNALLYIFABSENT_ATTRIB = "generateinternallyifabsent";
  private final static String INSTRUMENTATIONTABLE_ATTRIB = "instrumentationtable";
  private final static String EDGETABLE_ATTRIB = "edgeTable";
  private final static String EFFDATEDCONTAINERFIELD_ATTRIB = "effDatedContainerField";
  private final static String EFFDATEDBRANCHESFIELD_ATTRIB = "effDatedBranchesField";
  private final static String EFFDATEDBRANCHTYPE_ATTRIB = "effDatedBranchType";
  private final static String EFFDATEDREGISTRYTABLENAME_ATTRIB = "effDatedRegistryTableName";
  private final static String AUTOSPLIT_ATTRIB = "autoSplit";
  private final static String TEMPORARY_ATTRIB = "temporary";
  private final static String VALIDATEONCOMMIT_ATTRIB = "validateOnCommit";
  private final static String IGNOREFOREVENTS_ATTRIB = "ignoreForEvents";
  private final static String ADMIN_ATTRIB = "admin";
  private final static String CONSISTENTCHILDREN_ATTRIB = "consistentchildren";
  private final static String LOCKABLE_ATTRIB = "lockable";
  private final static String OVERWRITTENINSTAGINGTABLE_ATTRIB = "overwrittenInStagingTable";
  private final static String CACHEABLE_ATTRIB = "cacheable";
  private final static String EXPORTABLE_ATTRIB = "exportable";
  private final static String LOADABLE_ATTRIB = "loadable";
  private final static String EXTENDABLE_ATTRIB = "extendable";
  private final static String READONLY_ATTRIB = "readOnly";
  private final static String SETTERSCRIPTABILITY_ATTRIB = "setterScriptability";

  EntityElementProcessor(SimpleXmlNode nodeToProcess,
                         WritableMetadataService owningService,
                         ElementProcessor parent,
                         DeclLocation declLocation,
                         WritableMetadataErrorList errorList,
                         boolean customerExtension) {
    super(nodeToProcess, owningService, parent, declLocation, errorList, customerExtension);
    // Loadable and final start true, but processAttributes below sets both again from the element,
    // so these values hold only until that call.
    EntityDataImpl entityData = new EntityDataImpl(owningService);
    entityData.setLoadable(true);
    entityData.setFinal(true);
    // Must come before processAttributes, which reads the object back through getResult and casts
    // it to EntityDataImpl.
    setResult(entityData);
    processAttributes();
  }

  @Override
  protected void processAttributes() {
    // Inherited attributes are read first; each setter below then writes only entity-level
    // properties.
    super.processAttributes();
    EntityDataImpl entityData = (EntityDataImpl) getResult();
    entityData.setFinal(getTrueIfNotSpecified("final"));
    // Boolean.valueOf ignores case and is true only for the text "true", so admin="TRUE" gives
    // true while admin="yes" or no attribute gives false.
    entityData.setAdmin(Boolean.valueOf(getAttribs().get(ADMIN_ATTRIB)));
    entityData.setAutoSplit(getTrueIfNotSpecified(AUTOSPLIT_ATTRIB));
    entityData.setCacheable(getTrueIfNotSpecified(CACHEABLE_ATTRIB));
    entityData.setConsistentChildren(Boolean.valueOf(getAttribs().get(CONSISTENTCHILDREN_ATTRIB)));
    entityData.setEdgeTable(Boolean.valueOf(getAttribs().get(EDGETABLE_ATTRIB))); // false when the attribute is absent
    entityData.setEffDatedBranchTypeName(getAttribs().get(EFFDATEDBRANCHTYPE_ATTRIB));
    entityData.setEffDatedBranchesFieldName(getAttribs().get(EFFDATEDBRANCHESFIELD_ATTRIB));
    entityData.setEffDatedContainerFieldName(getAttribs().get(EFFDATEDCONTAINERFIELD_ATTRIB));
    entityData.setEffDatedRegistryTableName(getAttribs().get(EFFDATEDREGISTRYTABLENAME_ATTRIB));
    entityData.setExportable(Boolean.valueOf(getAttribs().get(EXPORTABLE_ATTRIB)));
    entityData.setExtendable(getTrueIfNotSpecified(EXTENDABLE_ATTRIB));
    entityData.setGenerateInternallyifAbsent(Boolean.valueOf(getAttribs().get(GENERATEINTERNALLYIFABSENT_ATTRIB)));
    entityData.setIgnoreForEvents(Boolean.valueOf(getAttribs().get(IGNOREFOREVENTS_ATTRIB)));
    entityData.setInstrumentationTable(Boolean.valueOf(getAttribs().get(INSTRUMENTATIONTABLE_ATTRIB)));
    entityData.setLoadable(getTrueIfNotSpecified(LOADABLE_ATTRIB));
    entityData.setLockable(Boolean.valueOf(getAttribs().get(LOCKABLE_ATTRIB)));
    // -1 is passed as the fallback value when no priority attribute is given.
    entityData.setPriority(returnIntegerIfNotSpecified("priority", -1));
    entityData.setOverwrittenInStagingTable(Boolean.valueOf(getAttribs().get(OVERWRITTENINSTAGINGTABLE_ATTRIB)));
    entityData.setReadOnly(Boolean.valueOf(getAttribs().get(READONLY_ATTRIB)));
    // Scriptability is set only when the attribute exists, so an absent attribute leaves whatever
    // value EntityDataImpl already holds.
    if (getAttribs().get(SETTERSCRIPTABILITY_ATTRIB) != null) {
      entityData.setScriptability(ScriptabilityLevelMapper.fromXMLScriptabilityType(getAttribs().get(SETTERSCRIPTABILITY_ATTRIB)));
    }
    entityData.setSubpackage(getAttribs().get(SUBPACKAGE_ATTRIB));
    entityData.setTableName(getAttribs().get(TABLE_ATTRIB));
    entityData.setTemporary(Boolean.valueOf(getAttribs().get(TEMPORARY_ATTRIB))); // false when the attribute is absent
    // Enum.valueOf needs the exact constant name, case included; any other text throws
    // IllegalArgumentException and stops processing of this element.
    if (getAttribs().get(TYPE_ATTRIB) != null) {
      entityData.setEntityType(EntityTypeEnum.valueOf(getAttribs().get(TYPE_ATTRIB)));
    }
    entityData.setTypelistTableName(getAttribs().get(TYPELISTTABLENAME_ATTRIB));
    entityData.setValidateOnCommit(getTrueIfNotSpecified(VALIDATEONCOMMIT_ATTRIB));
  }

  @Override
  protected void finishProcessing() {
    // Base finishing runs before the implicit fields are added.
    super.finishProcessing();

    final EntityDataImpl entityData = (EntityDataImpl) getResult();

    // The added fields depend on the entity type and on the loadable and lockable flags, so this
    // must run after processAttributes has set them.
    EntityTypeFieldAdder entityTypeFieldAdder = new EntityTypeFieldAdder(getOwningService());
    entityTypeFieldAdder.addFieldsForType(entityData,
            entityData.getEntityType(),
            entityData.isLoadable(),
            entityData.isLockable());
  }
}
