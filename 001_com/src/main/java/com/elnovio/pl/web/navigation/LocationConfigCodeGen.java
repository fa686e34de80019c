/*
 * Builds the runtime type for one location config. populateType adds interfaces, variables,
 * properties and instance methods, and each handler looks up the Location widget for the call
 * context and delegates to it. It then calls generateInitMethods, which adds one __init overload
 * per constructor config. Next comes generateNavigationMethods, which adds static navigation
 * methods per constructor and compiles the title, canVisit, handlesValidationIssue and parent
 * expressions over a shared, sorted parameter list. All handlers close over _config, and the
 * navigation step also writes results back into it (parameter names and compiled methods).
 */
package com.elnovio.pl.web.navigation;

import com.elnovio.commons.annotation.Annotations;
import com.elnovio.pl.system.expression.WebImmediate;
import com.elnovio.pl.web.config.AnonymousMethod;
import com.elnovio.pl.web.config.PCFSymbolScope;
import com.elnovio.pl.web.config.PCFType;
import com.elnovio.pl.web.config.PCFTypeScope;
import com.elnovio.pl.web.config.PCFVarSymbolFromCodeBlock;
import com.elnovio.pl.web.config.codegen.PCFClassCodeGeneratorDelegate;
import com.elnovio.pl.web.config.metadata.callhandler.NonDisplayableException;
import com.elnovio.pl.web.navigation.Constructor.Parameter;
import com.elnovio.pl.web.symbol.VariableElementConfig;
import com.elnovio.pl.web.util.PCFLocationReference;

import gw.entity.IEntityType;
import gw.lang.parser.CaseInsensitiveCharSequence;
import gw.lang.reflect.IMethodCallHandler;
import gw.lang.reflect.IPropertyAccessor;
import gw.lang.reflect.IType;
import gw.lang.reflect.LazyType;
import gw.lang.reflect.java.IJavaType;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Fills a PCFTypeScope with the members of a location, reading _config when the type is built and
 * again each time a generated handler runs.
 */
public class LocationConfigCodeGen extends PCFClassCodeGeneratorDelegate
{

  /**
   * The location whose members are generated; its parameter names, title method, canVisit method
   * and other handlers are assigned here during generateNavigationMethods.
   */
  private LocationConfig _config;

  public LocationConfigCodeGen( LocationConfig config )
  {
    _config = config;
  }

