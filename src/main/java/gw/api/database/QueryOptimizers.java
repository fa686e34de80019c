/*
 * Gathers static factory methods that hand out query optimizer objects from the Oracle and
 * PostgreSQL optimizer packages. The class keeps no state of its own. Some methods build a new
 * instance on each call and pass any string argument straight to the constructor. Others return a
 * shared INSTANCE field, so every caller of those gets the same object. The two PostgreSQL join
 * factories build the same class and differ only in the planner type constant they pass.
 */
package gw.api.database;

import gw.api.database.optimizer.oracle.AlterOptimizerDynamicSampling;
import gw.api.database.optimizer.oracle.DisableBtreeToBitmapConversion;
import gw.api.database.optimizer.oracle.DisableHashJoin;
import gw.api.database.optimizer.oracle.DisableIndexFastFullScan;
import gw.api.database.optimizer.oracle.DisableIndexJoin;
import gw.api.database.optimizer.oracle.DisableIndexSkipScan;
import gw.api.database.optimizer.oracle.DisableOptimizerCostbasedTransformation;
import gw.api.database.optimizer.oracle.DisableOracleISSFix8893626;
import gw.api.database.optimizer.oracle.DisableSortMergeJoin;
import gw.api.database.optimizer.oracle.EnableOracleQueryRewrite;
import gw.api.database.optimizer.oracle.OracleQueryRewriteIntegrity;
import gw.api.database.optimizer.oracle.SetSemiJoinNestedLoops;
import gw.api.database.optimizer.oracle.SwitchOracleConsumerGroup;
import gw.api.database.optimizer.postgresql.EncourageSequentialScanQueryOptimizer;
import gw.api.database.optimizer.postgresql.GenericPlannerQueryOptimizer;

/**
 * Utility class for creating various database-specific query optimizers.
 */
public class QueryOptimizers
{
  /**
   * The private constructor stops instantiation, since every member is static and reached through
   * the class name.
   */
  private QueryOptimizers()
  {

  }

  public static QueryOptimizer createAlterOptimizerDynamicSampling()
  {
    return new AlterOptimizerDynamicSampling();
  }

  public static QueryOptimizer createSwitchOracleConsumerGroup()
  {
    return new SwitchOracleConsumerGroup();
  }

  public static QueryOptimizer createDisableOptimizerCostbasedTransformation()
  {
    return new DisableOptimizerCostbasedTransformation();
  }

  /**
   * The staleness string reaches the constructor unchecked, so any validation of null or unknown
   * values happens there, not here.
   */
  public static QueryOptimizer createOracleQueryRewriteIntegrity(String staleness)
  {
    return new OracleQueryRewriteIntegrity(staleness);
  }

  public static QueryOptimizer createDisableIndexSkipScan()
  {
    // This returns the shared INSTANCE rather than a new object, so repeated calls yield one
    // identical object and any state it holds is seen by all callers.
    return DisableIndexSkipScan.INSTANCE;
  }

  public static QueryOptimizer createSetSemiJoinNestedLoops()
  {
    return new SetSemiJoinNestedLoops();
  }

  public static QueryOptimizer createDisableBtreeToBitmapConversion()
  {
    return DisableBtreeToBitmapConversion.INSTANCE;
  }

  public static QueryOptimizer createDisableIndexJoin()
  {
    return DisableIndexJoin.INSTANCE;
  }

  public static QueryOptimizer createDisableHashJoin()
  {
    return DisableHashJoin.INSTANCE;
  }

  /**
   * Like the staleness factory, this forwards costOrForce unchanged and leaves its handling to the
   * constructor.
   */
  public static QueryOptimizer createEnableOracleQueryRewrite(String costOrForce)
  {
    return new EnableOracleQueryRewrite(costOrForce);
  }

  public static QueryOptimizer createDisableSortMergeJoin()
  {
    return DisableSortMergeJoin.INSTANCE;
  }

  public static QueryOptimizer createDisableOracleISSFix8893626()
  {
    return new DisableOracleISSFix8893626();
  }

  public static QueryOptimizer createDisableIndexFastFullScan()
  {
    return DisableIndexFastFullScan.INSTANCE;
  }

  /**
   * The declared return type is the concrete class rather than QueryOptimizer, and each call
   * creates a new object tied to the MERGEJOIN planner type.
   */
  public static GenericPlannerQueryOptimizer createDisableMergeJoinQueryOptimizer()
  {
    return new GenericPlannerQueryOptimizer(GenericPlannerQueryOptimizer.PostgreSQLPlannerType.MERGEJOIN);
  }
  
  public static GenericPlannerQueryOptimizer createDisableNestedLoopQueryOptimizer()
  {
    return new GenericPlannerQueryOptimizer(GenericPlannerQueryOptimizer.PostgreSQLPlannerType.NESTLOOP);
  }
  
  public static EncourageSequentialScanQueryOptimizer createEncourageSequentialScanQueryOptimizer()
  {
    // Unlike the other PostgreSQL factories, this returns a shared INSTANCE.
    return EncourageSequentialScanQueryOptimizer.INSTANCE;
  }
}
