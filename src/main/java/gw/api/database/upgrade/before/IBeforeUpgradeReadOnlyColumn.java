package gw.api.database.upgrade.before;

import gw.datatype.IDataType;
import gw.lang.PublishInGosu;

/**
 * A column of a table as it stands in the database before the upgrade, for reading only.
 */
@PublishInGosu
public interface IBeforeUpgradeReadOnlyColumn {

  String getName();

  /**
   * Whether the column exists in the database.
   */
  boolean exists();

  /**
   * Whether the column exists in the (new) data model.
   */
  boolean existsInDatamodel();

  /**
   * The column's data type in the data model.
   */
  IDataType getDataType();

  boolean doesExistingColumnMatchDatamodelDatatype();

  boolean doesExistingColumnMatchDatamodelNullability();

  boolean isNullableInDatabase();

  /**
   * Whether the other column is stored in the database with the same type.
   */
  boolean hasSamePersistentType(IBeforeUpgradeReadOnlyColumn otherColumn);

  /**
   * The table the column belongs to.
   */
  IBeforeUpgradeReadOnlyTable getTable();
}
