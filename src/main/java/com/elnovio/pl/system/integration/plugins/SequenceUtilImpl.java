package com.elnovio.pl.system.integration.plugins;

import com.elnovio.pl.plugin.util.SequenceUtil;
import com.elnovio.pl.system.dependency.PLDependencies;

/**
 * This is the implementation class that WILL be used during runtime.
 *
 */
class SequenceUtilImpl extends SequenceUtil {
  /**
   * Registers the given instance with SequenceUtil, so calls made through the base class reach the
   * platform sequence generator.
   */
  static void setSequenceUtilImpl(final SequenceUtilImpl util) {
    SequenceUtil.setSequenceUtil(util);
  }

  public SequenceUtilImpl() {
  }

  public long next(final long minValue, final String sequenceKey) {
    return PLDependencies.getSequenceGenerator().next(minValue, sequenceKey);
  }
}
