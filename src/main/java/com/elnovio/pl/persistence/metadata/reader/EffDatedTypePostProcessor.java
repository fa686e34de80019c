/*
 * Adds the system columns that make an entity effective dated: BasedOnValue and Fixed foreign keys
 * pointing back at the same entity, and a BranchValue key pointing at its branch type. It also
 * adds EffectiveDate and ExpirationDate datetime columns and a ChangeType typekey column. Only
 * EntityDataImpl instances are changed, and every added field copies the entity's
 * customer-extension flag. EntityTypeFieldAdder runs it for any type whose isEffDated check is
 * true.
 */
package com.elnovio.pl.persistence.metadata.reader;

import com.elnovio.pl.persistence.metadata.FieldDeclarationType;
import com.elnovio.pl.persistence.metadata.ScriptabilityLevel;
import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.EntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ForeignKeyColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ScalarColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.TypekeyColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;

public class EffDatedTypePostProcessor implements EntityTypePostProcessor {
  /**
   * For the three foreign keys the property name differs from the column name; for example, the
   * Fixed property is stored in the FixedID column.
   */
  public static final String BASED_ON_PROPNAME = "BasedOnValue";
  public static final String BASED_ON_COLNAME = "BasedOnID";
  public static final String FIXEDID_PROPNAME = "Fixed";
  public static final String FIXEDID_COLNAME = "FixedID";
  public static final String BRANCHID_PROPNAME = "BranchValue";
  public static final String BRANCHID_COLNAME = "BranchID";
  public static final String EFFECTIVE_DATE_PROPNAME = "EffectiveDate";
  public static final String EXPIRATION_DATE_PROPNAME = "ExpirationDate";
  public static final String CHANGE_TYPE_PROPNAME = "ChangeType";

  @Override
  public void processEntityData(BaseEntityDataImpl baseEntityData,
                                WritableMetadataService owningService) {
    if (baseEntityData instanceof EntityDataImpl) {
      final EntityDataImpl entityData = (EntityDataImpl) baseEntityData;

      final boolean customerExtension = entityData.isCustomerExtension();

      // The foreign key that points to the row on which this row is based
      ForeignKeyColumnDataImpl fk = new ForeignKeyColumnDataImpl(owningService);
      fk.setCustomerExtension(customerExtension);
      fk.setName( BASED_ON_PROPNAME );
      fk.setColumnName( BASED_ON_COLNAME );
      fk.setDescription( "Link to the row on which this row is based; or null if new to branch" );
      // Points at the same entity, so a row's predecessor is another row of the same table.
      fk.setTargetEntityName( entityData.getName() );
      fk.setSetterScriptability(ScriptabilityLevel.doesNotExist);
      fk.setGetterScriptability(ScriptabilityLevel.doesNotExist);
      fk.setIgnoreForEvents(true);
      fk.setNonEffDated(true);
      fk.setNullable(true);
      fk.setFieldDeclarationType(FieldDeclarationType.InternalOnly);
      entityData.addField( fk );

      // Also self-referencing, but mandatory. Like BasedOnValue it is non-effective-dated,
      // internal only, ignored for events and has no script accessors.
      fk = new ForeignKeyColumnDataImpl(owningService);
      fk.setCustomerExtension(customerExtension);
      fk.setName(FIXEDID_PROPNAME);
      fk.setColumnName(FIXEDID_COLNAME);
      fk.setDescription("Unique ID for this 'object' across all branches and periods");
      fk.setTargetEntityName(entityData.getName());
      fk.setNullable( false );
      fk.setNonEffDated( true );

      fk.setSetterScriptability(ScriptabilityLevel.doesNotExist);
      fk.setGetterScriptability(ScriptabilityLevel.doesNotExist);
      fk.setIgnoreForEvents(true);
      fk.setFieldDeclarationType(FieldDeclarationType.InternalOnly);
      entityData.addField( fk );

      // Link to root of effdated tree
      fk = new ForeignKeyColumnDataImpl(owningService);
      fk.setCustomerExtension(customerExtension);
      fk.setName( BRANCHID_PROPNAME );
      fk.setColumnName( BRANCHID_COLNAME );
      fk.setDescription( "Link to root of effdated tree" );
      // Unlike the other two keys, this one targets the entity's branch type name rather than the
      // entity itself. It is also system managed, with a getter open to all scripts and no setter.
      fk.setTargetEntityName( entityData.getEffDatedBranchTypeName() );
      fk.setNullable( false );

      fk.setGetterScriptability(ScriptabilityLevel.all);
      fk.setSetterScriptability(ScriptabilityLevel.doesNotExist);
      fk.setFieldDeclarationType(FieldDeclarationType.SystemManaged);

      entityData.addField( fk );

      // The date columns set no scriptability here, unlike the foreign keys, so they keep the
      // ScalarColumnDataImpl defaults. Both are nullable, excluded from loading and export, and
      // ignored for events.
      ScalarColumnDataImpl col = new ScalarColumnDataImpl();
      col.setDescription( "Effective date of this row.  A value of NULL in the database indicates that this row's effective date is equal to the Period Start." );
      col.setExportable(false);
      col.setIgnoreForEvents(true);
      col.setLoadable(false);
      col.setName( EFFECTIVE_DATE_PROPNAME );
      col.setNullable(true);
      col.setDataTypeName( "datetime" );
      col.setFieldDeclarationType(FieldDeclarationType.SystemManaged);
      col.setCustomerExtension(customerExtension);
      entityData.addField( col );

      col = new ScalarColumnDataImpl();
      col.setDescription("Expiration date of this row.  A value of NULL in the database indicates that this row's expiration date is equal to the Period End.");
      col.setExportable(false);
      col.setIgnoreForEvents(true);
      col.setLoadable(false);
      col.setName(EXPIRATION_DATE_PROPNAME);
      col.setNullable(true);
      col.setDataTypeName("datetime");
      col.setFieldDeclarationType(FieldDeclarationType.SystemManaged);
      col.setCustomerExtension(customerExtension);
      entityData.addField( col );

      // Takes its values from the EffDatedChangeType typelist and requests a histogram. Unlike the
      // date columns it is not marked ignored for events.
      TypekeyColumnDataImpl typecol = new TypekeyColumnDataImpl(owningService);
      typecol.setCreateHistogram(true);
      typecol.setDescription("Type of change made to this row");
      typecol.setExportable(false);
      typecol.setLoadable(false);
      typecol.setName(CHANGE_TYPE_PROPNAME);
      typecol.setNullable(true);
      typecol.setSetterScriptability(ScriptabilityLevel.doesNotExist);
      typecol.setTypelistName("EffDatedChangeType");
      typecol.setFieldDeclarationType(FieldDeclarationType.SystemManaged);
      typecol.setCustomerExtension(customerExtension);
      entityData.addField( typecol );
      
    }
  }
}
