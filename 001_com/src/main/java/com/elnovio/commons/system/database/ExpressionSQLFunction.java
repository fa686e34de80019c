/*
 * Renders a free SQL expression whose numbered variables stand for its properties, without
 * wrapping it in a function name. The path text is the bean path unchanged, and a main bean path
 * can be set to replace the first property as the main one.
 */
package com.elnovio.commons.system.database;

import gw.entity.IEntityPropertyInfo;

public class ExpressionSQLFunction extends SQLFunction {

  private QueryColumnBeanPath _mainBeanPath;


  public ExpressionSQLFunction(String expression, IEntityPropertyInfo[] properties) {
    super("", expression);
     for (int i = 0; i < properties.length; i++) {
      IEntityPropertyInfo property = properties[i];
      addProperty(property);
    }
  }

  public ExpressionSQLFunction(String expression, QueryColumnBeanPath[] properties) {
    super("", expression);
    for (int i = 0; i < properties.length; i++) {
      QueryColumnBeanPath property = properties[i];
      // Stores full path strings, so getSQL renders them through the converter by position rather
      // than by property.
      addProperty(property.getFullPath());
    }
  }

  public QueryColumnBeanPath getMainBeanPath() {
    return _mainBeanPath;
  }

  public void setMainBeanPath(QueryColumnBeanPath mainBeanPath) {
    _mainBeanPath = mainBeanPath;
  }

  public QueryColumnBeanPath getMainPropertyBeanPath() {
    return _mainBeanPath == null ? super.getMainPropertyBeanPath() : _mainBeanPath;
  }

  @Override
  public String getFullPath(String beanPath) {
    return beanPath;
  }

  @Override
  protected String wrapInFunctionName(String value) {
    return value;
  }
}