  /**
   * The scope must be a PCFTypeScope or the cast fails; variables named in varsToIgnore are passed
   * on to addVariables, and includeCodeBlock decides whether the config's code segment is appended
   * at the end.
   */
  public void populateType( PCFSymbolScope scope, boolean includeCodeBlock, List<String> varsToIgnore )
  {
    PCFTypeScope pcfType = (PCFTypeScope) scope;

    pcfType.addInterface( pcf.api.Location.class );

    // Group configs get both the Location and the LocationGroup interface.
    if( _config instanceof LocationGroupConfig )
    {
      pcfType.addInterface( pcf.api.LocationGroup.class );
    }

    pcfType.addVariables( _config, _config.getVariables(), varsToIgnore, true );

    // Exposes the index of the constructor used to build this location, which the __init handlers
    // store through setConstructorValue; the setter casts the incoming value to Integer.
    pcfType.addProperty( _config, CaseInsensitiveCharSequence.get( "_constructor" ), new LazyType(IJavaType.INTEGER), true, new IPropertyAccessor()
    {
      public Object getValue( Object ctx )
      {
        return ( (Location) PCFType.getWidget( _config, ctx ) ).getConstructorValue();
      }

      public void setValue( Object ctx, Object value )
      {
        ( (Location) PCFType.getWidget( _config, ctx ) ).setConstructorValue( (Integer) value );
      }
    }, false );

    // Read-only property typed as the config's own Gosu class; assigning it throws.
    pcfType.addProperty( _config, CaseInsensitiveCharSequence.get( "CurrentLocation" ), new LazyType(_config.getGosuClassName()), false, new IPropertyAccessor()
      {
        public Object getValue( Object ctx )
        {
          return PCFType.getWidget( _config, ctx ).getCurrentLocation();
        }

        public void setValue( Object ctx, Object value )
        {
          throw new UnsupportedOperationException();
        }
      }, false );

    pcfType.addCallableMethod( _config, "getId", String.class, new IMethodCallHandler()
    {
      public Object handleCall( Object ctx, Object... args )
      {
        Location widget = (Location) PCFType.getWidget( _config, ctx );
        return widget.getId();
      }
    } );

    pcfType.addCallableMethod( _config, "startEditing", void.class, new IMethodCallHandler()
    {
      public Object handleCall( Object ctx, Object... args )
      {
        Location widget = (Location) PCFType.getWidget( _config, ctx );
        widget.startEditing();
        return null;
      }
    } );

    // A failed commit is turned into a NonDisplayableException rather than a return value, so the
    // calling code does not continue as if the changes were saved.
    pcfType.addCallableMethod( _config, "commit", void.class, new IMethodCallHandler()
    {
      public Object handleCall( Object ctx, Object... args )
      {
        Location widget = (Location) PCFType.getWidget( _config, ctx );
        boolean committed = widget.commitChanges();
        if (!committed)
        {
          throw new NonDisplayableException();
        }
        return null;
      }
    } );

    // Unlike commit and startEditing, cancel carries the WebImmediate annotation.
    pcfType.addCallableMethod( _config, "cancel", void.class, new IMethodCallHandler()
    {
      public Object handleCall( Object ctx, Object... args )
      {
        Location widget = (Location) PCFType.getWidget( _config, ctx );
        widget.cancelChanges();
        return null;
      }
    }, Annotations.create( WebImmediate.class ) );


    // Passes its single argument through the edit controller's newLoadBeanFromBundle and returns
    // the result.
    pcfType.addCallableMethod( _config, "loadFromDB", new LazyType(IJavaType.OBJECT), new LazyType[] {new LazyType(IJavaType.OBJECT)}, new IMethodCallHandler()
      {
        public Object handleCall( Object ctx, Object... args )
        {
          Location widget = (Location) PCFType.getWidget( _config, ctx );
          return widget.getEditController().newLoadBeanFromBundle(args[0]);
        }
      } );

    // Read-only view of the widget's edit mode; assigning it throws.
    pcfType.addProperty( _config, CaseInsensitiveCharSequence.get( "InEditMode" ), new LazyType(IJavaType.BOOLEAN), false, new IPropertyAccessor()
    {
      public Object getValue( Object ctx )
      {
        return ( (Location) PCFType.getWidget( _config, ctx ) ).isInEditMode();
      }

      public void setValue( Object ctx, Object value )
      {
        throw new UnsupportedOperationException();
      }
    }, true );

    generateInitMethods( pcfType );

    generateNavigationMethods( pcfType );

    // pickValueAndCommit exists only when the config declares a lazy return type, and that type is
    // its one parameter type.
    if( _config.getLazyReturnType() != null )
    {
      pcfType.addPublicMethod( _config, "pickValueAndCommit", new LazyType(IJavaType.pVOID), new LazyType[]{_config.getLazyReturnType()}, new IMethodCallHandler()
      {
        @SuppressWarnings({"unchecked"})
        public Object handleCall( Object ctx, Object... args )
        {
          Location loc = (Location) PCFType.getWidget( _config, ctx );
          loc.setPickedValueAndCommitChanges( args[0] );
          return null;
        }
      } );
    }

    if (includeCodeBlock)
    {
      pcfType.addCodeSegment( _config.getCodeSegment() );
    }
  }

