package com.elnovio.pl.system.batchprocessing;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.pl.system.typelist.tl.BatchProcessType;

/**
 * The CUD Action class of methods for altering instances of ProcessHistory.
 */
public class ProcessHistoryCudAction
{

  /**
   * Creates the history in the caller's bundle with its type set; nothing is committed here.
   */
  public ProcessHistory create(EntityBundle entityBundle, BatchProcessType processType)
  {
  	ProcessHistory fred = ProcessHistory.TYPE.newInstance(entityBundle);
  	fred.setProcessType(processType);
    return fred;
  }

}
