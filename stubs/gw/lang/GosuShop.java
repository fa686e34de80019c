// Stand-in for the scripting-language runtime's factory of the runtime's objects (not in the repo, no registry serves it): only the members this code calls.
package gw.lang;

import gw.internal.gosu.parser.SourceCodeTokenizer;
import gw.internal.gosu.parser.Symbol;
import gw.internal.gosu.parser.TypeUsesMap;
import gw.lang.parser.EvaluationException;
import gw.lang.parser.ISourceCodeTokenizer;
import gw.lang.parser.ISymbol;
import gw.lang.parser.ISymbolTable;
import gw.lang.parser.ITypeUsesMap;
import gw.lang.parser.StandardSymbolTable;
import gw.lang.reflect.IType;

import java.util.List;

/**
 * Builds the runtime's symbols, symbol tables, type-uses maps, tokenizers, evaluation exceptions,
 * function types, class repositories and template hosts by constructing fixed implementation
 * classes directly, and answers the factory getters with small anonymous objects. Some arguments
 * are not read here: bIncludeTests, bLiteral, the owner type given to the type-info factory, and,
 * in feature-info records, everything except the use kind and the two enclosing ids.
 * createSimpleTemplateHost builds the same host as createTemplateHost.
 */
public class GosuShop
{
  public static ISymbol createSymbol( CharSequence name, IType type, Object value )
  {
    return new Symbol( name, type, value );
  }

  public static ISymbolTable createSymbolTable()
  {
    return new StandardSymbolTable();
  }

  public static ISymbolTable createSymbolTable( boolean bDefineCommonSymbols )
  {
    return new StandardSymbolTable( bDefineCommonSymbols );
  }

  public static ITypeUsesMap createTypeUsesMap( List<String> specifiedTypeUses )
  {
    return new TypeUsesMap( specifiedTypeUses );
  }

  public static IType getTypeFromRelativeName( CharSequence relativeName, ITypeUsesMap typeUses )
  {
    return typeUses.resolveType( relativeName.toString() );
  }

  public static ISourceCodeTokenizer createSourceCodeTokenizer( CharSequence code )
  {
    return new SourceCodeTokenizer( code );
  }

  public static EvaluationException createEvaluationException( String msg )
  {
    return new EvaluationException( msg );
  }

  public static RuntimeException wrapInEvaluationException( Throwable t )
  {
    return t instanceof RuntimeException ? (RuntimeException)t : new EvaluationException( t );
  }

  public static ISymbolTable getGosuClassSymbolTable()
  {
    return new StandardSymbolTable( true );
  }

  public static gw.lang.reflect.IFunctionType createFunctionType( gw.lang.reflect.IMethodInfo mi )
  {
    gw.lang.reflect.IParameterInfo[] params = mi.getParameters();
    IType[] types = new IType[params.length];
    for( int i = 0; i < params.length; i++ )
    {
      types[i] = params[i].getFeatureType();
    }
    return new gw.lang.reflect.FunctionType( mi.getName(), mi.getReturnType(), types, mi );
  }

  public static gw.lang.reflect.gs.IFileSystemGosuClassRepository createFileSystemGosuClassRepository( java.io.File[] roots, String[] extensions, boolean bIncludeTests )
  {
    return new gw.internal.gosu.parser.FileSystemGosuClassRepository( java.util.Arrays.asList( roots ), extensions );
  }

  public static gw.lang.reflect.ITypeInfoFactory getTypeInfoFactory()
  {
    return ( ownersType, javaClass ) -> gw.lang.reflect.TypeSystem.get( javaClass ).getTypeInfo();
  }

  public static gw.lang.reflect.IAnnotationInfoFactory getAnnotationInfoFactory()
  {
    return ( type, value ) -> new gw.lang.reflect.IAnnotationInfo()
    {
      public String getName() { return type.getName(); }
      public IType getType() { return type; }
      public Object getInstance() { return value; }
      public String getDescription() { return String.valueOf( value ); }
    };
  }

