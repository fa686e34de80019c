/*
 * Mutable accumulator for the name, delegate names, events, fields and interfaces of an entity or
 * extension. The add methods fill it, and merge combines two of them.
 */
package com.elnovio.pl.metadata.codegen.metadata.impl;

import java.util.ArrayList;

abstract class EntityImplBase {
  protected final ArrayList<String> _delegateNames = new ArrayList<String>();
  protected final ArrayList<String> _events = new ArrayList<String>();
  protected final ArrayList<FieldImplBase> _fields = new ArrayList<FieldImplBase>();
  protected final ArrayList<String> _interfaces = new ArrayList<String>();
  protected String _name;

  protected EntityImplBase() {
  }

  public void addDelegate(String delegate) {
    _delegateNames.add(delegate);
  }

  public void addField(FieldImplBase field) {
    _fields.add(field);
  }

  public void addEvent(String event) {
    _events.add(event);
  }

  public void addInterface(String _interface) {
    _interfaces.add(_interface);
  }

  public String getName() {
    return _name;
  }

  public void setName(String name) {
    _name = name;
  }

  /**
   * Appends each of the other's lists after this one's, keeping duplicates. The other object is
   * left unchanged, and so is this object's name.
   */
  public void merge(EntityImplBase other) {
    _delegateNames.addAll(other._delegateNames);
    _events.addAll(other._events);
    _fields.addAll(other._fields);
    _interfaces.addAll(other._interfaces);
  }
}
