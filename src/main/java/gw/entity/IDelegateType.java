/*
 * Marker interface extending IEntityType with no members of its own.
 */
package gw.entity;

public interface IDelegateType extends IEntityType
{
}
