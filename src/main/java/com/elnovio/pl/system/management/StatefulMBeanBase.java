/*
 * Gives MBeans a registry of named attributes and operations, each paired with its JMX metadata.
 * Subclasses publish attributes through publishAttribute or the create helpers, which return the
 * live counter or buffer for the caller to update. Subclasses publish operations through
 * publishOperation. getAttribute, setAttribute, executeOperation and reset look names up in these
 * maps and fall back to the base class or fail when a name is missing. constructMBeanInfo builds
 * its metadata from the same maps, so entries must be published before the info is built.
 */
package com.elnovio.pl.system.management;

import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;

import gw.plugin.management.Attribute;
import gw.plugin.management.AttributeInfo;
import gw.plugin.management.AttributeNotFoundException;
import gw.plugin.management.GWMBeanInfo;
import gw.plugin.management.InvalidAttributeValueException;
import gw.plugin.management.OperationInfo;
import gw.util.Pair;
import gw.util.Triple;

import java.lang.reflect.Array;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.DoubleAccumulator;

public class StatefulMBeanBase extends AbstractMBean {
  protected final String _name;
  protected final String _description;
  /**
   * LinkedHashMap keeps publication order, and that order carries through to the attribute and
   * operation lists in the bean info.
   */
  protected final Map<String, Pair<AttributeInfo, ReadableAttribute<?>>> _attributes = new LinkedHashMap<>();
  protected final Map<String, Pair<OperationInfo, Function<Object[], ?>>> _operations = new LinkedHashMap<>();

  public StatefulMBeanBase(String name, String description) {
    _name = name;
    _description = description;
  }

  @Override
  protected GWMBeanInfo constructMBeanInfo() {
    // Published attributes come first, followed by the standard attributes from STD_ATTRIBS.
    // Operations get no such additions.
    List<AttributeInfo> attributes = FluentIterable.from(_attributes.values()).transform(Pair::getFirst)
        .append(STD_ATTRIBS.get())
        .toList();
    List<OperationInfo> operations = FluentIterable.from(_operations.values()).transform(Pair::getFirst).toList();

    // The null argument means this bean declares no notifications.
    return new GWMBeanInfo(getBeanName(), getBeanDescription(), attributes, null, operations);
  }

  @Override
  public String getBeanName() {
    return _name;
  }

  public String getBeanDescription() {
    return _description;
  }

  @Override
  public Object getAttribute(String name) throws AttributeNotFoundException {
    Pair<AttributeInfo, ReadableAttribute<?>> info = _attributes.get(name);
    if (info != null) {
      return info.getSecond().value();
    }

    // Names that were not published here, such as the standard attributes, are left to the base
    // class.
    return super.getAttribute(name);
  }

  @Override
  public Object executeOperation(String name, Object[] parameters) {
    Pair<OperationInfo, Function<Object[], ?>> info = _operations.get(name);
    if (info != null) {
      return info.getSecond().apply(parameters);
    }

    // Unknown operations fail with an unchecked exception rather than returning null.
    throw new IllegalArgumentException("Operation: " + name + " not found");
  }

  @Override
  public void setAttribute(Attribute attribute) throws AttributeNotFoundException, InvalidAttributeValueException {
    Pair<AttributeInfo, ReadableAttribute<?>> info = _attributes.get(attribute.getName());
    if (info == null) {
      throw new AttributeNotFoundException(attribute.getName());
    }

    // The writable flag was set in publishAttribute from whether the attribute implements
    // WritableAttribute. A true flag therefore guarantees that the cast below succeeds.
    if (!info.getFirst().isWritable()) {
      throw new InvalidAttributeValueException(attribute.getName() + " is readonly");
    }

    // The value is passed through untyped. A type mismatch only surfaces inside the attribute's
    // set method or as a ClassCastException there.
    WritableAttribute<Object> a = (WritableAttribute<Object>) info.getSecond();
    a.set(attribute.getValue());
  }

  @Override
  public void reset() {
    // Each published attribute clears its own state, such as a counter going back to zero or a
    // buffer being emptied, before the base class resets.
    for (Pair<AttributeInfo, ReadableAttribute<?>> info : _attributes.values()) {
      info.getSecond().reset();
    }
    super.reset();
  }

  /**
   * The returned AtomicLong is the live value. Callers increment it, and the attribute reads it on
   * every get.
   */
  protected AtomicLong createLongCounter(String name, String description) {
    final AtomicLong value = new AtomicLong(0);

    publishAttribute(name, description, Long.class, new ReadableAttribute<Long>() {
      @Override
      public Long value() {
        return value.get();
      }

      @Override
      public void reset() {
        value.set(0);
      }
    });

    return value;
  }

