package com.elnovio.pl.system.integration.plugins;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Loads classes from a list of repositories, each the URL of a class directory or a jar. For each
 * class, delegateLoad decides whether the parent class loader is asked first; otherwise the
 * repositories are searched first and the parent only after them.
 */
public class StandardClassLoader extends URLClassLoader
{
  protected String[] repositories;

  public StandardClassLoader(String[] repositories, ClassLoader parent)
  {
    super(toURLs(repositories), parent);
    this.repositories = repositories;
  }

  /**
   * The repositories this loader searches, in search order.
   */
  public String[] findRepositories()
  {
    return repositories.clone();
  }

  /**
   * True when the class is looked up in the parent class loader before the repositories.
   */
  protected boolean delegateLoad(String className)
  {
    return true;
  }

  @Override
  protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException
  {
    synchronized (getClassLoadingLock(name)) {
      Class<?> clazz = findLoadedClass(name);
      if (clazz == null) {
        if (delegateLoad(name)) {
          clazz = loadFromParent(name);
          if (clazz == null) {
            clazz = findClass(name);
          }
        }
        else {
          try {
            clazz = findClass(name);
          }
          catch (ClassNotFoundException e) {
            clazz = loadFromParent(name);
            if (clazz == null) {
              throw e;
            }
          }
        }
      }
      if (resolve) {
        resolveClass(clazz);
      }
      return clazz;
    }
  }

  private Class<?> loadFromParent(String name)
  {
    try {
      ClassLoader parent = getParent();
      return parent == null ? findSystemClass(name) : parent.loadClass(name);
    }
    catch (ClassNotFoundException e) {
      return null;
    }
  }

  private static URL[] toURLs(String[] repositories)
  {
    URL[] urls = new URL[repositories.length];
    for (int i = 0; i < repositories.length; i++) {
      try {
        urls[i] = new URL(repositories[i]);
      }
      catch (MalformedURLException e) {
        throw new IllegalArgumentException("Invalid repository " + repositories[i], e);
      }
    }
    return urls;
  }
}
