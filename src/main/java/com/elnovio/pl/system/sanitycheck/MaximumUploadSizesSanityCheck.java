/*
 * Rejects, before startup, upload limits that contradict each other: the per-file maximum upload
 * size may not exceed the total maximum, and the maximum file count may not be negative.
 */
package com.elnovio.pl.system.sanitycheck;

import gw.api.system.IntegerParameterKey;
import gw.api.system.PLConfigParameters;
import gw.pl.exception.GWLifecycleException;

public class MaximumUploadSizesSanityCheck extends PreStartupSanityCheck
{
  public void sanityCheck() throws GWLifecycleException
  {
    try
    {
      IntegerParameterKey maxTotalUploadSize = PLConfigParameters.MaximumTotalUploadSize;
      IntegerParameterKey maxFileUploadSize = PLConfigParameters.MaximumFileUploadSize;
      // Equal values pass. For example, a per-file limit of 20 with a total of 10 fails, while 10
      // and 10 is accepted.
      if( maxFileUploadSize.getValue() > maxTotalUploadSize.getValue() )
      {
        throw new GWLifecycleException( maxFileUploadSize.getName() + " must not be greater than " + maxTotalUploadSize.getName() );
      }
      IntegerParameterKey maxFileUploadCount = PLConfigParameters.MaximumFileUploadCount;
      if( maxFileUploadCount.getValue() < 0 )
      {
        throw new GWLifecycleException( maxFileUploadCount.getName() + " must not be less than 0" );
      }
    }
    catch( Exception e )
    {
      // Every exception from the block, including the two thrown above, is rethrown as a new
      // GWLifecycleException carrying the original message and cause.
      throw new GWLifecycleException( e.getMessage(), e );
    }
  }
}
