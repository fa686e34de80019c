/*
 * Describes an entity property that refers to a component, exposing its prefix.
 */
package gw.entity;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface IComponentRefPropertyInfo extends IEntityPropertyInfo
{
  String getPrefix();

}
