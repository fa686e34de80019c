/*
 * Evaluates the field access expression held in _element by matching its string form against three
 * fixed paths and returning a fixed Integer for each. Any other element, including one never set,
 * makes evaluate() throw an EvaluationException. Bootstrap.init runs once, when the class is
 * initialised.
 */
package gw.api.database;

import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.parser.EvaluationException;
import gw.lang.parser.IExpressionRuntime;
import gw.lang.parser.expressions.IFieldAccessExpression;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClassObject;

import java.util.Objects;

import manifold.internal.runtime.Bootstrap;

public class QueryColumnRuntime implements IExpressionRuntime, IGosuClassObject {
  IFieldAccessExpression _element;

  static {
    Bootstrap.init();
  }

    public IFieldAccessExpression getElement() {
        return _element;
    }

    public void setElement(IFieldAccessExpression element) {
        _element = element;
    }

    /**
   * The evaluate method is what is called in order to resolve the runtime
   * and its correct implementation.
   *
   * @return The execution result of the referenced code
   */
  @Override
  public Object evaluate() {
      // Matching uses String.valueOf, so a null element becomes the text null, matches none of the
      // paths and ends in the exception.
      if(Objects.equals("row.A",String.valueOf(_element))) {
          return 10;
      }

      if(Objects.equals("row.E.E",String.valueOf(_element))) {
          return 100;
      }

      if(Objects.equals("row.E.F.F",String.valueOf(_element))) {
          return 1000;
      }
    if(Objects.equals("row.A",String.valueOf(_element))) {
      return 10;
    }
      throw new EvaluationException("foobar");
  }

  @Override
  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }
}
