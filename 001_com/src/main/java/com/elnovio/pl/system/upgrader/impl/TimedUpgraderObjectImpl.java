/*
 * Concrete timed upgrader object whose only code passes an owning TimedUpgraderObject to the
 * generated stub constructor.
 */
package com.elnovio.pl.system.upgrader.impl;

import com.elnovio.pl.system.upgrader.TimedUpgraderObject;
import com.elnovio.pl.system.upgrader.gen.TimedUpgraderObjectStub;

public class TimedUpgraderObjectImpl  extends TimedUpgraderObjectStub  implements TimedUpgraderObject

{
  public TimedUpgraderObjectImpl(TimedUpgraderObject owner) {
    super(owner);
  }
}
