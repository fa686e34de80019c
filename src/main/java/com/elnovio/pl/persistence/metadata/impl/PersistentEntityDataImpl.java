/*
 * Extends the delegate-containing entity metadata with everything that describes a database-backed
 * entity. This includes lists of constraints, consistency checks, orderings, indexes, indexes to
 * remove, table augmenters and typekey set validations. It also keeps events, read-only and
 * scriptability settings, and maps of array and link association properties keyed by name. The add
 * methods append to these lists or put into these maps, and the getters return the same
 * collections. Subclasses supply the table name, the eff-dated branch type name, and the temporary
 * and staging-table flags.
 */
package com.elnovio.pl.persistence.metadata.impl;

import com.elnovio.pl.persistence.metadata.ArrayAssociationProperty;
import com.elnovio.pl.persistence.metadata.LinkAssociationProperty;
import com.elnovio.pl.persistence.metadata.PersistentEntityData;
import com.elnovio.pl.persistence.metadata.ScriptabilityLevel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class PersistentEntityDataImpl extends DelegateContainingEntityDataImpl implements PersistentEntityData, WritableIndexable {

  PersistentEntityDataImpl(WritableMetadataService metadataService) {
    super(metadataService);
    // These three collections are created here, while the other lists are created at their
    // declarations; all start empty.
    _removeIndexes = new ArrayList<RemoveIndexDataImpl>();
    _arrayAssociationByPropertyName = new HashMap<String, ArrayAssociationProperty>();
    _linkAssociationByPropertyName = new HashMap<String, LinkAssociationProperty>();
  }

  /**
   * Supplied by each concrete subclass.
   */
  public abstract String getEffDatedBranchTypeName();

  public boolean isReadOnly() {
    return _readOnly;
  }

  public void setReadOnly(boolean readOnly) {
    this._readOnly = readOnly;
  }


  public ScriptabilityLevel getScriptability() {
    return _scriptability;
  }

  public void setScriptability(ScriptabilityLevel scriptability) {
    _scriptability = scriptability;
  }

  public String getSubpackage() {
    return _subpackage;
  }

  public void setSubpackage(String subpackage) {
    _subpackage = subpackage;
  }

  public List<CheckConstraintDataImpl> getCheckConstraints() {
    // Returns the live list rather than a copy, so a caller's changes alter this entity's
    // metadata; the other list getters behave the same way.
    return _checkConstraints;
  }

  public void addCheckConstraint(CheckConstraintDataImpl checkConstraintData) {
    // Entries are appended in call order, and duplicates are kept.
    _checkConstraints.add(checkConstraintData);
  }

  public List<CustomConsistencyCheckDataImpl> getCustomConsistencyChecks() {
    return _customConsistencyChecks;
  }

  public void addCustomConsistencyCheck(CustomConsistencyCheckDataImpl customConsistencyCheckData) {
    _customConsistencyChecks.add(customConsistencyCheckData);
  }

  public List<DateTimeOrderingDataImpl> getDateTimeOrderings() {
    return _dateTimeOrderings;
  }

  public void addDateTimeOrdering(DateTimeOrderingDataImpl dateTimeOrderingData) {
    _dateTimeOrderings.add(dateTimeOrderingData);
  }

  public void addDBCheckBuilder(DBCheckBuilderDataImpl result) { _dbCheckBuilders.add(result); }

  public List<DBCheckBuilderDataImpl> getDBCheckBuilders() { return _dbCheckBuilders; }

  public void setEvents(EventsDataImpl events) {
    _events = events;
  }

  public EventsDataImpl getEvents() {
    // Null until setEvents is called.
    return _events;
  }

  @Override
  public void addIndex(IndexDataImpl indexData) {
    _indexes.add(indexData);
  }

  @Override
  public List<IndexDataImpl> getIndexes() {
    return _indexes;
  }

  public void addTableAugmenter(TableAugmenterDataImpl tableAugmenterData) {
    _tableAugmenters.add(tableAugmenterData);
  }

  public List<TableAugmenterDataImpl> getTableAugmenters() {
    return _tableAugmenters;
  }

  public void addValidateTypekeyInSet(ValidateTypekeyInSetDataImpl validateTypekeyInSetData) {
    _validateTypekeysInSet.add(validateTypekeyInSetData);
  }

  public List<ValidateTypekeyInSetDataImpl> getValidateTypekeysInSet() {
    return _validateTypekeysInSet;
  }

  public void addValidateTypekeyNotInSet(ValidateTypekeyNotInSetDataImpl validateTypekeyNotInSetData) {
    _validateTypekeysNotInSet.add(validateTypekeyNotInSetData);
  }

  public List<ValidateTypekeyNotInSetDataImpl> getValidateTypekeysNotInSet() {
    return _validateTypekeysNotInSet;
  }

  public void addJoinTableConsistencyCheck(JoinTableConsistencyCheckDataImpl joinTableConsistencyCheckData) {
    _joinTableConsistencyChecks.add(joinTableConsistencyCheckData);
  }

  public List<JoinTableConsistencyCheckDataImpl> getJoinTableConsistencyChecks() {
    return _joinTableConsistencyChecks;
  }

  /**
   * Supplied by the concrete subclass, like the table name and the temporary flag.
   */
  public abstract boolean isOverwrittenInStagingTable();

  public abstract String getTableName();

  @Override
  public void addRemoveIndex(RemoveIndexDataImpl removeIndexData) {
    _removeIndexes.add(removeIndexData);
  }

  @Override
  public List<RemoveIndexDataImpl> getRemoveIndexes() {
    return _removeIndexes;
  }

  public void addArrayAssociationProperty(ArrayAssociationPropertyImpl arrayAssociationProperty) {
    // Keyed by the property's name, so adding a second property with the same name replaces the
    // first.
    _arrayAssociationByPropertyName.put(arrayAssociationProperty.getName(), arrayAssociationProperty);
  }

  @Override
  public Collection<ArrayAssociationProperty> getArrayAssociationProperties() {
    // Returns the map's live values view in HashMap order, not in the order the properties were
    // added.
    return _arrayAssociationByPropertyName.values();
  }

  @Override
  public ArrayAssociationProperty getArrayAssociationProperty(String arrayAssocPropName) {
    // Returns null when no property has that name.
    return _arrayAssociationByPropertyName.get(arrayAssocPropName);
  }

  public void addLinkAssociationProperty(LinkAssociationPropertyImpl linkAssociationProperty) {
    // Keyed by name, like the array association map, so a later property with the same name
    // replaces the earlier one.
    _linkAssociationByPropertyName.put(linkAssociationProperty.getName(), linkAssociationProperty);
  }

  @Override
  public Collection<LinkAssociationProperty> getLinkAssociationProperties() {
    return _linkAssociationByPropertyName.values();
  }

  @Override
  public LinkAssociationProperty getLinkAssociationProperty(String linkAssocPropName) {

    return _linkAssociationByPropertyName.get(linkAssocPropName);
  }

  public abstract boolean isTemporary();

  private List<CheckConstraintDataImpl> _checkConstraints = new ArrayList<CheckConstraintDataImpl>();
  private List<CustomConsistencyCheckDataImpl> _customConsistencyChecks = new ArrayList<CustomConsistencyCheckDataImpl>();
  private List<DateTimeOrderingDataImpl> _dateTimeOrderings = new ArrayList<DateTimeOrderingDataImpl>();
  private List<DBCheckBuilderDataImpl> _dbCheckBuilders = new ArrayList<>();
  private EventsDataImpl _events;
  private List<IndexDataImpl> _indexes = new ArrayList<IndexDataImpl>();
  private List<TableAugmenterDataImpl> _tableAugmenters = new ArrayList<TableAugmenterDataImpl>();
  private List<ValidateTypekeyInSetDataImpl> _validateTypekeysInSet = new ArrayList<ValidateTypekeyInSetDataImpl>();
  private List<ValidateTypekeyNotInSetDataImpl> _validateTypekeysNotInSet = new ArrayList<ValidateTypekeyNotInSetDataImpl>();
  private List<JoinTableConsistencyCheckDataImpl> _joinTableConsistencyChecks = new ArrayList<JoinTableConsistencyCheckDataImpl>();
  private boolean _readOnly;
  /**
   * Null until setScriptability is called.
   */
  private ScriptabilityLevel _scriptability;
  private String _subpackage;
  /**
   * Protected, so subclasses can reach the list directly as well as through getRemoveIndexes.
   */
  protected List<RemoveIndexDataImpl> _removeIndexes;
  private Map<String, ArrayAssociationProperty> _arrayAssociationByPropertyName;
  private Map<String, LinkAssociationProperty> _linkAssociationByPropertyName;

}
