/*
 * Builds and sends one Apache Axis SOAP call for each makeCall, using the service, endpoint and
 * authentication that the SOAPLoader supplies to the constructor. Each call takes its target
 * address from getURL, where a non-null local URL beats the endpoint's override for this service.
 * It also takes its style, use, authentication and logging from fields that the setters change, so
 * those setters must run before a call for it to see them. Elapsed time and failures go to a
 * performance-timing type through reflection, but only when the type system can resolve that type.
 * RemoteException failures are unwrapped to their detail exception before they are rethrown.
 */
package gw.api.soap;

import com.elnovio.pl.system.webservices.typeloader.EndPointAuthentication;
import com.elnovio.pl.system.webservices.typeloader.HttpEndPointAuthentication;
import com.elnovio.pl.system.webservices.typeloader.SOAPLoader;
import com.elnovio.pl.system.webservices.typeloader.WSDLEndPoint;
import com.elnovio.util.ExceptionUtil;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;
import gw.lang.reflect.ReflectUtil;
import gw.lang.reflect.TypeSystem;

import java.io.PrintStream;
import java.net.MalformedURLException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.constants.Style;
import org.apache.axis.constants.Use;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.management.ServiceAdmin;
import org.apache.axis.transport.local.LocalTransport;
import org.apache.commons.httpclient.URI;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

/**
 * Base class for SOAP web service clients created from a SOAPLoader.
 */
@PublishInGosu
public class SOAPServiceBase {

    /**
     * Created by the loader with this instance passed in; every call is created from it, and its
     * local name is the service name used for URL lookup, errors and timing.
     */
    private Service _service;
    /**
     * getHandlers returns this live list, so callers see and can change the same list that
     * addHandler fills.
     */
    private List<CallHandler> _handlers = new ArrayList<CallHandler>();
    private EndPointAuthentication _authentication;
    private WSDLEndPoint _endPoint;
    private Logger _logger;
    /**
     * Starts at OFF and is applied to a call only when a logger has been set.
     */
    private Priority _logLevel = Level.OFF;
    private PrintStream _outputStream;
    /**
     * When non-null, getURL returns it instead of asking the endpoint for an override.
     */
    private String _localUrl = null;

    public SOAPServiceBase( SOAPLoader loader, String localUrl, QName serviceQName ) {
        _service = loader.createService( serviceQName, this );
        _endPoint = loader.getEndPoint();
        _authentication = loader.getEndPointAuthentication();
        _localUrl = localUrl;
    }

    public Object makeCall( final QName portName,
                          OperationDesc operation,
                          String soapAction,
                          int opStyle,
                          int useValue,
                          boolean hasMime,
                          final Object[] params ) throws Exception {
        final Service s = _service;
        final String opName = operation.getName();

        try {
            final long timeBefore = System.currentTimeMillis();
            // The port name decides which port, and so which default address and transport, Axis
            // uses for the call.
            final Call call = (Call) s.createCall( portName );
            call.setOperation( operation );
            // The operation's element QName is preferred; otherwise the operation name is
            // qualified with the port's namespace, e.g. port namespace "urn:x" and operation
            // "getFoo" give {urn:x}getFoo.
            if ( operation.getElementQName() != null ) {
                call.setOperationName( operation.getElementQName() );
            }
            else {
                call.setOperationName( new javax.xml.namespace.QName( portName.getNamespaceURI(), opName ));
            }

            final String serviceName = _service.getServiceName().getLocalPart();

            // A SOAPAction header is sent only when one was given; a null action also turns the
            // header off.
            call.setUseSOAPAction( soapAction != null );
            call.setSOAPActionURI( soapAction );

            String url = getURL();
            if( url != null) {
                // A local transport is cleared so that setting the address can choose a transport
                // for the URL's protocol; the address is then read back, and a mismatch fails with
                // the URL and service name.
                if (call.getTransport() instanceof LocalTransport) {
                        call.setTransport(null);
                }
                call.setTargetEndpointAddress( url );
                if (!call.getTargetEndpointAddress().equals(url)) {
                    throw new RuntimeException("Could not set override URL '"+url+
                                               "' for webservice '"+serviceName+"'");
                }
            }

            // Non-local calls parse the address as an already escaped URI and require a server
            // (host) part; without one, the call fails before anything is sent.
            if ( !( call.getTransport() instanceof LocalTransport )) {
                URI uri = new URI( call.getTargetEndpointAddress(), true);
                if ( ! uri.isServer() ) {
                    throw new MalformedURLException("Invalid hostname in URL: '"+url+"'");
                }
            }

            // Axis maps the integer codes for style and use to its constants.
            Style style = Style.getStyle(opStyle);
            call.setOperationStyle(style);

            Use use = Use.getUse(useValue);
            call.setOperationUse( use );
            // Literal use sends no encoding style and no xsi:type attributes.
            if ( use == Use.LITERAL ) {
                call.setEncodingStyle( null );
                call.setProperty( "sendXsiTypes", Boolean.FALSE );
            }

            if ( hasMime || use == Use.LITERAL ) {
                // No multi-refs for MIME content or literal use
                call.setProperty( "sendMultiRefs", Boolean.FALSE );
            }


            // A call that is still local at this point is pointed at the in-process engine from
            // ServiceAdmin rather than at a network server.
            final boolean local = call.getTransport() instanceof LocalTransport;
            if( local ) {
                LocalTransport transportForProtocol = (LocalTransport)call.getTransport();
                transportForProtocol.setServer( ServiceAdmin.getEngine() );
            }

            // Authentication runs after the address and transport are final, so it acts on the
            // call as it will be sent.
            if( _authentication != null ) {
                _authentication.authenticateCall( s, call );
            }

            // The logger and its level are applied together; the level alone has no effect without
            // a logger.
            if( _logger != null ) {
                call.setLocalLogger( _logger );
                call.setLocalLogLevel( _logLevel );
            }

            if( _outputStream != null ) {
                call.setLoggerOutputStream(_outputStream);
            }

            try {
                // Local calls are invoked on a separate thread
                if ( local ) {
                    // One-element arrays carry the result and any exception out of the anonymous
                    // thread; join makes the call synchronous, and the worker's exception is
                    // rethrown on the caller's thread.
                    final Object[] ret = new Object[] {null};
                    final Exception[] exception = new Exception[] {null};
                    Thread t = new Thread() {
                        public void run() {
                            try {
                                ret[0] = call.invoke( params );
                            } catch (Exception ex) {
                                exception[0] = ex;
                            }
                        }
                    };
                    t.start();
                    t.join();
                    if ( exception[0] != null ) {
                        throw exception[0];
                    }
                    return ret[0];
                } else {
                    return call.invoke( params );
                }
            } finally {
                // Runs on success and on failure. The elapsed milliseconds are cast to int, e.g.
                // 1000 before and 1250 after report 250, together with the service name, operation
                // name and an empty list.
                if (perfTimingExists()) {
                    long timeAfter = System.currentTimeMillis();
                    Object[] args = new Object[] {-1, (int)(timeAfter - timeBefore), -1,  serviceName, opName, Collections.emptyList()};
                    ReflectUtil.invokeStaticMethod("com.elnovio.commons.performance.gmeter.PerfTiming", "roundTrip", args);
                }
            }
        } catch( ServiceException e ) {
            // A ServiceException is reported and rethrown unchanged. Exceptions other than this
            // and RemoteException propagate without a failure report.
            logPerfTimingMessage(e, opName);
            throw e;
        } catch (java.rmi.RemoteException e) {
            logPerfTimingMessage(e, opName);
            // When the remote exception's detail is an Exception, that detail is thrown so the
            // caller sees the underlying fault; a null or non-Exception detail rethrows the
            // RemoteException itself.
            Throwable reason = e.detail;
            if( reason != null && reason instanceof Exception ) {
                throw (Exception)reason;
            } else {
                throw e;
            }
        }
    }

