package gw.datatype.def;

/**
 * Collects the problems a data type definition finds with its parameters.
 */
public interface IDataTypeDefValidationErrors {

  void addError(String error);
}
