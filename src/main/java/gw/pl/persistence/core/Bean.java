package gw.pl.persistence.core;

import com.elnovio.pl.persistence.core.BeanMethods;

import gw.lang.PublishInGosu;

/**
 * Entities implement this interface (through their base entity framework classes).
 */
@PublishInGosu
public interface Bean extends BundleProvider, Comparable<Bean>, BeanMethods
{
}