    @Scriptable(ScriptabilityModifier.ALL)
    public String getURL() {
        // Returns null when there is no local URL and the endpoint has no override; makeCall then
        // keeps the address that the Service assigned.
        String url;
        if( _localUrl != null ) {
            url = _localUrl;
        } else {
            url =_endPoint.getOverrideURLForService( _service.getServiceName().getLocalPart() );
        }
        return url;
    }


    @Scriptable(ScriptabilityModifier.ALL)
    public void addHandler( CallHandler handler ) {
        _handlers.add( handler );
    }

    @Scriptable(ScriptabilityModifier.ALL)
    public void setLogging( Logger logger, Priority level ) {
        _logger = logger;
        _logLevel = level;
    }

    @Scriptable(ScriptabilityModifier.ALL)
    public void setLoggingOutputStream( PrintStream outputStream ) {
        _outputStream = outputStream;
    }

    @Scriptable(ScriptabilityModifier.ALL)
    public List<CallHandler> getHandlers() {
      return _handlers;
    }

    private void logPerfTimingMessage(Throwable t, String opName) {
        // The message joins the class name and message of the cause that ExceptionUtil finds, e.g.
        // "java.net.ConnectException:Connection refused".
        Throwable cause = com.elnovio.util.ExceptionUtil.findExceptionCause(t);
        String message = cause.getClass().getName() + ":" + cause.getMessage();

        // The reported exception is the cause if it is an Exception, else the original throwable
        // if it is one, else a new Exception wrapping the cause.
        Exception ex = cause instanceof Exception
                ? (Exception) cause
                : t instanceof Exception
                    ? (Exception) t
                    : new Exception(cause);

        // For an endpoint named "billing" this gives "soap.billing.api"; it is built even when no
        // timing type exists.
        String serviceNamespace = "soap." + _endPoint.getName() + ".api";
        if (perfTimingExists()) {
            Object[] args = new Object[] {_service.getServiceName().getLocalPart(), opName, serviceNamespace, message, ex};
            ReflectUtil.invokeStaticMethod("com.elnovio.commons.performance.gmeter.PerfTiming", "fail", args);
        }
    }

    private static final String PERF_TIMING_REF = "com.elnovio.commons.performance.gmeter.PerfTiming";
    private static boolean perfTimingExists() {
        // The type is looked up by name on every check, so timing runs only where the type system
        // can resolve that type.
        return TypeSystem.getByFullNameIfValid(PERF_TIMING_REF) != null;
    }


    @Scriptable
    public void addGWAuthentication() {
        // Only HTTP endpoint authentication produces a handler, using its user name and password;
        // any other kind adds nothing. Each call adds another handler.
        EndPointAuthentication pointAuthentication = _endPoint.getAuthentication();
        if ( pointAuthentication instanceof HttpEndPointAuthentication) {
            addHandler( new GWAuthenticationHandler( ((HttpEndPointAuthentication) pointAuthentication).getUserName(),
                                                     ((HttpEndPointAuthentication) pointAuthentication).getPassword() ));            
        }
    }
}
