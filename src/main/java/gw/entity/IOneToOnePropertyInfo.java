package gw.entity;

/**
 * Information for a link property that is the one side of a one-to-one association.
 */
public interface IOneToOnePropertyInfo extends ILinkPropertyInfo {
}