  /**
   * For each constructor config, registers the constructor and, when its parameter list is
   * non-null, an __init overload whose parameter types follow the declared parameter order. A
   * config with null parameters gets only addLocationConstructor. The list position i becomes the
   * _constructor value, so __init overloads and static navigation methods agree on numbering.
   */
  private void generateInitMethods( PCFTypeScope pcfType )
  {

    List<ConstructorConfig> constructors = _config.getConstructors();
    for( int i = 0; i < constructors.size(); i++ )
    {
      ConstructorConfig constructorConfig = constructors.get( i );
      pcfType.addLocationConstructor( constructorConfig);

      List<Parameter> parameters = constructorConfig.getParameters();
      if( parameters != null )
      {
        LazyType[] paramTypes = new LazyType[parameters.size()];
        for( int paramIndex = 0; paramIndex < parameters.size(); paramIndex++ )
        {
          Constructor.Parameter parameter = parameters.get( paramIndex );
          paramTypes[paramIndex] = parameter.getTypeReference();
        }

        // Final copy of the loop index so the handler created below records this constructor's
        // position.
        final int constructorIndex = i;
        // Without body text the handler initialises variables itself; with body text the init work
        // is delegated to a compiled anonymous method.
        if (constructorConfig.getBodyText()==null) {
          pcfType.addPublicMethod( _config, "__init", new LazyType(IJavaType.pVOID), paramTypes, new IMethodCallHandler()
          {
            public Object handleCall( Object ctx, Object... args )
            {
              Location loc = (Location) PCFType.getWidget( _config, ctx );
              loc.setConstructorValue( constructorIndex );

              // Collects the parameter names so that the variable loop below does not overwrite
              // values just taken from the arguments.
              Set<CaseInsensitiveCharSequence> constructorParams = new HashSet<CaseInsensitiveCharSequence>();

              for( int paramIndex = 0; paramIndex < parameters.size(); paramIndex++ )
              {
                Constructor.Parameter parameter = parameters.get( paramIndex );
                constructorParams.add( CaseInsensitiveCharSequence.get( parameter.getName() ) );

                LazyType paramType = parameter.getTypeReference();
                // Entity parameters, and arrays whose component type is an entity, are loaded
                // through the edit controller's newLoadBeanFromBundle before being stored; any
                // other argument is stored as passed.
                if( paramType.get() instanceof IEntityType || ( paramType.get().isArray() && paramType.get().getComponentType() instanceof IEntityType ) )
                {
                  //noinspection unchecked
                  loc.getVariableByCaseInsensitiveName( parameter.getName() ).setValue( loc.getEditController().newLoadBeanFromBundle( args[paramIndex] ) );
                }
                else
                {
                  loc.getVariableByCaseInsensitiveName( parameter.getName() ).setValue( args[paramIndex] );
                }
              }

              List<VariableElementConfig> variables = _config.getVariables();
              for( VariableElementConfig config : variables )
              {
                // Variables with a null name, or whose name is already in constructorParams, are
                // skipped; every other variable gets its declared initial value evaluated against
                // this location.
                if( config.getName() != null && !constructorParams.contains( config.getName() ) )
                {
                  config.evaluateInitialValueAndSetInVariable( loc );
                }
              }

              // Code-block variables are evaluated after all declared variables, every time,
              // regardless of constructor parameters.
              List<PCFVarSymbolFromCodeBlock> symbols = _config.getCodeBlockVariables();
              for( PCFVarSymbolFromCodeBlock symbol : symbols )
              {
                symbol.evaluateInitialValueAndSetInVariable( loc );
              }

              return null;
            }
          } );
        }
        else
        {
          // Compiles the constructor body as a method whose argument names are the parameter names
          // prefixed with "p", for example parameter "claim" becomes "pclaim".
          CharSequence[] argNames = new CharSequence[parameters.size()];
          CharSequence[] argTypes = new CharSequence[parameters.size()];

          int paramIndex = 0;
          for (Parameter parameter : parameters)
          {
            argTypes[paramIndex] = parameter.getTypeReference().getNameFromType();
            argNames[paramIndex] = "p" + parameter.getName();
            ++paramIndex;
          }

          final LazyType returnType = new LazyType(IJavaType.pVOID);
          final AnonymousMethod bodyMethod = pcfType.addAnonymousMethod( _config, "body", true, constructorConfig.getBodyText(), argNames, argTypes, false, returnType );
          pcfType.addPublicMethod(_config, "__init", returnType, paramTypes, new IMethodCallHandler()
            {
              public Object handleCall( Object ctx, Object... args )
              {
                Location loc = (Location) PCFType.getWidget( _config, ctx );

                loc.setConstructorValue( constructorIndex );
                // The constructor index is recorded before the body runs, so code in the body
                // already sees the correct _constructor value.
                bodyMethod.handleCall(ctx, args);

                return null;
              }
            }
            );

        }
      }
    }
  }

