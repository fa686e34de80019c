/*
 * Adds a deprecated find operation to IXMLNode that wraps a one-argument function in an
 * XMLNodePredicate and hands it to findAll. The nested proxy calls the function once for each node
 * findAll tests and reduces whatever it returns to a boolean. A null condition is passed to
 * findAll as null rather than wrapped.
 */
package gw.util.xml;

import gw.internal.gosu.ir.transform.expression.TypeAsTransformer;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.function.IBlock;
import gw.lang.function.IFunction1;
import gw.lang.reflect.IType;
import gw.lang.reflect.LazyTypeResolver;
import gw.lang.reflect.gs.IGosuClassObject;
import gw.xml.IXMLNode;
import gw.xml.XMLNodePredicate;

import java.util.List;

import manifold.internal.runtime.Bootstrap;

public class GWIXMLNodeCompatibility2Enhancement<N extends IXMLNode> {

  static {
    // Runs Bootstrap.init when the class loads, before find or the proxy can be used.
    Bootstrap.init();
  }

  /**
   * Adapts a block to the XMLNodePredicate interface.
   */
  public static class ProxyFor_515010192955104688 implements XMLNodePredicate<IXMLNode>, IGosuClassObject {
    final IBlock _block;
    static final String $REDRUM;

    static {
      Bootstrap.init();
      $REDRUM = "gw.xml.XMLNodePredicate<gw.xml.IXMLNode>";
    }

    public ProxyFor_515010192955104688(IBlock block) {
      _block = block;
    }

    @Override
    public String toString() {
      return ((Object) _block).toString();
    }

    @Override
    public boolean accept(final IXMLNode element) {
      // The node is the single argument to the block; a Boolean result is unboxed directly, and
      // any other value, such as a string, goes through convertToPrimitiveFromBoxOrString_boolean.
      Object result = _block.invokeWithArgs(new Object[]{element});
      return result instanceof Boolean ? ((Boolean) result).booleanValue()
          : TypeAsTransformer.convertToPrimitiveFromBoxOrString_boolean(result);
    }

    public IType getIntrinsicType() {
      return GosuRuntimeMethods.getType(this);
    }
  }

  @gw.lang.Deprecated(value = "Use the where() method instead.", version = "")
  public static List find(IXMLNode that, LazyTypeResolver typeParam, IFunction1 condition) {
    return that.findAll(condition == null ? null : new ProxyFor_515010192955104688(condition));
  }

  LazyTypeResolver typeparam$N;

  private static IXMLNode ENHANCED$TYPE;

}
