/*
 * Maps a BatchProcessType to a BatchProcess by trying sources in a fixed order: the subclass hook
 * appCreateBatchProcess, then a chain of built-in types, then the distributed worker manager's
 * work-queue writer, then an enabled IProcessesPlugin, and last a reflective lookup of a class
 * under "gw.processes." named by the type code. The first non-null result is returned; when every
 * source yields null an IllegalArgumentException is thrown. Subclasses must supply the data
 * distribution process through the abstract getter.
 */
package com.elnovio.pl.system.batchprocessing;

import com.elnovio.pl.domain.archiving.ArchiveWriterBatchProcess;
import com.elnovio.pl.system.database.DBStatisticsBatchProcess;
import com.elnovio.pl.system.database.PopulateSearchColumnBatchProcess;
import com.elnovio.pl.system.database.awr.AWRReportBatchProcess;
import com.elnovio.pl.system.database.checker.DBConsistencyCheckBatchProcess;
import com.elnovio.pl.system.database.datamodel.datadistribution.DataDistributionBatchProcess;
import com.elnovio.pl.system.database.datamodel.loader.LoaderRecreateIndexesBatchProcess;
import com.elnovio.pl.system.database.datamodel.upgrade.FindUsagesOfUpgradedTypecodesBatchProcess;
import com.elnovio.pl.system.database.datamodel.upgrade.UpgradeDeferredRecreateIndexesBatchProcess;
import com.elnovio.pl.system.database.dmv.DMVReportBatchProcess;
import com.elnovio.pl.system.database.postgresqlperfinfo.PostgreSQLPerfInfoBatchProcess;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.profiler.ProfilerDataPurgeBatchProcess;
import com.elnovio.pl.system.purge.impl.GraphPurgeBatchProcess;
import com.elnovio.pl.system.staging.impl.TableImportBatchProcess;
import typekey.BatchProcessType;

import gw.lang.reflect.IConstructorInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.plugin.Plugins;
import gw.plugin.processing.IProcessesPlugin;
import gw.processes.BatchProcess;

/**
 * Base class for factories which can create BatchProcesses from a BatchProcessType, implements the
 * common logic.
 */
public abstract class BatchProcessFactoryBase implements BatchProcessFactory {


  protected BatchProcessFactoryBase() {
  }

  /**
   * Creates a process from a batch process type. Application specific implementations can override
   * this method by implemneting the <code>appCreateBatchProcess</code> method to return any specific
   * application specific processes.
   *
   * @param type The type for which a process should be created.
   * @param args Arguments to pass to the process.
   */
  public final BatchProcess createBatchProcess( BatchProcessType type, Object[] args ) {
    // check whether an application specific process should be created.
    BatchProcess rtn = appCreateBatchProcess( type, args );

    // A non-null result from the hook takes precedence over every built-in mapping below,
    // including types the chain also handles.
    if ( rtn != null ){
      return rtn; // application specific batch process
    } else if ( type.equals( BatchProcessType.TC_DBSTATS.get() ) ) {
      // TC_DBSTATS and TC_INCREMENTALDBSTATS both map to this class; the type is passed so it
      // receives which of the two was requested.
      return new DBStatisticsBatchProcess( type, args );
    } else if ( type.equals( BatchProcessType.TC_INCREMENTALDBSTATS.get() ) ) {
      return new DBStatisticsBatchProcess( type, args );
    } else if ( type.equals( BatchProcessType.TC_DATADISTRIBUTION.get() ) ) {
      // Delegated to the subclass through the abstract getter.
      return getDataDistributionBatchProcess( args );
    } else if ( type.equals( BatchProcessType.TC_PROCESSCOMPLETIONMONITOR.get() ) ) {
      return new ProcessCompletionMonitor();
    } else if ( type.equals( BatchProcessType.TC_ARCHIVE.get() ) &&
                 PLDependencies.getArchiveOverlord().isArchivingEnabled() ) {
      // Matched only while archiving is enabled; otherwise TC_ARCHIVE falls to the final branch
      // and goes through the work-queue, plugin and reflective lookups like any unknown type.
      return new ArchiveWriterBatchProcess();
    } else if ( type.equals( BatchProcessType.TC_PURGEPROFILERDATA.get() ) ) {
      return new ProfilerDataPurgeBatchProcess();
    } else if ( type.equals( BatchProcessType.TC_DBCONSISTENCYCHECK.get() ) ) {
      return new DBConsistencyCheckBatchProcess( args );
    } else if ( type.equals( BatchProcessType.TC_STAGINGTABLEIMPORT.get() ) ) {
      return new TableImportBatchProcess( args );
    } else if ( type.equals( BatchProcessType.TC_DEFERREDUPGRADETASKS.get() ) ) {
      return new UpgradeDeferredRecreateIndexesBatchProcess();
    } else if ( type.equals( BatchProcessType.TC_CREATEPERFONLYINDEXES.get() ) ) {
      return new LoaderRecreateIndexesBatchProcess();
    } else if ( type.equals( BatchProcessType.TC_FINDUSAGESOFUPGRADEDTYPECODES.get() ) ) {
      return new FindUsagesOfUpgradedTypecodesBatchProcess();
    } else if ( type.equals( BatchProcessType.TC_POPULATESEARCHCOLUMNS.get() ) ) {
      return new PopulateSearchColumnBatchProcess();
    } else if ( type.equals( BatchProcessType.TC_BULKPURGE.get() ) ) {
      return new GraphPurgeBatchProcess();
    } else if ( type.equals( BatchProcessType.TC_ORAAWRREPORT.get() ) ) {
      return new AWRReportBatchProcess( type, args );
    } else if ( type.equals( BatchProcessType.TC_MSDMVREPORT.get() ) ) {
      return new DMVReportBatchProcess( type, args );
    } else if ( type.equals( BatchProcessType.TC_POSTGRESQLPERFREPORT.get() ) ) {
      return new PostgreSQLPerfInfoBatchProcess( type, args );
    } else {
      // Work-queue types are resolved first within this branch, before the plugin and the
      // reflective lookup.
      BatchProcess proc = PLDependencies.getDistributedWorkerManager().getBatchProcessWriterIfWorkQueue( type, args );
      if( proc != null ){
        return proc ;
      }
       else if ( PLDependencies.getPluginConfig().isPluginEnabled( IProcessesPlugin.class ) ) {
        // The plugin is asked only when enabled; a null from it falls through to the reflective
        // lookup rather than failing.
        rtn = Plugins.get( IProcessesPlugin.class ).createBatchProcess( type, args );
        if ( rtn != null ) {
          return rtn;
        }
      }

      // For a type whose code is "Foo", this looks for a type named "gw.processes.Foo".
      rtn = resolveBatchProcessForType("gw.processes.", type, args );
      if (rtn != null) {
        return rtn;
      }

      // Reached when the hook, the chain, the work queue, the plugin and the reflective lookup all
      // produced nothing.
      throw new IllegalArgumentException( "BatchProcessFactory can't create a process of type \"" + type.getCode() +
        "\" (" + type.getName() + ")." +
        " If this is a work queue type, you must configure it in work-queue.xml." );
    }
  }