  public static gw.lang.javadoc.IJavaDocFactory getJavaDocFactory()
  {
    return () -> new gw.lang.javadoc.IExceptionNode()
    {
      private String _description;

      public void setDescription( String description )
      {
        _description = description;
      }

      @Override
      public String toString()
      {
        return _description;
      }
    };
  }

  public static gw.lang.parser.template.ITemplateHost createTemplateHost()
  {
    return new gw.internal.gosu.template.TemplateHost();
  }

  public static gw.lang.parser.template.ITemplateHost createSimpleTemplateHost()
  {
    return new gw.internal.gosu.template.TemplateHost();
  }

  public static void generateTemplate( java.io.Reader reader, java.io.Writer writer, ISymbolTable symbolTable ) throws gw.lang.parser.template.TemplateParseException
  {
    createTemplateHost().getTemplate( reader ).execute( writer, null, symbolTable );
  }

  public static gw.lang.reflect.IMetaType createMetaType( IType type, boolean bLiteral )
  {
    return new gw.internal.gosu.parser.DefaultMetaType( type );
  }

  public static gw.lang.tidb.IFeatureInfoRecordFactory getFeatureInfoRecordFactory()
  {
    return FEATURE_INFO_RECORDS;
  }

  /** An id names a feature by its kind and its name qualified by its owner type; a record keeps the ids and the kind of use. */
  private static final gw.lang.tidb.IFeatureInfoRecordFactory FEATURE_INFO_RECORDS = new gw.lang.tidb.IFeatureInfoRecordFactory()
  {
    public gw.lang.tidb.IFeatureInfoId generateID( gw.lang.reflect.IFeatureInfo feature )
    {
      gw.lang.tidb.IFeatureInfoId.FeatureType kind =
        feature instanceof gw.lang.reflect.ITypeInfo ? gw.lang.tidb.IFeatureInfoId.FeatureType.TYPEREF
        : feature instanceof gw.lang.reflect.IMethodInfo ? gw.lang.tidb.IFeatureInfoId.FeatureType.METHOD
        : feature instanceof gw.lang.reflect.IConstructorInfo ? gw.lang.tidb.IFeatureInfoId.FeatureType.CONSTRUCTOR
        : gw.lang.tidb.IFeatureInfoId.FeatureType.PROPERTY;
      String owner = feature.getOwnersType().getName();
      gw.lang.parser.CaseInsensitiveCharSequence name = gw.lang.parser.CaseInsensitiveCharSequence.get(
        kind == gw.lang.tidb.IFeatureInfoId.FeatureType.TYPEREF ? owner : owner + "." + feature.getName() );
      return new gw.lang.tidb.IFeatureInfoId()
      {
        public gw.lang.parser.CaseInsensitiveCharSequence getFeatureName() { return name; }
        public FeatureType getFeatureType() { return kind; }
      };
    }

    public gw.lang.tidb.IFeatureInfoRecord create( gw.lang.tidb.IFeatureInfoId featureInfoId, gw.lang.tidb.IFeatureInfoId enclosingFeatureInfoId,
                                                  gw.lang.tidb.IFeatureInfoId qualifyingFeatureInfoId, gw.lang.tidb.IFeatureInfoId qualifyingEnclosingFeatureInfoId,
                                                  int offset, int length, int line, int column, gw.lang.tidb.IFeatureInfoRecord.DefUse defUse, String fileName )
    {
      return new gw.lang.tidb.IFeatureInfoRecord()
      {
        public DefUse getDefUse() { return defUse; }
        public gw.lang.tidb.IFeatureInfoId getEnclosingFeatureInfoID() { return enclosingFeatureInfoId; }
        public gw.lang.tidb.IFeatureInfoId getQualifyingEnclosingFeatureInfoID() { return qualifyingEnclosingFeatureInfoId; }
      };
    }
  };
}
