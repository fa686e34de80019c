package gw.api.startable;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.transaction.Bundle;

/**
 * Work that is given a bundle to use. run may throw any Throwable.
 */
@PublishInGosu
public interface RunnableWithBundle {
  /**
   * Run the work with the given bundle.
   * @param bundle The bundle to use.
   * @throws Throwable
   */
  @Scriptable
  void run(Bundle bundle) throws Throwable;
}
