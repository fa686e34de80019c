package com.elnovio.pl.system.validation;

import entity.Validatable;

import gw.plugin.SharedBundlePlugin;
import gw.plugin.validation.IValidationPlugin;

/**
 * Implementation of the IValidationPlugin interface that invokes Validation
 * ruleset for the bean's type
 */
public class RulesBasedValidationPlugin implements IValidationPlugin, SharedBundlePlugin {

  public RulesBasedValidationPlugin() {
  }

  public void validate(Validatable bean) {
    // Subtypes share their root type's ruleset: a bean whose root type's relative name is Foo runs
    // rules.Validation.FooValidationRules.
    ValidationPlugins.executeValidationRuleSet(bean, "rules.Validation." + bean.getIntrinsicType().getRootType().getRelativeName() + "ValidationRules");
  }
}
