package com.elnovio.pl.codegen.api.inputspecs;

import java.net.URI;

/**
 * Represents the pcf input specification provided by the developer when running the codegen task.
 */
public interface PcfCodegenInputSpec extends PcfCodegenCommonInputSpec {

  /**
   * Independent flags: an implementation may set either, both, or neither.
   */
  boolean isFullCodegen();

  boolean isPcfTestCodegen();

  URI getDisplayPropertiesUri();

}
