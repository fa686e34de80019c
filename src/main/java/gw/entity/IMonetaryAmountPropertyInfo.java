package gw.entity;

/**
 * Information for a property whose monetary amount is held in several database columns.
 */
public interface IMonetaryAmountPropertyInfo extends IEntityPropertyInfo {
}
