/*
 * Binds one Axis SOAP operation to a Gosu method and runs calls to it. Axis builds the operation's
 * parameter, return and fault descriptors through the factory overrides. `fillInMethodInfo` then
 * copies the method's return type, parameter infos and exceptions onto them. `invokeMethod`
 * handles each call in order: it installs a thread-local bundle, rethrows any exception already
 * recorded for the call, and checks runlevel and permissions. It then sets commit options and
 * calls the method's handler, turns every known failure into an `InvocationTargetException`, and
 * clears the thread-local state in a `finally` block. `_methodInfo` must be set before a call, a
 * signature lookup or `hasReturn`.
 */
package com.elnovio.pl.system.webservices.axis;

import com.elnovio.commons.entity.type.ThreadLocalBundleProvider;
import com.elnovio.commons.util.MutableReference;
import com.elnovio.logging.LoggerCategory;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.ConcurrentDataChangeException;
import com.elnovio.pl.system.exception.ConvertToSOAPException;
import com.elnovio.pl.system.security.PermCheck;
import com.elnovio.pl.system.security.tl.SystemPermissionType;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.service.context.ServiceToken;
import com.elnovio.pl.system.transaction.CommitOptions;
import com.elnovio.pl.system.webservices.SOAPAuthAndContextHandler;
import com.elnovio.util.ExceptionUtil;
import com.elnovio.util.Throw;

import gw.api.profiler.Profiler;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.api.system.PLConfigParameters;
import gw.api.system.server.Runlevel;
import gw.api.webservice.WSRunlevel;
import gw.api.webservice.WebServiceAnnotation;
import gw.api.webservice.WebServiceClassAnnotation;
import gw.api.webservice.exception.BadIdentifierException;
import gw.api.webservice.exception.PermissionException;
import gw.api.webservice.exception.SOAPException;
import gw.api.webservice.exception.ServerStateException;
import gw.lang.GosuShop;
import gw.lang.debugger.StandardDebugManager;
import gw.lang.javadoc.IDocRef;
import gw.lang.javadoc.IExceptionNode;
import gw.lang.parser.IGosuParser;
import gw.lang.parser.exceptions.IEvaluationException;
import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IExceptionInfo;
import gw.lang.reflect.IMethodCallHandler;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IParameterInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuClass;
import gw.lang.reflect.java.JavaExceptionInfo;
import gw.util.concurrent.LazyVar;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.axis.MessageContext;
import org.apache.axis.description.FaultDesc;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.description.ParameterDesc;

public class GWOperationDesc extends OperationDesc
{
  /**
   * Resolved from the type system on first use by `setupCommitOptions`. Being static, the one
   * lookup is shared by every operation.
   */
  private static LazyVar<IType> _WebServiceIgnoreBeanVersionConflictsType = new LazyVar<IType>() {
    @Override
    protected IType init() {
      return TypeSystem.getByFullName("gw.lang.WebServiceIgnoreBeanVersionConflicts");
    }
  };
  /**
   * Null until `setMethodInfo` or `fillInMethodInfo` runs. `invokeMethod`, `getMethodSignature`,
   * `hasReturn`, `authenticateWebService` and `fillInFaultMetadata` dereference it.
   */
  private IMethodInfo _methodInfo;

  public IMethodInfo getMethodInfo()
  {
    return _methodInfo;
  }

  public void setMethodInfo(IMethodInfo methodInfo)
  {
    _methodInfo = methodInfo;
  }

  /**
   * These factory overrides make Axis build Gosu-aware descriptors bound to this operation. That
   * is why later casts to `GWReturnDesc`, `GWParameterDesc` and `GWFaultDesc` hold.
   */
  public ParameterDesc createReturnDesc() {
    return new GWReturnDesc( this );  // return regular return desc
  }

  public ParameterDesc createParameterDesc() {
    return new GWParameterDesc( this );
  }

  public FaultDesc createFaultDesc() {
    return new GWFaultDesc(this);
  }

