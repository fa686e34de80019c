// Stand-in for the scripting-language runtime's description of a Java annotation instance (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.gosu.parser;

import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.lang.annotation.Annotation;
import java.lang.reflect.AnnotatedElement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JavaAnnotationInfo implements IAnnotationInfo
{
  private final Annotation _annotation;

  public JavaAnnotationInfo( Annotation annotation )
  {
    _annotation = annotation;
  }

  public static List<IAnnotationInfo> of( AnnotatedElement element )
  {
    List<IAnnotationInfo> list = new ArrayList<IAnnotationInfo>();
    for( Annotation a : element.getAnnotations() )
    {
      list.add( new JavaAnnotationInfo( a ) );
    }
    return list;
  }

  public String getName()
  {
    return _annotation.annotationType().getName();
  }

  public IType getType()
  {
    return TypeSystem.get( _annotation.annotationType() );
  }

  public Object getInstance()
  {
    return _annotation;
  }

  public String getDescription()
  {
    return _annotation.toString();
  }
}
