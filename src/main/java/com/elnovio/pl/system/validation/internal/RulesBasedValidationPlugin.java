/*
 * Runs validation rules for any Validatable entity, choosing the rule set from the entity's root
 * type and handing the work to ValidationPlugins.
 */
package com.elnovio.pl.system.validation.internal;

import aQute.bnd.annotation.component.Component;
import aQute.bnd.annotation.component.ConfigurationPolicy;

import com.elnovio.pl.system.validation.ValidationPlugins;

import entity.Validatable;
import gw.plugin.validation.IValidationPlugin;

@Component(
    configurationPolicy = ConfigurationPolicy.require,
    provide = {IValidationPlugin.class}
)
public class RulesBasedValidationPlugin implements gw.plugin.validation.IValidationPlugin {

  @Override
  public void validate(Validatable validatable) {
    // The name is built as "rules.Validation." + root type name + "ValidationRules", e.g. a root
    // type named Contact gives "rules.Validation.ContactValidationRules"; subtypes therefore share
    // their root type's rule set.
    ValidationPlugins
        .executeValidationRuleSet(
            validatable, "rules.Validation" +
                '.' + validatable.getIntrinsicType().getRootType().getRelativeName() +
                "ValidationRules");
  }

}
