package com.elnovio.pl.domain.workqueue.impl;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.pl.domain.workqueue.WorkQueueWorkerControl;
import com.elnovio.pl.domain.workqueue.gen.WorkQueueWorkerControlStub;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.exception.DBDuplicateKeyException;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.api.database.IQueryBeanResult;

import java.util.Date;

public class WorkQueueWorkerControlImpl extends WorkQueueWorkerControlStub implements WorkQueueWorkerControl {

  /**
   * Returns an existing instance or else creates a new one
   */
  public static WorkQueueWorkerControl getOrCreateInstance(String queueName){
      // retried when another thread inserts the same instance first
      for(int retry_attempt = 0; retry_attempt < 10; retry_attempt++){
          try{
            // we will query for a pre-existing instance
            //get a query for all instances
            Query query = new QueryImpl(WorkQueueWorkerControl.TYPE.get());
            //and restrict by queue name
            query.getPrimaryTableObject().getRestriction().compareEquals(WorkQueueWorkerControl.WORKQUEUENAME_PROP.get(), queueName, true);
            //and there should not be more than one
            IQueryBeanResult processor = query.getProcessor();


            // A null result means no row exists yet for this queue name.
            WorkQueueWorkerControl result = (WorkQueueWorkerControl)processor.getOnlyResult();

            if(result == null){
                //not found
                result = createInstance(queueName);
            }


            return result;
          } catch (DBDuplicateKeyException dbdkex) {
              String debugMessage = "Failed to creat WorkQueueWorkerControl for: " + queueName + "; Another thread created it first.";
              PLLoggerCategory.WORK_QUEUE.debug( debugMessage, dbdkex);
          }
      }

      //could not get/create an instance
      String errorMessage = "Failed to get or create WorkQueueWorkerControl after retries";
      PLLoggerCategory.WORK_QUEUE.error(errorMessage);
      return null;
  }

  /**
   * Commits in its own new bundle, so the row is persisted independently of any bundle the caller
   * holds.
   */
  private static WorkQueueWorkerControl createInstance(String queueName) {
      EntityBundle bundle = new EntityBundleImpl();
      WorkQueueWorkerControl newInstance = WorkQueueWorkerControl.TYPE.newInstance(bundle);
      // Starts at the epoch, which is earlier than any real execution time.
      newInstance.setLastExecutionTime(new Date(0));
      newInstance.setWorkQueueName(queueName);
      bundle.commit();
      return newInstance;
  }
}
