/*
 * Configures producer code handler generation for jobs, with subtypes enabled and no record flag;
 * the entity name comes from the handler's JOB_TYPE attribute.
 */
package com.elnovio.pl.permissions.codegen.pc;

import com.elnovio.pl.permissions.codegen.HandlerData;
import com.elnovio.pl.permissions.codegen.schema.pc.JobProducerCodeHandlerNode;

public class JobProducerCodeHandlerGenerator extends ProducerCodeHandlerGenerator {

  @Override
  protected boolean canHaveSubtypes() {
    return true;
  }

  @Override
  protected boolean canCanDefinePOR() {
    return false;
  }

  @Override
  protected String getHandlerClassName() {
    return "com.elnovio.pc.domain.job.impl.JobProducerCodePermissionHandler";
  }

  /**
   * Because canHaveSubtypes returns true, this value becomes the second constructor argument,
   * right after the key.
   */
  @Override
  public String getEntityName(HandlerData handler) {
    return handler.getAttribute(JobProducerCodeHandlerNode.JOB_TYPE);
  }
}