  /**
   * Matches when the operation name equals the method's display name, the counts agree, and each
   * position has the same parameter name. The type's relative name must also equal the local part
   * of the descriptor's original type QName. For example, `foo(String a)` matches operation "foo"
   * with one parameter "a" typed with local part "String".
   */
  public boolean matches( IMethodInfo method )
  {
    if( method.getDisplayName().equals( getName() ) )
    {
      IParameterInfo [] iParameterInfos = method.getParameters();
      // The raw Axis list is used as `GWParameterDesc` because `createParameterDesc` creates every
      // parameter.
      ArrayList<GWParameterDesc> opParamas = getParameters();
      if( iParameterInfos.length == opParamas.size() )
      {
        boolean matches = true;
        for( int i = 0; i < iParameterInfos.length; i++ )
        {
          IParameterInfo iParameterInfo = iParameterInfos[i];
          GWParameterDesc parameterDesc = opParamas.get(i);
          // `getOriginalTypeQName` is used here, not `getTypeQName`, because
          // `GWParameterDesc.getTypeQName` always returns null.
          if( !parameterDesc.getName().equals(iParameterInfo.getName()) ||
              !iParameterInfo.getFeatureType().getRelativeName().equals(parameterDesc.getOriginalTypeQName().getLocalPart()) )
          {
            matches = false;
            break;
          }
        }
        if( matches )
        {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Expects the parameter and fault descriptors to exist already. Parameter infos are bound by
   * position, so the method's parameter order must match the descriptor order.
   */
  public void fillInMethodInfo( IMethodInfo method )
  {
    _methodInfo = method;

    // Fill in metadata for return
    QName typeQName = GWTypes.getQNameForType( method.getReturnType(), getParent().getTypeMapping() );
    getReturnParamDesc().setTypeQName( typeQName );
    getReturnParamDesc().setType( method.getReturnType() );
    getReturnParamDesc().setDocumentation( method.getReturnDescription() );

    // Fill in fault for exceptions
    fillInFaultMetadata();

    IParameterInfo[] parameterInfos = method.getParameters();
    ArrayList<GWParameterDesc> parameters = getParameters();

    // Checked only when assertions are enabled.
    assert parameterInfos.length == parameters.size();

    for( int i = 0; i < parameterInfos.length; i++ )
    {
      IParameterInfo parameterInfo = parameterInfos[i];
      parameters.get(i).setParamInfo( parameterInfo );
    }
  }

  @Override
  public GWReturnDesc getReturnParamDesc()
  {
    return (GWReturnDesc) super.getReturnParamDesc();
  }

  /**
   * Looks for the fault's exact type name first and only then for the first declared fault type
   * assignable from it. A thrown subclass therefore prefers its own declaration over a supertype
   * listed earlier. Returns null for a null fault, a null fault list or no match.
   */
  @SuppressWarnings( { "unchecked" } )
  public FaultDesc getFaultByInstance(Throwable fault) {
    //## todo: use caching to determine which desc to use for the fault
    if (fault == null) {
      return null;
    }
    List<GWFaultDesc> faults = getFaults();
    if (faults != null) {
      for (GWFaultDesc faultDesc : faults) {
        if (faultDesc.getClassName().equals(TypeSystem.getFromObject(fault).getName())) {
          return faultDesc;
        }
      }
      for (GWFaultDesc faultDesc : faults) {
        if (faultDesc.getExceptionInfo().getExceptionType().isAssignableFrom(TypeSystem.getFromObject(fault))) {
          return faultDesc;
        }
      }
    }
    return null;
  }

  public Object invokeMethod( MessageContext msgContext, Object obj, Object[] argValues ) throws InvocationTargetException, IllegalAccessException
  {
    // The bundle prepared during deserialization of this request becomes the thread's bundle for
    // the whole call.
    final EntityBundleImpl invocationBundle = EntitySOAPDeserializer.getInvocationBundle();
    ThreadLocalBundleProvider.set( invocationBundle.getSafeBundle() );
    PermCheck.reset();

    // Rethrow any exception recorded in the call context by the SOAP auth/context handling
    Throwable toThrow = SOAPAuthAndContextHandler.getExceptionFromCallContext();
    // This check comes before the `try`, so the exception is thrown without running authentication
    // or the method. A `ConvertToSOAPException` is first converted, then wrapped so Axis reports
    // it as thrown by the target.
    if ( toThrow != null)
    {
      LoggerCategory.API.error("Exception occurred from call context: " + toThrow.getMessage());
      if ( toThrow instanceof ConvertToSOAPException )
        toThrow = ((ConvertToSOAPException) toThrow).convertToSOAPException();
      throw new InvocationTargetException( toThrow );
    }

    try
    {
      authenticateWebService( obj );
      setupCommitOptions();

      // Pushed only after authentication and commit setup succeed. The inner `finally` pops it
      // together with the profiler frame, so both stay balanced even when the handler throws.
      TypeSystem.pushOuterDebugManager( StandardDebugManager.instance() );

      IMethodCallHandler callHandler = _methodInfo.getCallHandler();

      // Holds the handler's result so it can be returned after the inner `finally` has unwound the
      // profiler and debug manager.
      MutableReference<Object> result = new MutableReference<Object>();

      ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.SOAP_BODY_TAG);
      try {
        result.set(callHandler.handleCall(obj, argValues));
      } finally {
        Profiler.pop(profilerFrame);
        TypeSystem.popOuterDebugManager();
      }

      return result.get();
    }
    catch(ServerStateException sse)
    {
      // A `ServerStateException` thrown by `checkRunLevel` has no cause, so the exception itself
      // is wrapped. One with a cause reports the cause instead, converted if it is a
      // `ConvertToSOAPException`.
      LoggerCategory.API.error("Exception thrown in SOAP execution", sse);
      Throwable throwable = sse.getCause();
      if ( throwable instanceof ConvertToSOAPException )
        throwable = ((ConvertToSOAPException) throwable).convertToSOAPException();
      throw new InvocationTargetException( throwable != null ? throwable : sse);
    }
    catch(IEvaluationException ex)
    {
      // Gosu evaluation errors wrap the real failure. The cause found by `ExceptionUtil` is
      // reported, and its message becomes the wrapper's message.
      Throwable cause = ExceptionUtil.findExceptionCause( ex );
      if ( cause instanceof ConvertToSOAPException )
        cause = ((ConvertToSOAPException) cause).convertToSOAPException();
      throw new InvocationTargetException( cause, cause.getMessage() );
    }
    catch(PermissionException pe)
    {
      LoggerCategory.API.error("Permission Exception thrown in SOAP execution", pe);
      throw new InvocationTargetException( pe, pe.getMessage() );
    }
    catch(SOAPException se)
    {
      LoggerCategory.API.error("SOAP Exception thrown in SOAP execution", se);
      throw new InvocationTargetException( se, se.getMessage() );
    }
    catch(RuntimeException re)
    {
      // Only `ConvertToSOAPException` runtime errors are converted and wrapped. Any other runtime
      // exception propagates unchanged to Axis.
      if(re instanceof ConvertToSOAPException)
      {
        LoggerCategory.API.error("Runtime Exception thrown in SOAP execution", re);
        SOAPException convertedException = ((ConvertToSOAPException)re).convertToSOAPException();
        throw new InvocationTargetException(convertedException, re.getMessage());
      }
      throw re;
    }
    finally
    {
      // Runs on every exit from the `try`, normal or not. It leaves no bundle or commit options on
      // the thread for whatever request runs on it next.
      ThreadLocalBundleProvider.clear();
      CommitOptions.clearThreadCommitOptions();
    }
  }

  public String getMethodSignature() {
    return _methodInfo.getDisplayName();
  }

  public boolean hasReturn()
  {
    //## todo:.... this isn't good...
    return _methodInfo.getReturnType() != IGosuParser.NULL_TYPE;
  }

  /**
   * For a Gosu service class, the method's single `WebServiceMethod` annotation supplies runlevel
   * and permissions. Any value it leaves null comes from the class's `WebService` annotation, and
   * both must end up non-null. Any other service object, outside dev or test server mode, needs
   * the `TC_RULEADMIN` permission and no runlevel check.
   */
  private void authenticateWebService( Object obj ) throws ServerStateException, PermissionException {
    IType type = TypeSystem.getFromObject(obj);
    if (type instanceof IGosuClass) {
      WSRunlevel serviceRunlevel = null;
      SystemPermissionType[] requiredPermissions = null;

      List<? extends IAnnotationInfo> classAnnotations = (type.getTypeInfo()).getAnnotation((IType) TypeSystem.getByFullName("gw.lang.WebService"));
      // A null argument means the check passed. Any annotation count other than exactly one
      // supplies the message, which happens before `get(0)` is reached.
      Throw.illegalStateUnless(classAnnotations.size() == 1 ? null
        : "Too many 'WebService' annotations on soap web service.");

      IAnnotationInfo classAnnotationInfo = classAnnotations.get(0);
      WebServiceClassAnnotation wsClassAnnotation = (WebServiceClassAnnotation) classAnnotationInfo.getValue();

      // Inspect the method for annotations
      List<IAnnotationInfo> methodAnnotations =
              _methodInfo.getAnnotation((IType) TypeSystem.getByFullName("gw.lang.WebServiceMethod"));
      // The method-level annotation is used only when exactly one is present. Otherwise both
      // values fall back to the class annotation.
      if(methodAnnotations != null && methodAnnotations.size() == 1)
      {
        WebServiceAnnotation wsMethodAnnotation = (WebServiceAnnotation) methodAnnotations.get(0).getValue();
        serviceRunlevel = wsMethodAnnotation.getRunLevel();
        requiredPermissions = wsMethodAnnotation.getRequiredPermissions();
      }

      if(serviceRunlevel == null)
        serviceRunlevel = wsClassAnnotation.getRunLevel();
      if(requiredPermissions == null)
        requiredPermissions = wsClassAnnotation.getRequiredPermissions();

      Throw.illegalStateUnless(serviceRunlevel != null ? null : "The run level for this web service has not been set.");
      Throw.illegalStateUnless(requiredPermissions != null ? null : "The required permissions for this web service have not been specified.");

      // The runlevel is checked before permissions, so a server at too low a runlevel reports that
      // even to an unauthenticated caller.
      checkRunLevel( serviceRunlevel );
      checkPermissions( requiredPermissions );
    }
    else if( !(PLDependencies.getServerMode().isDev() || PLDependencies.getServerMode().isTest() ) )
    {
      SystemPermissionType[] requiredPermissions = new SystemPermissionType[]{ SystemPermissionType.TC_RULEADMIN.get() };
      checkPermissions( requiredPermissions );
    }
  }

  private void checkPermissions( SystemPermissionType[] requiredPermissions ) throws PermissionException
  {
    // A null or empty array means no authentication is required at all.
    boolean requriesPermissions = requiredPermissions != null && requiredPermissions.length > 0;
    if( requriesPermissions )
    {
      ServiceToken token = PLDependencies.getCommonDependencies().getServiceToken();
      if( token == null || token.getUserID() == null )
      {
        throw new PermissionException( "This SOAP call cannot be made without being authenticated" );
      }

      // The user is loaded from the token's user ID and tested against each required permission in
      // array order. The first one missing is named in the exception.
      UserBase user = (UserBase)PLDependencies.getCommonDependencies().getEntitySource().loadBean( token.getUserID() );

      for( SystemPermissionType systemPermission : requiredPermissions )
      {
        if( !user.hasCustomPermission( null, systemPermission ) )
        {
          throw new PermissionException( "This SOAP call cannot be made by a user that doesn't have " + systemPermission.getUnlocalizedName() + " privileges" );
        }
      }
    }
  }

  private void checkRunLevel(WSRunlevel serviceRunlevel) throws ServerStateException {
    Runlevel serverRunLevel = InitTab.getInstance().getRunLevel();
    Runlevel serviceRunLevel = serviceRunlevel.getRunlevel();
    // Fails only when the required runlevel is later than the server's current one. A service
    // requiring the current or an earlier runlevel is allowed.
    if (serviceRunLevel.isLater(serverRunLevel))
    {
      throw new ServerStateException("Server is not at adequate runlevel to support this operation.  Require " + serviceRunLevel + " but the server is running at " + serverRunLevel);
    }
  }

  private void setupCommitOptions() {
    CommitOptions commitOptions = new CommitOptions();
    // With the safe-bundle setting on, version conflicts are ignored only for methods carrying
    // exactly one `WebServiceIgnoreBeanVersionConflicts` annotation. With it off, every operation
    // ignores them.
    if( PLConfigParameters.UseSafeBundleForWebServiceOperations.getValue() )
    {
      List<IAnnotationInfo> annonations = getMethodInfo().getAnnotation(_WebServiceIgnoreBeanVersionConflictsType.get());
      if (annonations != null && annonations.size() == 1) {
        commitOptions.setIgnoreVersionConflicts(true);
      }
    }
    else
    {
      // default to ignoring version conflicts
      commitOptions.setIgnoreVersionConflicts(true);
    }
    // The transaction ID comes from the SOAP call context, so commits made during this call are
    // tied to it.
    commitOptions.setTransactionId( SOAPAuthAndContextHandler.getCurrentTransactionId() );
    CommitOptions.setThreadCommitOptions(commitOptions);

    final EntityBundleImpl bundle = EntitySOAPDeserializer.getInvocationBundle();
    // The same options object goes to the thread and to the invocation bundle, when one exists, so
    // either commit path sees identical settings.
    if( bundle != null )
    {
      bundle.setCommitOptions( commitOptions );
    }
  }

  /**
   * Binds every declared exception, other than `java.`/`javax.` ones and `AxisFault`, to its fault
   * descriptor. It then adds `PermissionException`, `ServerStateException` and
   * `BadIdentifierException` when the method does not declare them. The operation therefore always
   * advertises the three faults `invokeMethod` can raise during authentication and lookup.
   */
  private void fillInFaultMetadata()
  {
    //## todo: support for registry, etc.
    //## todo: test runtime exceptions and make sure they're still fine -- e.g., NPE and class cast exception
    List<IExceptionInfo> exceptions = _methodInfo.getExceptions();

    boolean hasPermissionException = false;
    boolean hasServerStateException = false;
    boolean hasBadIdentiferException = false;
    boolean hasCDCException = false;

    for (IExceptionInfo exception : exceptions) {
      String exceptionClassName = exception.getName();
      // Skip Java- and AxisFault-based exceptions
      if (exceptionClassName.startsWith("java.") || exceptionClassName.startsWith("javax.")
          || exceptionClassName.equals("org.apache.axis.AxisFault")) {
        continue;
      }
      if( exceptionClassName.equals( PermissionException.class.getName() ) )
      {
        hasPermissionException = true;
      }
      else if( exceptionClassName.equals( ServerStateException.class.getName() ) )
      {
        hasServerStateException = true;
      }
      else if( exceptionClassName.equals( BadIdentifierException.class.getName() ) )
      {
        hasBadIdentiferException = true;
      }
      else if( PLConfigParameters.UseSafeBundleForWebServiceOperations.getValue() && exceptionClassName.equals( ConcurrentDataChangeException.class.getName() ) )
      {
        hasCDCException = true;
      }
      fillInFaultData(exception);
    }

    // A synthetic exception info carries a fixed description into the fault's documentation, as
    // the method itself has none for it.
    if( !hasPermissionException )
    {
      IExceptionInfo exceptionInfo =
              new JavaExceptionInfo( _methodInfo, PermissionException.class,  new IDocRef<IExceptionNode>() {
                public IExceptionNode get() {
                  IExceptionNode data = GosuShop.getJavaDocFactory().createException();
                  data.setDescription("Thrown when the authenticated SOAP user does not have permission to perform the requested operation");
                  return data;
                }
              } );

      fillInFaultData(exceptionInfo);
    }

    if( !hasServerStateException )
    {
      IExceptionInfo exceptionInfo = new JavaExceptionInfo( _methodInfo, ServerStateException.class, new IDocRef<IExceptionNode>() {
        public IExceptionNode get() {
          IExceptionNode data = GosuShop.getJavaDocFactory().createException();
          data.setDescription("Thrown when a request is made at a time the server is in a state that disallows the request.");
          return data;
        }
      } );

      fillInFaultData(exceptionInfo);
    }

    if( !hasBadIdentiferException )
    {
      IExceptionInfo exceptionInfo = new JavaExceptionInfo( _methodInfo, BadIdentifierException.class, new IDocRef<IExceptionNode>() {
        public IExceptionNode get() {
          IExceptionNode data = GosuShop.getJavaDocFactory().createException();
          data.setDescription("Thrown when an internal public ID doesn't map to a real bean (problem could be that type was incorrect)");
          return data;
        }
      } );

      fillInFaultData( exceptionInfo );
    }
  }

  /**
   * Requires a fault descriptor whose class name equals the exception's name, otherwise it throws
   * `IllegalArgumentException`. Each bound exception, including the three standard ones, must
   * therefore be declared as a fault for the operation. When the descriptor has no parameters, a
   * single IN part is created for it.
   */
  private void fillInFaultData(IExceptionInfo exception) {
    String className = exception.getName(); // ## todo: how would one fail?
    GWFaultDesc gwFaultDesc = getFaultByClassName(className);
    if (gwFaultDesc != null) {
      gwFaultDesc.setExceptionInfo(exception);

      // Fill in parameter metadata if the WSDD fault declares none
      if (gwFaultDesc.getParameters() == null) {
        QName xmlType = gwFaultDesc.getXmlType();
        QName qname = gwFaultDesc.getQName();
        // Without a fault QName, the part is named "fault" in the empty namespace.
        if (qname == null) {
          qname = new QName("", "fault");
        }
        // A `GWReturnDesc` is used as the fault's only parameter, typed with the exception type
        // and documented with the exception's description.
        GWReturnDesc param = new GWReturnDesc(this, qname, (byte) ParameterDesc.IN, xmlType);
        param.setType(exception.getExceptionType());
        ArrayList<GWParameterDesc> exceptionParams = new ArrayList<GWParameterDesc>();
        exceptionParams.add(param);
        gwFaultDesc.setParameters(exceptionParams);
        param.setDocumentation(exception.getDescription());
      }
    }
    else {
      throw new IllegalArgumentException("Could not find exception " + className + " from WSDD description");
    }
  }

  /**
   * Returns the first fault descriptor with that class name, or null when there is none or the
   * fault list is null.
   */
  private GWFaultDesc getFaultByClassName(String className) {
    List<GWFaultDesc> exceptions = getFaults();
    if (exceptions != null) {
      for (GWFaultDesc exception : exceptions) {
        if (exception.getClassName().equals(className)) {
          return exception;
        }
      }
    }
    return null;
  }
}
