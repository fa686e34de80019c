/*
 * Returns the next value of a named sequence from the platform generator, unless the
 * DisableSequenceUtil parameter is on.
 */
package gw.api.system.database;

import com.elnovio.pl.system.dependency.PLDependencies;

import gw.api.system.PLConfigParameters;
import gw.lang.PublishInGosu;

@PublishInGosu
public class SequenceUtil {

  public static long next( long initialValue, String sequenceKey )
  {
    // The check comes first, so no sequence value is consumed when disabled.
    if (PLConfigParameters.DisableSequenceUtil.getValue()) {
      throw new IllegalStateException("Illegal call to " + SequenceUtil.class.getName() + ".next while " +
        "DisableSequenceUtil is set");
    }
    return PLDependencies.getSequenceGenerator().next(initialValue, sequenceKey);
  }
}
