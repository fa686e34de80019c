package com.elnovio.pl.system.integration.plugins;

import com.elnovio.pl.system.entity.external.ExternalClassConverter;
import com.elnovio.util.ExceptionUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Invocation handler that forwards each call to _plugin, translating the method, the arguments and
 * the result between the internal and external plugin interfaces in the direction fixed at
 * construction.
 */
class PluginCallConverter implements GenericPluginInvocationHandler
{
    /**
     * The target object that the calls on the source object will be forwarded to.
     * Only this delegater knows who this destination object is and
     * must keep it as private member.
     */
    private Object _plugin;

    /**
     * Boolean storing a built-time information telling how to interpret the arguments
     * received through the invoke method and how to restore the results. If true the
     * internal to external converter is used for the call, otherwise the external to internal one.
     */
    private boolean _wrapExternalAsInternal;

    private CallConverter _internalToExternal;
    private CallConverter _externalToInternal;

    PluginCallConverter(Object plugin, boolean wrapExternalAsInternal, final CallBoundary callBoundary, final ExternalClassConverter beanConverter, final PluginInterfaceConverter pluginConverter)
    {
        _plugin = plugin;
        _wrapExternalAsInternal = wrapExternalAsInternal;

        // Only this direction enters and exits the call boundary; a null boundary skips both
        // steps.
        _internalToExternal = new CallConverter(){
            @Override

            public Method convertMethod(Method m)
            {
                return pluginConverter.getExternalMethod(m);
            }

            @Override

            public Object[] convertArgs(Object[] args, Class[] types) {
                return beanConverter.convertToExternal(args, types);
            }

            @Override

            public CallConverter getResultConverter()
            {
                // Reads the field when called, not when built, so it sees _externalToInternal even
                // though that field is assigned after this object is created.
                return _externalToInternal;
            }

            @Override
	    public void beforeCall() {
                if(callBoundary != null) {
                    callBoundary.enter();
                }
	    }

            @Override
	    public void afterCall() {
                if(callBoundary != null) {
                    callBoundary.exit();
                }
	    }
        };

        _externalToInternal = new CallConverter(){
            @Override

            public Method convertMethod(Method m)
            {
                return pluginConverter.getInternalMethod(m);
            }

            @Override

            public Object[] convertArgs(Object[] args, Class[] types) {
                // The parameter types are ignored in this direction; only the values are
                // converted.
                return beanConverter.convertToInternal(args);
            }

            @Override

            public CallConverter getResultConverter()
            {
                return _internalToExternal;
            }

            @Override
	    public void beforeCall() {
	    }

            @Override
	    public void afterCall() {
	    }
        };
    }

    /**
     * Dispatch the method called on the delegate to the corresponding delegate (target) method.
     *
     * @param plugin The object through which the method is called.
     * @param method The method called on the proxy.
     * @param args   The arguments used to call the method.
     * @return The result of the corresponding method called on the delegate (target).
     * @throws Throwable exception that may be thrown while this method is executed
     */

    @Override
    public Object invoke(Object plugin, Method method, Object[] args) throws Throwable
    {
        // True selects internal-to-external for the arguments; the result always comes back
        // through the opposite converter via getResultConverter.
        final CallConverter converter = _wrapExternalAsInternal ? _internalToExternal : _externalToInternal;

        return invoke(converter, method, args, _plugin);
    }

    @Override
    public Object getUnderlyingInstance() {
        return _plugin;
    }

    private Object invoke(CallConverter converter, Method srcMethod, Object[] srcArgs, final Object dest) throws Throwable
    {
        final boolean isObjectMethod = srcMethod.getDeclaringClass() == Object.class;

        // convert arguments
        Method destMethod;

        // Methods declared on Object exist on every destination, so they skip method conversion.
        if(isObjectMethod) {
            // equals(Object) compares the underlying plugin instances.
            if(srcMethod.getName().equals("equals")) {
                // Unwraps the argument so two handlers around the same plugin instance compare
                // equal; the comparison is by identity.
                final Object otherPlugin = GenericPluginInvocationHandler.UTIL.getUnderlyingInstance(srcArgs[0]);

                return (_plugin == otherPlugin);
            }

            // Object methods are invoked unconverted on the destination.
            destMethod = srcMethod;
        } else {
            destMethod = converter.convertMethod(srcMethod);
        }

        // XXX: this method doesn't handle the case where src and dest have different number of arguments.
        final Object[] destArgs = converter.convertArgs(srcArgs, destMethod.getParameterTypes());

        // run the delegate's method and wrap the result.
        Object destResult = null;
        ClassLoader loader = null;
        try {

            loader = Thread.currentThread().getContextClassLoader();
            // The plugin runs with its own class loader as the context loader, so its
            // context-loader lookups resolve against its own classes.
            Thread.currentThread().setContextClassLoader(dest.getClass().getClassLoader());

            // before calling the delegate, run the preprocess
            converter.beforeCall();

            // run the method
            destResult = destMethod.invoke(dest, destArgs);
        }
        catch(InvocationTargetException e){
           // Removes the reflection wrapper so the caller sees a cause that fits the destination
           // method's declared exceptions.
           throw ExceptionUtil.findExceptionCause(e, destMethod.getExceptionTypes());
        } finally {
            // Runs on success and on failure alike, so a boundary exit follows every entered call.
            converter.afterCall();

            if(loader!=null) Thread.currentThread().setContextClassLoader(loader);
        }


        // The single result is wrapped in a one-element array so convertArgs can be reused, typed
        // by the source method's return type; void calls convert null.
        final Object srcResult = converter.getResultConverter().convertArgs(new Object[]{destResult}, new Class[]{srcMethod.getReturnType()})[0];

        return srcResult;
    }

   /**
    * Converts plugin parameters before and after invoking a call.
    */
    private static interface CallConverter
    {
        /**
         * Convert, for example, the method from an internal plugin interface into the external plugin interface.
         */
        Method convertMethod(Method m);

        /**
         * Convert, for example, the array from internal entities to the external ones
         * suitable to be called in the method.
         * @param args the arguments intended to the external method call.
         * @param parameterTypes to convert the arguments into.
         */
        Object[] convertArgs(Object[] args, Class[] parameterTypes);

        /**
         * @return The converter to be used when returning this converter's result.
         */
        CallConverter getResultConverter();

        /**
         * Called just before the reflective call.
         */
        void beforeCall();

        /**
         * Called from finally, after the reflective call returns or throws.
         */
        void afterCall();
    }
}
