package com.elnovio.pl.system.database.schema;

import com.elnovio.commons.util.TypeSafeKey;
import com.elnovio.util.Assert;

import java.util.HashMap;

/**
 * This class defines the execution order of the different types of upgrade steps.
 * If a new step is added to the normal flow of the upgrader (not an optional step), then
 * one of these OrderKeys should be used or added to the list so the UpgradeSteps will be ordered
 * properly.
 */
public class OrderKeys {

  /**
   * This must stay declared above the constants. Static fields initialize in textual order, and
   * key() needs the map to exist.
   */
  private static HashMap _keyMap = new HashMap();

  /**
   * Returns null when no OrderKey was created with this value.
   */
  public static OrderKey getByValue(int value) {
    return (OrderKey)_keyMap.get(new Integer(value));
  }

  private static OrderKey key(int key, String name) {
    return new OrderKey(_keyMap, key, name);
  }

  public static class OrderKey extends TypeSafeKey implements Comparable {
    private String _name;

    private OrderKey(HashMap keyMap, int key, String name) {
      super(keyMap, key);
      _name = name;
    }

    public String getName() { return _name; }

    public String toString() { return getName(); }

    public int getValue() { return ((Integer)getKeyData()).intValue(); }

    /**
     * Ordering uses only the numeric value; names are ignored. A value that is not an OrderKey is
     * rejected by Assert.check before the cast.
     */
    public int compareTo(Object o) {
      Assert.check(o instanceof OrderKey ? null : "o expected to be OrderKey, not " + o.getClass().getName());
      OrderKey ok = (OrderKey)o;
      if (this.getValue() < ok.getValue()) return -1;
      else if (this.getValue() == ok.getValue()) return 0;
      else return 1;
    }
  }

  /**
   * Steps run in ascending value order, not declaration order. The gaps between values leave room
   * to insert new steps between existing ones.
   */
  public static final OrderKey POPULATE_TABLE_REGISTRY
      = key(25, "PopulateTableRegistry");
  public static final OrderKey POPULATE_ENCRYPTED_COLUMN_REGISTRY
      = key(30, "PopulateEncryptedColumnRegistry");

  public static final OrderKey PRE_UPGRADE_TRIGGER = key(50, "PreUpgradeTrigger");

  public static final OrderKey DROP_STORED_PROCEDURE = key(75, "DropStoredProc");
  public static final OrderKey DROP_VIEW = key(77, "DropView");

  /** Foreign keys are dropped before indexes and before the tables are dropped */
  public static final OrderKey DROP_FOREIGN_KEY = key (79, "DropForeignKey");
  /**
   * These run in the order foreign keys (79), indexes (80), primary keys (85), and then tables
   * (90).
   */
  public static final OrderKey DROP_INDEX = key (80, "DropIndex");

  /** Primary key are dropped before the tables are dropped and after foreign keys
   * and indexes
   */
  public static final OrderKey DROP_PRIMARY_KEY = key (85, "DropPrimaryKey");

  public static final OrderKey DROP_TABLE = key(90, "DropTable");

  public static final OrderKey CREATE_SEQUENCE = key(97, "CreateSequence");

  public static final OrderKey CREATE_TABLE = key(100, "CreateTable");

  /** Columns are added and populated */
  public static final OrderKey ADD_COLUMN = key(150, "AddColumn");

  public static final OrderKey CREATE_PRIMARY_KEY = key (200, "CreatePrimaryKey");

  public static final OrderKey UPDATE_NULLS_TO_DEFAULT_VALUE = key (230, "UpdateNullsToDefaultValue");
  public static final OrderKey ALTER_COLUMN_LENGTH = key (233, "AlterColumnLength");

  /** Denorm columns should be updated before indexes are recreated */
  public static final OrderKey CREATE_STORED_PROCEDURE = key(240, "CreateStoredProc");
  /**
   * This value of 250 places it before CREATE_INDEX at 300.
   */
  public static final OrderKey UPDATE_DENORM_COLUMNS = key(250, "UpdateDenormColumns");
  public static final OrderKey CHANGE_COLUMN_NULLABILITY = key(252, "ChangeColumnNullability");

  public static final OrderKey RENAME_INDEX = key(280, "RenameIndex");
  public static final OrderKey CREATE_INDEX = key(300, "CreateIndex");
  public static final OrderKey CREATE_FOREIGN_KEY = key(312, "CreateForeignKey");
  public static final OrderKey CREATE_VIEW = key(315, "CreateView");
  public static final OrderKey ALTER_INDEX = key(316, "AlterIndex");

  public static final OrderKey DELETE_ROWS = key (320, "Delete");
  public static final OrderKey POPULATE_TABLE = key (325, "Populate");
  
  // Add this step so it gets executed immediately before the IMPORT_SYSTEM_TABLES and UPDATE_DATABASE_STATISTICS steps. 
  public static final OrderKey ENABLE_BEAN_ACCESS = key(374, "EnableBeanAccess");
  public static final OrderKey IMPORT_SYSTEM_TABLES = key(375, "ImportSystemTables");

  public static final OrderKey UPDATE_DATABASE_STATISTICS = key(385, "UpdateDatabaseStatistics");

  public static final OrderKey POST_UPGRADE_TRIGGER = key(400, "PostUpgradeTrigger");

  /**
   * At 1000, this is the largest value, so it always sorts last.
   */
  public static final OrderKey FINISH = key(1000, "Finish");
}
