/*
 * Evaluates a field-access expression at runtime by matching the text form of its element against
 * fixed paths and returning a constant integer for each known path. The element must be set
 * through setElement before evaluate is called.
 */
package gw.api.database;

import gw.lang.parser.expressions.IFieldAccessExpression;
import gw.lang.reflect.gs.IGosuClassObject;

public class QueryColumnRuntime
    implements gw.lang.parser.IExpressionRuntime, IGosuClassObject
{

  IFieldAccessExpression _element;



  static
  {
    gw.lang.reflect.gs.GosuClassPathThing.init();
  }

  public IFieldAccessExpression getElement()
  {
    return this._element;
  }

  public void setElement( IFieldAccessExpression element )
  {
    this._element = element;
  }

  /**
   * A null element, or any path that is not listed, fails every check and ends in an
   * EvaluationException; for example, an element that prints as row.E.E yields 100.
   */
  public Object evaluate()
  {
    {
      // the element is compared by its string form
      if ( "row.A".equals( _element != null ? _element.toString() : null ) ) {
        return 10;
      }
      if ( "row.E.E".equals( _element != null ? _element.toString() : null ) ) {
        return 100;
      }
      if ( "row.E.F.F".equals( _element != null ? _element.toString() : null ) ) {
        return 1000;
      }
      if ( "row.A".equals( _element != null ? _element.toString() : null ) ) {
        return 10;
      }
      throw new gw.lang.parser.EvaluationException( ( String )("foobar") );
    }

  }


  public gw.lang.reflect.IType getIntrinsicType()
  {
    return gw.internal.gosu.runtime.GosuRuntimeMethods.getType(this);
  }

}
