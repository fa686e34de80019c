/*
 * Retireable, keyable, versionable entity grouping branches; its one member returns them as an
 * untyped array, and EffDatedBranch links back through getContainerUntyped.
 */
package com.elnovio.commons.entity.effdate;

import com.elnovio.commons.entity.EditableRetireable;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.Versionable;

import gw.entity.EntityName;
import gw.lang.Scriptable;

@EntityName(name = "entity.EffDatedContainer")
public interface EffDatedContainer extends EditableRetireable, KeyableBean, Versionable {
  @Scriptable
  EffDatedBranch[] getBranchesUntyped();
}
