/*
 * Runs as a batch process that scans the database for stored values that still reference orphaned
 * typecodes, and saves what it finds as TypecodeUsageReport rows. doWork builds an
 * OrphanedTypeCodesRowsByTableHelper with this process as its progress counter. It sets the
 * expected operation count, asks the helper for the list of problems, then passes that list to
 * saveReport. Each count query the helper runs calls back into incrOperationsCompleted, so
 * progress advances once per column checked.
 */
package com.elnovio.pl.system.database.datamodel.upgrade;

import com.google.common.base.Function;
import com.elnovio.pl.system.batchprocessing.BatchProcessOperationsCounter;
import com.elnovio.pl.system.database.query.BulkInsertBuilder;
import com.elnovio.pl.system.database.query.DeleteBuilder;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.transaction.SystemServiceTransaction;

import entity.TypecodeUsageReport;

import gw.pl.util.GWRunnable;
import gw.processes.BatchProcessBase;

import java.util.List;

import typekey.BatchProcessType;

public class FindUsagesOfUpgradedTypecodesBatchProcess extends BatchProcessBase implements BatchProcessOperationsCounter {

  public FindUsagesOfUpgradedTypecodesBatchProcess() {
    // Binds this process to its batch process type key.
    super(BatchProcessType.TC_FINDUSAGESOFUPGRADEDTYPECODES.get());
  }

  @Override
  protected void doWork() {
    OrphanedTypeCodesRowsByTableHelper helper = new OrphanedTypeCodesRowsByTableHelper(this);

    // Set before the report is built, so the progress increments made during the scan are counted
    // against it.
    setOperationsExpected(helper.getTotalNumOperations());
    List<OrphanedTypeCodeProblem> report = helper.createOrphanedTypeCodeReport();

    saveReport(report);
  }


  @Override
  public void incrOperationsCompleted() {
    // Adapts the BatchProcessOperationsCounter callback to the base class's own progress counter;
    // the message builder calls it after each count query.
    incrementOperationsCompleted();
  }

  /**
   * Replaces the whole report table with the given problems inside one system transaction, so the
   * delete and the insert commit or fail together. A TransactionException is rethrown unchecked,
   * which ends doWork with that failure.
   */
  void saveReport(final List<OrphanedTypeCodeProblem> report) {
    try {
      ServerDependencies.getTransactionManager().execute(new SystemServiceTransaction( new GWRunnable() {
            @Override
            public void run() throws Exception {
              // Deletes every existing report row first, so the table holds only this run's
              // findings; it runs even when the new report is empty.
              new DeleteBuilder(TypecodeUsageReport.TYPE.get()).execute();

              // Inserts one row per problem, taking each mapped column from the matching getter;
              // the count column receives the long from getCount.
              new BulkInsertBuilder<OrphanedTypeCodeProblem>(TypecodeUsageReport.TYPE.get())
                      .mapColumn(TypecodeUsageReport.REPORTITEM_PROP.get(), new Function<OrphanedTypeCodeProblem, Object>() {
                        @Override
                        public Object apply(OrphanedTypeCodeProblem reportItem) {
                          return reportItem.getReportItem();
                        }
                      })
                      .mapColumn(TypecodeUsageReport.COUNT_PROP.get(), new Function<OrphanedTypeCodeProblem, Object>() {
                        @Override
                        public Object apply(OrphanedTypeCodeProblem reportItem) {
                          return reportItem.getCount();
                        }
                      })
                      .mapColumn(TypecodeUsageReport.TABLENAME_PROP.get(), new Function<OrphanedTypeCodeProblem, Object>() {
                        @Override
                        public Object apply(OrphanedTypeCodeProblem reportItem) {
                          return reportItem.getTable();
                        }
                      })
                      .mapColumn(TypecodeUsageReport.COLUMNNAME_PROP.get(), new Function<OrphanedTypeCodeProblem, Object>() {
                        @Override
                        public Object apply(OrphanedTypeCodeProblem reportItem) {
                          return reportItem.getColumn();
                        }
                      })
                      .mapColumn(TypecodeUsageReport.TYPELIST_PROP.get(), new Function<OrphanedTypeCodeProblem, Object>() {
                        @Override
                        public Object apply(OrphanedTypeCodeProblem reportItem) {
                          return reportItem.getTypelist();
                        }
                      })
                      .execute(report);
            }
          }));
    } catch (TransactionException e) {
      // Wrapped in an unchecked exception because doWork declares no checked exceptions.
      throw new RuntimeException(e);
    }
  }
}