  /**
   * A null frame type returns the prefix unchanged; otherwise the frame type's name is capitalized
   * and appended after "In", so a frame type named "main" turns "go" into "goInMain".
   */
  private String makeMethodName( String methodPrefix, FrameType frameType )
  {
    if( frameType == null )
    {
      return methodPrefix;
    }
    return methodPrefix + "In" + StringUtils.capitalize( frameType.getName() );
  }

  /**
   * Merges the parameter names of every constructor with non-null parameters into one set. When
   * two constructors share a name, the type from the later constructor wins in paramNamesToTypes.
   * The sorted names become the argument list of every compiled navigation expression.
   */
  private void generateNavigationMethods( final PCFTypeScope type )
  {
    Set<String> paramNamesSet = new HashSet<String>();
    Map<String, String> paramNamesToTypes = new HashMap<String, String>();
    String[] paramNames;

    List<ConstructorConfig> constructors = _config.getConstructors();
    if( constructors.isEmpty() )
    {
      // With no constructors, a single set of static methods with no arguments is generated, using
      // constructor index 0.
      addStaticNavigationMethods( null, type, 0);
    }
    else
    {
      for( int i = 0; i < constructors.size(); i++ )
      {
        ConstructorConfig constructor = constructors.get( i );

        if (constructor.getParameters() != null)
        {
          for( Parameter parameter : constructor.getParameters() )
          {
            paramNamesSet.add( parameter.getName() );
            paramNamesToTypes.put( parameter.getName(), parameter.getTypeReference().getName());
          }

          addStaticNavigationMethods(constructor, type, i);
        }
      }
    }

    // Sorting fixes the argument order; for example, constructors (b, a) and (c) give ["a", "b",
    // "c"], and this order is stored on the config through setDestinationMethodParamNames.
    paramNames = paramNamesSet.toArray( new String[paramNamesSet.size()] );
    Arrays.sort( paramNames );

    String[] typeNames = new String[paramNames.length];
    for (int i = 0; i < paramNames.length; i++)
    {
      String paramName = paramNames[i];
      typeNames[i] = paramNamesToTypes.get(paramName);
    }

    _config.setDestinationMethodParamNames( paramNames );

    final String titleExpr = _config.getTitleExpression();
    if( !StringUtils.isEmpty( titleExpr ) )
    {
      AnonymousMethod titleMethod = type.addAnonymousMethod( _config, "title", false, titleExpr, paramNames, typeNames, true, new LazyType(IJavaType.OBJECT) );
      _config.setTitleMethod( titleMethod );
    }

    final String canVisit = _config.getCanVisit();
    // An empty value or "true" in any case becomes a constant true handler, and "false" becomes a
    // constant false handler, with nothing compiled; any other text is compiled as a boolean
    // expression.
    if( StringUtils.isEmpty( canVisit ) || canVisit.equalsIgnoreCase( "true" ) )
    {
      _config.setCanVisitMethod( new IMethodCallHandler()
      {
        public Object handleCall( Object ctx, Object... args )
        {
          return true;
        }
      } );
    }
    else if( canVisit.equalsIgnoreCase( "false" ) )
    {
      _config.setCanVisitMethod( new IMethodCallHandler()
      {
        public Object handleCall( Object ctx, Object... args )
        {
          return false;
        }
      } );
    }
    else
    {
      AnonymousMethod canVisitMethod = type.addAnonymousMethod( _config, "canVisit", false, canVisit, paramNames, typeNames, true, new LazyType(IJavaType.BOOLEAN) );
      _config.setCanVisitMethod( canVisitMethod );
    }

    final String hVIExpr = _config.getHandlesValidationIssueExpression();
    if (!StringUtils.isEmpty( hVIExpr ))
    {
      // This expression gets one extra trailing argument, VALUE, typed Bean; for example, params
      // ["a", "b"] become ["a", "b", "VALUE"] with types [..., "Bean"].
      String[] paramNamesWithValue = new String[ paramNames.length + 1 ];
      System.arraycopy( paramNames, 0, paramNamesWithValue, 0, paramNames.length );
      paramNamesWithValue[ paramNames.length ] = "VALUE";

      String[] typeNamesWithValue = new String[ typeNames.length + 1 ];
      System.arraycopy( typeNames, 0, typeNamesWithValue, 0, typeNames.length );
      typeNamesWithValue[ typeNames.length ] = "Bean";

      AnonymousMethod hVIMethod= type.addAnonymousMethod( _config, "handlesValidationIssue", false, hVIExpr, paramNamesWithValue, typeNamesWithValue, true, new LazyType(IJavaType.BOOLEAN) );
      _config.setHandlesValidationIssueMethod( hVIMethod );
    }

    // A parent method is compiled only when a parent reference exists and its destination
    // expression is non-empty; its result type is Destination.
    PCFLocationReference parentExpr = _config.getParentExpression(true);
    if (parentExpr != null)
    {
      String parentDestExpr = parentExpr.getNewDestinationExpression();

      if( !StringUtils.isEmpty( parentDestExpr ) )
      {
        AnonymousMethod parentDestMethod = type.addAnonymousMethod( _config, "parent", false, parentDestExpr, paramNames, typeNames, true, new LazyType(Destination.class.getName()) );
        _config.setParentDestinationMethod( parentDestMethod );
      }
    }
  }

