package gw.entity;

/**
 * An ordering an entity declares between two of its date-time properties.
 */
public interface IDateTimeOrdering {
}
