package gw.api.database;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import entity.KeyableBean;

import gw.api.path.PersistentPath;
import gw.entity.IEntityPropertyInfo;
import gw.internal.gosu.ir.transform.expression.TypeAsTransformer;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.enhancements.CoreIterableEnhancement;
import gw.lang.function.Function1;
import gw.lang.parser.coercers.RuntimeCoercer;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.features.PropertyReference;
import gw.lang.reflect.gs.IGosuClassObject;

import java.util.List;

import manifold.internal.runtime.Bootstrap;

/**
 * A class to convert path objects to
 * {@link gw.entity.IEntityPropertyInfo} lists.
 */
public class PropertyReferenceResolver implements IGosuClassObject {

  static {
    // Runs once at class load, before any static method is used.
    Bootstrap.init();
  }

  PropertyReferenceResolver() {
    // Static methods
  }

  /**
   * Resolve a path to a list of
   * {@link gw.entity.IEntityPropertyInfo} from lowest (left most) to highest
   * (right most).
   *
   * @param relativePath
   *          The start type with relative path
   * @return The list of IEntityPropertyInfos to hit the end point of the
   *         relative expression.
   */
  public static List<IEntityPropertyInfo> getEntityPropertyInfos(PersistentPath<KeyableBean, Object> relativePath) {
    Preconditions.checkNotNull(relativePath);
    ImmutableList propertyReferences = relativePath.asList();
    // An empty list fails here with IllegalArgumentException; a null list passes this check and is
    // rejected just below with NullPointerException.
    Preconditions.checkArgument(!(propertyReferences == null ? false : propertyReferences.isEmpty()));
    if (propertyReferences == null) {
      throw new NullPointerException();
    }
    // Mapping keeps list order, so the result runs from the leftmost to the rightmost path
    // element.
    return CoreIterableEnhancement.map(propertyReferences, new PropertyReferenceResolver.EntityPropertyInfoFunction());
  }

  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }

  public static class EntityPropertyInfoFunction extends Function1 {
    static {
      Bootstrap.init();
    }

    /**
     * Stuff it in a <code>Function1</code> so we can map it for you.
     */
    @Override
    public final Object invoke(Object o) {
      // Throws ClassCastException for an element that is not a PropertyReference.
      PropertyReference propertyReference = (PropertyReference) o;
      // A null reference maps to null; infos that are already entity property infos are cast, and
      // only the rest go through the coercer.
      IPropertyInfo info = propertyReference == null ? (IPropertyInfo) null : propertyReference.getPropertyInfo();
      // Coerce property infos that are not already entity property infos
      return !(info instanceof IEntityPropertyInfo) && info != null
          ? (IEntityPropertyInfo) TypeAsTransformer.coerceValue(info,
              TypeSystem.getByFullName("gw.entity.IEntityPropertyInfo", "_default_"), RuntimeCoercer.instance())
          : (IEntityPropertyInfo) info;
    }
  }

}