  /**
   * A null constructorConfig means no parameters. Template pages get only the constructor and
   * createDestination methods. Popups also get push. Other locations add the go methods, and
   * non-worksheets further add drilldown and printPage.
   */
  private void addStaticNavigationMethods( final ConstructorConfig constructorConfig,
                                           PCFTypeScope pcfType, final int constructorValue )
  {
    List<Parameter> constructorParams;
    if (constructorConfig == null)
    {
      constructorParams = Collections.emptyList();
    }
    else
    {
      constructorParams = constructorConfig.getParameters();
    }

    LazyType[] types = convertParamsToTypes(constructorParams);

    // Returns the ConstructorConfig for this overload, or null when the location declares no
    // constructors.
    pcfType.addPublicStaticMethod( _config, "constructor", new LazyType(ConstructorConfig.class.getName()), types, new IMethodCallHandler()
    {
      public Object handleCall( Object ctx, Object... args )
      {
        return constructorConfig;
      }
    } );

    // Builds a Destination for these arguments and constructor index without navigating to it.
    pcfType.addPublicStaticMethod( _config, "createDestination", new LazyType(Destination.class.getName()), types, new IMethodCallHandler()
    {
      public Object handleCall( Object ctx, Object... args )
      {
        return new Destination( _config, args, constructorValue );
      }
    } );

    
    if( !_config.isTemplatePage() )
    {
      createStaticNavigationMethod( "push", constructorParams, pcfType, false, new IMethodCallHandler()
      {
        public Object handleCall( Object ctx, Object... args )
        {
          return new Destination( _config, args, constructorValue ).push();
        }
      } );

      if( !_config.isPopup() )
      {
        // On exit points the go methods are annotated as deprecated with a message pointing to
        // push().
        addGoMethods( constructorParams, pcfType, constructorValue, _config instanceof ExitPointConfig?"Please use push() instead.":null );

        if( !_config.isWorksheet() )
        {
          createStaticNavigationMethod( "drilldown", constructorParams, pcfType, true, new IMethodCallHandler()
          {
            public Object handleCall( Object ctx, Object... args )
            {
              return new Destination( _config, args, constructorValue ).drilldown();
            }
          } );

          createStaticNavigationMethod( "printPage", constructorParams, pcfType, false, new IMethodCallHandler()
          {
            public Object handleCall( Object ctx, Object... args )
            {
              return new Destination( _config, args, constructorValue ).printPage();
            }
          } );
        }
      }
    }
  }

