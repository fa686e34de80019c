/*
 * Plugin contract, published to Gosu, whose single method validates one Validatable entity and
 * returns nothing.
 */
package gw.plugin.validation;

import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

import entity.Validatable;

import gw.lang.PublishInGosu;

@PublishInGosu
/**
 * Plugin that validates a validatable entity.
 */
public interface IValidationPlugin extends InternalPlugin {

    public void validate(Validatable entity);
}
