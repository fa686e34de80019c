/*
 * Converts the L10N_Particule typekey column of an entity's table into a plain Particle column
 * that holds each typekey's name. It does this for live database rows before the upgrade and for
 * archived documents being restored. The constructor resolves the table from the entity's root
 * type, and each factory method returns an anonymous trigger bound to the same minor version,
 * entity and table. The database trigger copies names through a join against the typelist table,
 * then drops the old column; its version check stops the upgrade when old data exists but Particle
 * is not in the data model. The archive trigger writes each typekey's display name into Particle
 * and removes the old property once the next schema lacks it.
 */
package com.elnovio.pl.system.database.upgrade.trigger;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.pl.domain.archiving.upgrade.ArchivedDocumentUpgradeContext;
import com.elnovio.pl.system.server.Version;

import gw.api.archiving.upgrade.ArchivedDocumentUpgradeVersionTrigger;
import gw.api.archiving.upgrade.ArchivedPropertyType;
import gw.api.archiving.upgrade.IArchivedEntity;
import gw.api.archiving.upgrade.IArchivedEntitySet;
import gw.api.archiving.upgrade.IArchivedTypekey;
import gw.api.database.upgrade.before.BeforeUpgradeVersionCheck;
import gw.api.database.upgrade.before.BeforeUpgradeVersionTrigger;
import gw.api.database.upgrade.before.IBeforeUpgradeColumn;
import gw.api.database.upgrade.before.IBeforeUpgradeQueryableTable;
import gw.api.database.upgrade.before.IBeforeUpgradeReadOnlyColumn;
import gw.api.database.upgrade.before.IBeforeUpgradeReadOnlyTable;
import gw.api.database.upgrade.before.IBeforeUpgradeSelectBuilder;
import gw.api.database.upgrade.before.IBeforeUpgradeTable;
import gw.api.datamodel.upgrade.IDatamodelChange;

/**
 * Upgrade trigger used by the French Language Pack.
 */
public class FRParticleFieldVersionTrigger implements IDatamodelChange<BeforeUpgradeVersionTrigger>{
  private final int _minorVersion;
  private final String _tableName;
  private final String _entityName;
  private static final String L10N_PARTICULE_COLUMN_NAME = "L10N_Particule";
  private static final String PARTICLE_COLUMN_NAME = "Particle";

  public FRParticleFieldVersionTrigger(int minorVersion, String entityName){
    _minorVersion = minorVersion;
    _entityName = entityName;

    // The table is named after the root type, so a subtype entity resolves to its supertype's
    // table.
    final String rootEntityName = MetadataDependencies.getIntrinsicTypeFactory().getEntityIntrinsicType(entityName).getRootType().getName();
    // The name after the first dot is kept, so "a.B" gives "B"; a name with no dot is kept whole
    // because indexOf returns -1 and the substring starts at 0.
    _tableName = rootEntityName.substring(rootEntityName.indexOf('.') + 1);
  }

