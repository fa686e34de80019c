package com.elnovio.pl.system.service;

import java.util.Collection;

/**
 * Names the services a module requires; found through java.util.ServiceLoader by the
 * ServiceManager, which waits for each of them at start.
 */
public interface ServiceRegistrationProvider {

  Collection<Class<?>> getRequiredServiceInterfaces();

  Collection<ServiceDescriptor> getRequiredServiceDescriptors();
}
