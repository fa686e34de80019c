package com.elnovio.pl.plugin.document.internal;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.external.ExternalClassConverter;
import com.elnovio.pl.system.integration.plugins.PluginContainer;

import gw.document.DocumentContentsInfo;
import gw.lang.reflect.GosuReflectUtil;
import gw.lang.reflect.gs.IGosuClassInstance;
import gw.plugin.InitializablePlugin;
import gw.plugin.document.IDocumentProductionBase;
import gw.plugin.document.IDocumentTemplateDescriptor;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * A base implementation of the {@link gw.plugin.document.IDocumentProductionBase} plugin interface
 * that dispatches to one or more implementations of {@link gw.plugin.document.IDocumentProductionBase}
 * to perform its core methods.
 * <P>
 * The <CODE>documentProductionType</CODE> of the template picks the implementation to use; when it is
 * empty, the template's mime-type is used instead. If no implementation is configured for that key,
 * an exception is thrown when one of the dispatching methods is called.
 */
public abstract class BaseDocumentProductionDispatcher implements IDocumentProductionBase, InitializablePlugin {
  /**
   * Maps a production type or mime-type to an implementation class name. Values are read back as
   * String, so a non-String value fails with ClassCastException at lookup.
   */
  private Map _productionTypeToImplementationMap = new HashMap();
  protected final PluginContainer _pluginContainer = new PluginContainer("document");

  /**
   * {@inheritDoc}
   */
  public void setParameters(Map params) {
    // Clearing first makes each call replace the mapping completely. Without it, keys from an
    // earlier configuration would survive.
    _productionTypeToImplementationMap.clear();
    _productionTypeToImplementationMap.putAll(params);
  }

  /**
   * Returns the IDocumentProductionBase plugin implementation that will be used
   * to perform production for the given template descriptor.
   */
  protected IDocumentProductionBase getDispatchImplementation(IDocumentTemplateDescriptor templateDescriptor) {
    if (templateDescriptor == null) {
      throw new IllegalArgumentException("Cannot pass null templateDescriptor to getDispatchImplementation()");
    }

    // This throws IllegalArgumentException for an unmapped key before the try block, so that error
    // reaches the caller without being wrapped.
    String className = getDispatchClassName(templateDescriptor);

    Object productionPlugin;
    try {
      try {
        // A fresh instance is loaded and created on every dispatched call, and nothing is cached.
        // The plugin container is tried first; Gosu is used only when it reports
        // ClassNotFoundException.
        productionPlugin = _pluginContainer.loadClass(className).newInstance();
      } catch (ClassNotFoundException cnfe) {
      // we may have a Gosu plugin - try to instantiate it that way
        try {
          productionPlugin = GosuReflectUtil.newInstance(className);
        } catch (Exception e) {
          // The outer catch wraps this exception again under the configured-implementation
          // message. The cause from the Gosu attempt is not kept.
          throw new RuntimeException("Could not find either a Java or Gosu class for name: " + className);
        }
      }

      Class internalDocumentProductionInterface = getInternalDocumentProductionInterface();
      // Gosu instances skip the interface check and are cast directly. If such an instance does
      // not implement IDocumentProductionBase, the cast fails and is wrapped below.
      if (productionPlugin instanceof IGosuClassInstance) {
        return (IDocumentProductionBase) productionPlugin;
      } else if (internalDocumentProductionInterface.isAssignableFrom(productionPlugin.getClass())) {
        return (IDocumentProductionBase) productionPlugin;
      } else {
        // Objects that do not implement the subclass's internal interface are wrapped in a proxy
        // of that interface instead.
        ExternalClassConverter externalClassConverter = PLDependencies.getExternalClassConverter();
        // Use the dynamic proxy converter to wrap the external implementation in the internal interface
        return (IDocumentProductionBase) externalClassConverter.getPluginInterfaceConverter().getInternalProxy(
            internalDocumentProductionInterface,
            productionPlugin,
            externalClassConverter,
            null);
      }
    } catch (Exception e) {
      // Instantiation, access, cast and proxy failures all surface here as one RuntimeException
      // that names the class.
      throw new RuntimeException("Could not load the configured plugin. Configured implementation: " + className, e);
    }
  }

  /**
   * Gets the matching interface that sub-classes of this class will need to
   * internalize foreign implementations of.
   */
  protected abstract Class getInternalDocumentProductionInterface();

  /**
   * @return the class name of the implementation used for
   * {@link #getDispatchImplementation(IDocumentTemplateDescriptor)}
   */
  public String getDispatchClassName(IDocumentTemplateDescriptor templateDescriptor) {
    // A null descriptor yields null here, whereas getDispatchImplementation rejects null up front.
    if (templateDescriptor == null) {
      return null;
    }
    final String productionType = templateDescriptor.getDocumentProductionType();
    String key;
    // A null or empty production type falls back to the mime-type. For example, production type ""
    // with mime-type "application/pdf" looks up "application/pdf".
    if (StringUtils.isEmpty(productionType)) {
      key = templateDescriptor.getMimeType();
    } else {
      key = productionType;
    }
    String className = (String) _productionTypeToImplementationMap.get(key);

    if (className == null) {
      throw new IllegalArgumentException("No configured IDocumentProduction implementation found for production type: " + key + ". Please check the DocumentProductionDispatcher configuration.");
    }

    return className;
  }

  /**
   * {@inheritDoc}
   */
  public boolean asynchronousCreationSupported(IDocumentTemplateDescriptor templateDescriptor) {
    // Each dispatching method resolves and instantiates its implementation anew, so configuration
    // errors appear only when a method is called.
    return getDispatchImplementation(templateDescriptor).asynchronousCreationSupported(templateDescriptor);
  }

  /**
   * {@inheritDoc}
   */
  public boolean synchronousCreationSupported(IDocumentTemplateDescriptor templateDescriptor) {
    return getDispatchImplementation(templateDescriptor).synchronousCreationSupported(templateDescriptor);
  }

  /**
   * {@inheritDoc}
   */
  public String createDocumentAsynchronously(IDocumentTemplateDescriptor templateDescriptor, Map parameters) {
    return getDispatchImplementation(templateDescriptor).createDocumentAsynchronously(templateDescriptor, parameters);
  }

  /**
   * {@inheritDoc}
   */
  public DocumentContentsInfo createDocumentSynchronously(IDocumentTemplateDescriptor templateDescriptor, Map parameters) {
    return getDispatchImplementation(templateDescriptor).createDocumentSynchronously(templateDescriptor, parameters);
  }

  /**
   * {@inheritDoc}
   */
  public String createDocumentAsynchronously(IDocumentTemplateDescriptor templateDescriptor, Map parameters, Map fieldValues) {
    return getDispatchImplementation(templateDescriptor).createDocumentAsynchronously(templateDescriptor, parameters, fieldValues);
  }
}
