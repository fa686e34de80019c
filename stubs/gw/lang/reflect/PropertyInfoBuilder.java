// Stand-in for the scripting-language runtime's builder of property descriptions (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class PropertyInfoBuilder
{
  private String _name;
  private IType _type;
  private String _description = "";
  private boolean _static;
  private boolean _readable = true;
  private boolean _writable = true;
  private IPropertyAccessor _accessor;
  private String _deprecated;
  private IAnnotationInfo[] _annotations = new IAnnotationInfo[0];

  public PropertyInfoBuilder withName( String name ) { _name = name; return this; }
  public PropertyInfoBuilder withType( IType type ) { _type = type; return this; }
  public PropertyInfoBuilder withType( Class<?> type ) { return withType( TypeSystem.get( type ) ); }
  public PropertyInfoBuilder withDescription( String description ) { _description = description; return this; }
  public PropertyInfoBuilder withStatic() { return withStatic( true ); }
  public PropertyInfoBuilder withStatic( boolean bStatic ) { _static = bStatic; return this; }
  public PropertyInfoBuilder withReadable( boolean bReadable ) { _readable = bReadable; return this; }
  public PropertyInfoBuilder withWritable( boolean bWritable ) { _writable = bWritable; return this; }
  public PropertyInfoBuilder withAccessor( IPropertyAccessor accessor ) { _accessor = accessor; return this; }
  public PropertyInfoBuilder withDeprecated( String reason ) { _deprecated = reason; return this; }
  public PropertyInfoBuilder withAnnotations( IAnnotationInfo... annotations ) { _annotations = annotations; return this; }

  public IPropertyInfo build( IFeatureInfo container )
  {
    PropertyInfoBuilder b = this;
    return new IPropertyInfo()
    {
      public boolean isReadable() { return b._readable; }
      public boolean isWritable( IType whosAskin ) { return b._writable; }
      public IPropertyAccessor getAccessor() { return b._accessor; }
      public IPresentationInfo getPresentationInfo() { return IPresentationInfo.Default.GET; }
      public IType getFeatureType() { return b._type; }
      public boolean isStatic() { return b._static; }
      public String getName() { return b._name; }
      public String getDescription() { return b._description; }
      public boolean isDeprecated() { return b._deprecated != null; }
      public String getDeprecatedReason() { return b._deprecated; }
      public IFeatureInfo getContainer() { return container; }
      public IType getOwnersType() { return container.getOwnersType(); }
      public Map<IType, List<IAnnotationInfo>> getDeclaredAnnotations()
      {
        Map<IType, List<IAnnotationInfo>> map = new java.util.LinkedHashMap<IType, List<IAnnotationInfo>>();
        for( IAnnotationInfo a : b._annotations )
        {
          map.computeIfAbsent( a.getType(), t -> new java.util.ArrayList<IAnnotationInfo>() ).add( a );
        }
        return map;
      }
      @Override public String toString() { return b._name; }
    };
  }
}