  protected DoubleAccumulator createDoubleAccumulator(String name, String description) {
    // The function returns acc + val, so the accumulator keeps a running sum that starts at 0.
    // reset returns it to 0.
    final DoubleAccumulator value = new DoubleAccumulator((acc, val) -> acc += val, 0);

    publishAttribute(name, description, Double.class, new ReadableAttribute<Double>() {
      @Override
      public Double value() {
        return value.get();
      }

      @Override
      public void reset() {
        value.reset();
      }
    });

    return value;
  }

  /**
   * Callers add raw elements of type T. On each read, the attribute converts a snapshot of the
   * buffer into a V[] using conversionFunc.
   */
  protected <T, V> CircularBuffer<T> createCircularBuffer(String name, String description, int size, final Class<V> clazz, final Function<T, V> conversionFunc) {
    final CircularBuffer<T> list = new CircularBuffer<>(size);
    // This derives the array class from the element class. For example, String.class gives
    // String[].class, which becomes the attribute's declared type.
    Class<V[]> arrayClass = (Class<V[]>) Array.newInstance(clazz, 0).getClass();

    publishAttribute(name, description, arrayClass, new ReadableAttribute<V[]>() {
      @Override
      public V[] value() {
        // immutableCopy takes the snapshot while holding the buffer's lock. Conversion then runs
        // outside the lock on that copy.
        return FluentIterable.from(list.immutableCopy())
            .transform(conversionFunc)
            .toArray(clazz);
      }

      @Override
      public void reset() {
        list.clear();
      }
    });

    return list;
  }

  /**
   * A duplicate name fails instead of replacing the earlier attribute. Every attribute is declared
   * readable.
   */
  public <T> void publishAttribute(String name, String description, Class<T> type, ReadableAttribute<T> attr) {
    if (_attributes.containsKey(name)) {
      throw new IllegalArgumentException("Duplicated attribute: " + name);
    }

    AttributeInfo info = new AttributeInfo(name, description, type, true, attr instanceof WritableAttribute);
    _attributes.put(name, new Pair<>(info, attr));
  }

  /**
   * Each param triple holds the name, description and type. A null params list declares an
   * operation with no inputs.
   */
  public <R> void publishOperation(String name, String desc, boolean hasSideEffects,
                                   final List<Triple<String, String, Class>> params,
                                   Class<R> returnType, Function<Object[], R> func) {

    OperationInfo.Builder builder = OperationInfo.builder(name, desc);
    if (params != null) {
      for (Triple<String, String, Class> param : params) {
        // The builder takes the arguments in the order name, type, description, which is why third
        // comes before second.
        builder.addInputParameter(param.getFirst(), param.getThird(), param.getSecond());
      }
    }
    builder.withReturnType(returnType);
    builder.withSideEffects(hasSideEffects);

    publishOperation(builder.build(), func);
  }


  public <R> void publishOperation(OperationInfo info, Function<Object[], R> func) {
    if (_operations.containsKey(info.getName())) {
      throw new IllegalArgumentException("Duplicated operation: " + info.getName());
    }

    _operations.put(info.getName(), new Pair<>(info, func));
  }

  public interface ReadableAttribute<T> {
    T value();
    void reset();
  }

  public interface WritableAttribute<T> extends ReadableAttribute<T> {
    void set(T value) throws InvalidAttributeValueException;
  }

  public abstract class ReadonlyAttribute<T> implements ReadableAttribute<T> {
    @Override
    public void reset() {
    }
  }

  /**
   * Keeps at most _capacity of the most recent elements, dropping the oldest first. Every method
   * is synchronized on the buffer.
   */
  public static class CircularBuffer<E> {
    private final LinkedList<E> _queue = new LinkedList<>();
    private int _capacity;

    public CircularBuffer(int capacity) {
      _capacity = capacity;
    }

    public synchronized void add(E e) {
      // With capacity 3 and contents [a, b, c], adding d removes a and leaves [b, c, d].
      while (_queue.size() >= _capacity) {
        _queue.removeFirst();
      }
      _queue.add(e);
    }

    public synchronized void setCapacity(int capacity) {
      if (capacity <= 0) throw new IllegalArgumentException("Capacity must be positive");
      _capacity = capacity;
      // Shrinking the capacity drops the oldest elements immediately. For example, [a, b, c] with
      // capacity 2 becomes [b, c].
      while (_queue.size() > _capacity) {
        _queue.removeFirst();
      }
    }

    public synchronized List<E> immutableCopy() {
      return ImmutableList.copyOf(_queue);
    }

    public synchronized void clear() {
      _queue.clear();
    }

    public synchronized int getCapacity() {
      return _capacity;
    }
  }

  /**
   * Gives names to the three values of a Triple: timestamp, message and throwable.
   */
  public static final class EventRecord extends Triple<Long, String, Throwable> {
    public EventRecord(Long timestamp, String message, Throwable trace) {
      super(timestamp, message, trace);
    }

    public Long getTimestamp() {
      return getFirst();
    }

    public String getMessage() {
      return getSecond();
    }

    public Throwable getTrace() {
      return getThird();
    }
  }
}
