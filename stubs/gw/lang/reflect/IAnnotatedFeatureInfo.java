// Stand-in for the scripting-language runtime's annotated feature (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The two generations of callers in the code read annotations in two shapes: a map from annotation
 * type to annotations (with getAnnotation giving the list of one type), or a flat list (with
 * getAnnotation giving the single annotation of a type). getDeclaredAnnotations returns the
 * implementor's shape; the defaults below answer in that same shape.
 */
public interface IAnnotatedFeatureInfo extends IFeatureInfo
{
  /** Annotation look-ups over a flat list of annotations, for features that keep one. */
  AnnotationHelper ANNOTATION_HELPER = new AnnotationHelper();

  class AnnotationHelper
  {
    public List<IAnnotationInfo> getAnnotationsOfType( IType type, List<IAnnotationInfo> annotations )
    {
      return ofType( annotations, type );
    }

    public boolean hasAnnotation( IType type, List<IAnnotationInfo> annotations )
    {
      return !ofType( annotations, type ).isEmpty();
    }

    /** The one annotation of the type on the named feature, or null; more than one is an error. */
    public IAnnotationInfo getAnnotation( IType type, List<IAnnotationInfo> annotations, String featureName )
    {
      List<IAnnotationInfo> ofType = ofType( annotations, type );
      if( ofType.size() > 1 )
      {
        throw new IllegalStateException( "More than one " + type.getName() + " annotation on " + featureName );
      }
      return ofType.isEmpty() ? null : ofType.get( 0 );
    }
  }

  <T> T getDeclaredAnnotations();

  default <T> T getAnnotations()
  {
    return getDeclaredAnnotations();
  }

  @SuppressWarnings( "unchecked" )
  default <T> T getAnnotation( IType type )
  {
    Object annotations = getAnnotations();
    if( annotations instanceof Map )
    {
      Object list = ((Map)annotations).get( type );
      return (T)(list == null ? new ArrayList<IAnnotationInfo>() : list);
    }
    List<IAnnotationInfo> ofType = getAnnotationsOfType( type );
    return ofType.isEmpty() ? null : (T)ofType.get( 0 );
  }

  default List<IAnnotationInfo> getAnnotationsOfType( IType type )
  {
    return ofType( getAnnotations(), type );
  }

  default boolean hasAnnotation( IType type )
  {
    return !getAnnotationsOfType( type ).isEmpty();
  }

  default boolean hasDeclaredAnnotation( IType type )
  {
    return !ofType( getDeclaredAnnotations(), type ).isEmpty();
  }

  default boolean isDeprecated()
  {
    return false;
  }

  default String getDeprecatedReason()
  {
    return null;
  }

  @SuppressWarnings( "unchecked" )
  private static List<IAnnotationInfo> ofType( Object annotations, IType type )
  {
    List<IAnnotationInfo> all = new ArrayList<IAnnotationInfo>();
    if( annotations instanceof Map )
    {
      for( Object list : ((Map)annotations).values() )
      {
        all.addAll( (List<IAnnotationInfo>)list );
      }
    }
    else if( annotations != null )
    {
      all.addAll( (List<IAnnotationInfo>)annotations );
    }
    all.removeIf( a -> !type.equals( a.getType() ) );
    return all;
  }
}