  protected BatchProcess resolveBatchProcessForType(String packagePath, BatchProcessType type, Object[] args) {
    // An unknown name yields null here, and the method then returns null.
    IType batchProcessClass = TypeSystem.getByFullNameIfValid( packagePath + type.getCode() );
    if (batchProcessClass != null ) {
        IConstructorInfo constructor = null;
        if( args != null ) {
          IType[] paramTypes = new IType[ args.length ];
          // Parameter types come from the runtime class of each argument, so an args element that
          // is null makes getClass throw NullPointerException.
          for( int i = 0; i != args.length; i++ ) {
            paramTypes[ i ] = TypeSystem.get( args[ i ].getClass() );
          }
          // Looks for a constructor matching those runtime types exactly in order; for args {"x",
          // 5} that is (String, Integer).
          constructor = batchProcessClass.getTypeInfo().getCallableConstructor( paramTypes );
          if( constructor == null ) {
            // Fallback to a constructor taking a single Object[]; args is wrapped so the whole
            // array arrives as that one argument, and if this constructor is also absent the
            // method returns null.
            constructor = batchProcessClass.getTypeInfo().getCallableConstructor(new IType[]{TypeSystem.get( Object.class ).getArrayType()});
            args = new Object[]{ args };
          }
        } else {
          // A null args array selects only the no-argument constructor, while an empty array takes
          // the branch above with zero parameter types.
          constructor = batchProcessClass.getTypeInfo().getCallableConstructor( new IType[0] );
        }
        if (constructor != null) {
          // The new instance is cast to BatchProcess, so a found type that is not one makes this
          // throw ClassCastException.
          return (BatchProcess) constructor.getConstructor().newInstance(args);
        }
      }

    return null;
  }

  /**
   * Get an application specific batch process if necessary. Default implementation always returns
   * null. Applications should override this to return application specific processes.
   *
   * @param type The batch process type for which a process should be created.
   * @param args Arguments to pass to the process.
   */
 protected BatchProcess appCreateBatchProcess( BatchProcessType type, Object[] args ) {
    // Returning null lets the base mappings in createBatchProcess decide.
    return null ;
  }

  /**
   * Supplies the process for TC_DATADISTRIBUTION, receiving the same args given to
   * createBatchProcess.
   */
  protected abstract DataDistributionBatchProcess getDataDistributionBatchProcess( Object[] args );

}
