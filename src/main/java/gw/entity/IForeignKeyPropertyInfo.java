/*
 * Link property info subtype, published to Gosu, declaring no members.
 */
package gw.entity;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface IForeignKeyPropertyInfo extends ILinkPropertyInfo {
}
