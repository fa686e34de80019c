package gw.datatype.handler;

/**
 * Marks a constraints handler whose checks run later, at validation, rather than when the value
 * is set.
 */
public interface IDelayedConstraintsHandler extends IDataTypeConstraintsHandler {
}
