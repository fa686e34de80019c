// Stand-in for the scripting-language runtime's annotated feature (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public interface IAnnotatedFeatureInfo extends IFeatureInfo
{
  Map<IType, List<IAnnotationInfo>> getDeclaredAnnotations();

  default Map<IType, List<IAnnotationInfo>> getAnnotations()
  {
    return getDeclaredAnnotations();
  }

  default List<IAnnotationInfo> getAnnotation( IType type )
  {
    List<IAnnotationInfo> list = getAnnotations() == null ? null : getAnnotations().get( type );
    return list == null ? Collections.<IAnnotationInfo>emptyList() : list;
  }

  default List<IAnnotationInfo> getAnnotationsOfType( IType type )
  {
    return getAnnotation( type );
  }

  default boolean hasAnnotation( IType type )
  {
    return !getAnnotation( type ).isEmpty();
  }

  default boolean hasDeclaredAnnotation( IType type )
  {
    return getDeclaredAnnotations() != null && getDeclaredAnnotations().containsKey( type );
  }

  default List<IAnnotationInfo> getAllAnnotations()
  {
    List<IAnnotationInfo> all = new ArrayList<IAnnotationInfo>();
    if( getAnnotations() != null )
    {
      for( List<IAnnotationInfo> l : getAnnotations().values() )
      {
        all.addAll( l );
      }
    }
    return all;
  }

  default boolean isDeprecated()
  {
    return false;
  }

  default String getDeprecatedReason()
  {
    return null;
  }
}
