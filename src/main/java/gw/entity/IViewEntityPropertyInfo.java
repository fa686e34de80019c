/*
 * Entity property info subtype with no members; the other view-entity interfaces extend it.
 */
package gw.entity;

public interface IViewEntityPropertyInfo extends IEntityPropertyInfo
{
}
