package gw.api.system.database;

import com.elnovio.pl.system.dependency.PLDependencies;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public class SequenceUtil
{

  /**
   * Returns the next value in the sequence named by sequenceKey, using initialValue
   * as the starting value of the sequence.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static long next(final long initialValue, final String sequenceKey) {
    return PLDependencies.getSequenceGenerator().next(initialValue, sequenceKey);
  }
 
}