  @Override
  public BeforeUpgradeVersionTrigger getDatabaseUpgradeVersionTrigger() {
    final BeforeUpgradeVersionTrigger trigger = new BeforeUpgradeVersionTrigger(_minorVersion) {
      @Override
      public void execute() {
        final IBeforeUpgradeTable contactTable = getTable(_tableName);
        final IBeforeUpgradeColumn L10N_ParticuleColumn = contactTable.getColumn(L10N_PARTICULE_COLUMN_NAME);
        // This early return and the next one leave the table untouched, so databases that never
        // had the column are skipped.
        if (!L10N_ParticuleColumn.exists()) {
          // No L10N_Particule column in the table, so there is nothing to convert.
          return;
        }

        IBeforeUpgradeTable typelistTable = getTable(Version.getAppCode() + "tl_L10N_Particule");
        if (!typelistTable.exists()) {
          // No L10N_Particule typelist table to resolve the typekeys against, so the data can't be converted.
          return;
        }

        final IBeforeUpgradeColumn particleColumn = contactTable.getColumn(PARTICLE_COLUMN_NAME);
        // Particle is created only when absent, so a table that already has the column keeps it as
        // it is.
        if (!particleColumn.exists()) {
          particleColumn.create();
        }

        // Each row's Particle is set from a correlated subquery that joins its L10N_Particule
        // value to the typelist table and returns the matching Name.
        final IBeforeUpgradeSelectBuilder subQuery = contactTable.query();
        final IBeforeUpgradeQueryableTable joinedTable = subQuery.join(L10N_ParticuleColumn, typelistTable);
        contactTable.update().
          set(particleColumn, subQuery, joinedTable.getColumnRef("Name")).
          execute();

        // The drop must come last because the update above still reads the column; once it is
        // gone, a rerun exits at the first check.
        L10N_ParticuleColumn.drop();
      }

      @Override
      public boolean hasVersionCheck() {
        return true;
      }

      @Override
      public BeforeUpgradeVersionCheck createVersionCheck() {
        return new BeforeUpgradeVersionCheck(_minorVersion) {
          @Override
          public void verifyUpgradability() {
            final IBeforeUpgradeReadOnlyTable contactTable = getTable(_tableName);
            final IBeforeUpgradeReadOnlyColumn L10N_ParticuleColumn = contactTable.getColumn(L10N_PARTICULE_COLUMN_NAME);
            final IBeforeUpgradeReadOnlyColumn particleColumn = contactTable.getColumn(PARTICLE_COLUMN_NAME);

            // The check fails only when old data is present and Particle is absent from the data
            // model; if the old column is already gone, there is nothing to convert.
            if (L10N_ParticuleColumn.exists() && !particleColumn.existsInDatamodel()) {
              addVersionCheckProblem("The \"" + PARTICLE_COLUMN_NAME + "\" column must be defined in " +
                "GlobalPersonName.etx if the French language pack has been installed");
            }
          }

          @Override
          public String getDescription() {
            return "Verifies that the \"" + PARTICLE_COLUMN_NAME + "\" column is defined if the French language pack was installed";
          }
        };
      }

      @Override
      public String getDescription() {
        return "Converts the " + L10N_PARTICULE_COLUMN_NAME + " typekey in the " + _tableName + " table to the " + PARTICLE_COLUMN_NAME + " varchar column";
      }
    };

    return trigger;
  }

  /**
   * Asks the active archive upgrade context whether the entity's next schema defines the property.
   */
  private boolean columnExistsInNextSchema(final String columnName) {
    ArchivedDocumentUpgradeContext activeContext = ArchivedDocumentUpgradeContext.getActiveContext();
    return activeContext.doesPropertyExistInNextSchema(_entityName, columnName);
  }

  @Override
  public ArchivedDocumentUpgradeVersionTrigger getArchivedDocumentUpgradeVersionTrigger() {
    return new ArchivedDocumentUpgradeVersionTrigger(_minorVersion) {
      @Override
      public void execute() {
        IArchivedEntitySet entitySet = getArchivedEntitySet(_entityName);
        if (entitySet.exists()) {
          boolean hasPropertyInOldSchema = entitySet.hasProperty(L10N_PARTICULE_COLUMN_NAME);

          if (hasPropertyInOldSchema) {
            // Particle is added only when the next schema defines it; otherwise any archived row
            // with a typekey value fails the restore below.
            boolean haveParticleInDB = columnExistsInNextSchema(PARTICLE_COLUMN_NAME);
            if (haveParticleInDB) {
              entitySet.addProperty(PARTICLE_COLUMN_NAME, ArchivedPropertyType.REGULAR, true);
            }

            for (IArchivedEntity entity : entitySet) {
              IArchivedTypekey typeKeyValue = (IArchivedTypekey) entity.getPropertyValue(L10N_PARTICULE_COLUMN_NAME);
              // Rows with a null typekey never fail, so an archive holding only null values
              // restores even without Particle.
              if (typeKeyValue != null && !haveParticleInDB) {
                throw new RuntimeException("Unable to upgrade and restore the archived file.  A " + _entityName + " entity in the archive has a non-null " +
                  L10N_PARTICULE_COLUMN_NAME + " value but the database doesn't define the " + PARTICLE_COLUMN_NAME + " field");
              }

              // store the typekey's display name as the Particle value
              String particle = typeKeyValue != null ? typeKeyValue.getDisplayName() : null;
              // A null typekey writes null into Particle.
              entity.updatePropertyValue(PARTICLE_COLUMN_NAME, particle);
            }

            // The old property stays when the next schema still defines L10N_Particule, so in that
            // case both values are kept.
            if (!columnExistsInNextSchema(L10N_PARTICULE_COLUMN_NAME)) {
              entitySet.removeProperty(L10N_PARTICULE_COLUMN_NAME);
            }
          }
        }
      }

      @Override
      public String getDescription() {
        return "Converts the " + L10N_PARTICULE_COLUMN_NAME + " typekey in the " + _entityName + " entity to the " + PARTICLE_COLUMN_NAME + " varchar column";
      }

    };
  }



}
