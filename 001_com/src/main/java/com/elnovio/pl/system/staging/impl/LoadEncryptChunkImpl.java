package com.elnovio.pl.system.staging.impl;

import com.elnovio.pl.system.staging.LoadEncryptChunk;
import com.elnovio.pl.system.staging.gen.LoadEncryptChunkStub;

/**
 * The LoadEncryptChunk loader inner entity represents a chunk of work during the pass 4 load of an encrypted table.
 * <p/>
 * PERMISSIONS        Not applicable
 * LOCALIZATION       Not Applicable
 * FINDERS            By Load History
 * -> loadEncryptChunks.findLoadEncryptChunksInTimeOrder()
 */
public class LoadEncryptChunkImpl extends LoadEncryptChunkStub implements LoadEncryptChunk
{

  /**
   * Explicit public no-argument constructor; it adds nothing beyond the base constructor.
   */
  public LoadEncryptChunkImpl()
  {
  }
  
}
