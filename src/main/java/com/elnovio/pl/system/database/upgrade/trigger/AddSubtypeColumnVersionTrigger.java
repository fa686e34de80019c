/*
 * Describes a datamodel change that adds a non-nullable Subtype column to a root type's table, and
 * supplies two version triggers for it, both tied to the same minor version: one for the database
 * before upgrade and one for archived documents. Both anonymous triggers take their description
 * from the outer getDescription, and both read the root and target types fixed at construction.
 */
package com.elnovio.pl.system.database.upgrade.trigger;

import com.elnovio.pl.system.database.metadata.TableMetadata;

import gw.api.archiving.upgrade.ArchivedDocumentUpgradeVersionTrigger;
import gw.api.archiving.upgrade.IArchivedEntity;
import gw.api.archiving.upgrade.IArchivedEntitySet;
import gw.api.database.upgrade.before.BeforeUpgradeVersionTrigger;
import gw.api.database.upgrade.before.IBeforeUpgradeColumn;
import gw.api.database.upgrade.before.IBeforeUpgradeTable;
import gw.api.datamodel.upgrade.IDatamodelChange;
import gw.entity.IEntityType;

/**
 * This is a version trigger that adds the "Subtype" column to a supertype.
 */
@SuppressWarnings("WeakerAccess")
public class AddSubtypeColumnVersionTrigger implements IDatamodelChange<BeforeUpgradeVersionTrigger>
{
  private final int _minorVersionWhenTriggerIsApplicable;
  private final IEntityType _rootType;
  private final IEntityType _targetType;

  /**
   * With one type given, the target equals the root, so existing rows get the root's own type key
   * and the archive trigger does nothing.
   */
  public AddSubtypeColumnVersionTrigger( int minorVersionWhenTriggerIsApplicable, IEntityType rootType )
  {
    this( minorVersionWhenTriggerIsApplicable, rootType, rootType );
  }

  public AddSubtypeColumnVersionTrigger( int minorVersionWhenTriggerIsApplicable, IEntityType rootType, IEntityType targetType )
  {
    _minorVersionWhenTriggerIsApplicable = minorVersionWhenTriggerIsApplicable;
    _rootType = rootType;
    _targetType = targetType;
  }

  public BeforeUpgradeVersionTrigger getDatabaseUpgradeVersionTrigger()
  {
    return new BeforeUpgradeVersionTrigger( _minorVersionWhenTriggerIsApplicable )
    {
      public void execute()
      {
        IBeforeUpgradeTable table = getTable( TableMetadata.getTableName( _rootType ) );
        // A missing table or an already present Subtype column both leave the database unchanged,
        // so a second run makes no change.
        if( table.exists() )
        {
          IBeforeUpgradeColumn column = table.getColumn( "Subtype" );
          if( !column.exists() )
          {
            // Existing rows need a value for a non-nullable column, so each gets the ID that
            // getTypeKeyID returns for the root and target type names.
            column.createNonNullableWithInitialValue( getTypeKeyID( _rootType.getRelativeName(), _targetType.getRelativeName() ) );
          }
        }
      }

      @Override
      public boolean hasVersionCheck()
      {
        return false;
      }

      @Override
      public String getDescription()
      {
        return AddSubtypeColumnVersionTrigger.this.getDescription();
      }
    };
  }

  public ArchivedDocumentUpgradeVersionTrigger getArchivedDocumentUpgradeVersionTrigger()
  {
    return new ArchivedDocumentUpgradeVersionTrigger( _minorVersionWhenTriggerIsApplicable )
    {
      public void execute()
      {
        // move archived root entities to the target type when the two differ
        if( !_rootType.equals( _targetType ) )
        {
          IArchivedEntitySet rootArchivedEntities = getArchivedEntitySet( _rootType.getRelativeName() );
          String targetName = _targetType.getRelativeName();
          // createEntity is called on the target set once, before any root entity is moved to the
          // target name.
          getArchivedEntitySet( targetName ).createEntity();
          for( IArchivedEntity archivedEntity : rootArchivedEntities )
          {
            archivedEntity.move( targetName );
          }
        }
      }

      @Override
      public String getDescription()
      {
        return AddSubtypeColumnVersionTrigger.this.getDescription();
      }
    };
  }

  public String getDescription()
  {
    return "Adds the subtype column to " + _rootType.getRelativeName();
  }
}