  /**
   * Returns the parameter names in list order; an empty list gives an empty array.
   */
  protected String[] getParamNames( List<Parameter> constructorParams )
  {
    String[] ret = new String[constructorParams.size()];
    int i = 0;
    for (Parameter constructorParam : constructorParams)
    {
      ret[i] = constructorParam.getName();
      i++;
    }
    return ret;
  }

  /**
   * The returned array is aligned index by index with the parameter list, so it matches the order
   * in which generated handlers receive args.
   */
  protected LazyType[] convertParamsToTypes( List<Parameter> constructorParams )
  {
    LazyType[] ret = new LazyType[constructorParams.size()];
    int i = 0;
    for (Parameter constructorParam : constructorParams)
    {
      ret[i] = constructorParam.getTypeReference();
      i++;
    }
    return ret;
  }


  /**
   * Worksheets get only goInWorkspace. Forward locations get go, goInMain and goInWorkspace, and
   * all other locations get go and goInMain. Each is built with the same parameters and
   * constructor index.
   */
  private void addGoMethods( List<Parameter> constructorParams,
                             PCFTypeScope pcfType, final int constructorValue,
                             String deprecatedReason)
  {
    final FrameType[] frameTypes;

    if( _config.isWorksheet() )
    {
      frameTypes = new FrameType[]{FrameType.WORKSPACE};
    }
    else if( _config.isForward() )
    {
      // add the frame types to create methods for.  If null is one of the types then we
      // create a go() method, otherwise create a goInMain() for MAIN or a goInWorkspace for WORKSPACE
      frameTypes = new FrameType[]{null, FrameType.MAIN, FrameType.WORKSPACE};
    }
    else
    {
      frameTypes = new FrameType[]{null, FrameType.MAIN};
    }

    for (final FrameType frameType : frameTypes)
    {
      final String methodName = makeMethodName( "go", frameType );
      createStaticNavigationMethod( methodName, constructorParams, pcfType, true, new IMethodCallHandler()
      {
        public Object handleCall( Object ctx, Object... args )
        {
          // The captured frameType chooses the navigation call; the final branch cannot be reached
          // with the arrays built above.
          if( frameType == null )
          {
            return new Destination( _config, args, constructorValue ).go();
          }
          else if( frameType == FrameType.MAIN )
          {
            return new Destination( _config, args, constructorValue ).goInMain();
          }
          else if( frameType == FrameType.WORKSPACE )
          {
            return new Destination( _config, args, constructorValue ).goInWorkspace();
          }
          else
          {
            throw new IllegalStateException( "Unknown frame type " + frameType + " for generating go method" );
          }
        }
      }, deprecatedReason);
    }
  }

  /**
   * Same as the full overload, without a deprecation annotation.
   */
  private void createStaticNavigationMethod( String methodName,
                                             List<Parameter> constructorParams, PCFTypeScope pcfType, boolean immediate, IMethodCallHandler callHandler )
  {
    createStaticNavigationMethod(methodName, constructorParams, pcfType, immediate, callHandler, null);
  }

  /**
   * Registers a static method returning pcf.api.Location. immediate adds WebImmediate, and a
   * non-empty deprecatedReason adds a Deprecated annotation carrying the Java-escaped reason.
   */
  private void createStaticNavigationMethod( String methodName,
                                             List<Parameter> constructorParams,
                                             PCFTypeScope pcfType,
                                             boolean immediate,
                                             IMethodCallHandler callHandler,
                                             String deprecatedReason)
  {
    List<Annotation> annotations = new ArrayList<Annotation>();
    if( immediate )
    {
      annotations.add( Annotations.create( WebImmediate.class ) );
    }
    if (!StringUtils.isEmpty(deprecatedReason))
    {
      annotations.add( Annotations.create( gw.lang.Deprecated.class, StringEscapeUtils.escapeJava(deprecatedReason) ) );
    }

    LazyType[] types = convertParamsToTypes( constructorParams );
    pcfType.addPublicStaticMethod( _config, methodName, new LazyType("pcf.api.Location"), types, callHandler,
            annotations.toArray( new Annotation[annotations.size()] ) );
  }
}
