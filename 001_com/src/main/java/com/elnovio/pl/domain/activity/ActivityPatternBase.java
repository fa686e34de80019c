package com.elnovio.pl.domain.activity;

import com.elnovio.pl.domain.activity.gen.ActivityPatternBaseStubI;
import com.elnovio.pl.domain.community.OrganizationBase;

import gw.api.activity.BusCalType;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
@SuppressWarnings({"ALL"})
public interface ActivityPatternBase extends ActivityPatternBaseStubI {
  /**
   * Returns whether or not this pattern is a system pattern.
   */
  @Scriptable(ScriptabilityModifier.UI)
  Boolean isSystemPattern();

  /**
   * Gets the type of the target date, business or calendar.
   */
  @Scriptable(ScriptabilityModifier.UI)
  BusCalType getTargetBusCalType();

  /**
   * Sets the type of the target date, business or calendar.
   */
  @Scriptable(ScriptabilityModifier.UI)
  void setTargetBusCalType(BusCalType busCalType);

  /**
   * Gets the type of the escalation date, business or calendar.
   */
  @Scriptable(ScriptabilityModifier.UI)
  BusCalType getEscalationBusCalType();

  /**
   * Sets the type of the escalation date, business or calendar.
   */
  @Scriptable(ScriptabilityModifier.UI)
  void setEscalationBusCalType(BusCalType busCalType);
  
  // Redeclared to raise scriptability to ALL, whereas the other accessors here are only scriptable
  // from the UI.
  @Override
  @Scriptable(ScriptabilityModifier.ALL)
	void setOrganization( OrganizationBase organization );
  
  @Override
  @Scriptable(ScriptabilityModifier.ALL)
	OrganizationBase getOrganization();
}
