/*
 * Maps each Widget class to one shared instance of T, resolved by walking up the superclass chain
 * and stored in a concurrent map. A lookup checks the cache, then climbs from the requested class.
 * It stops at the first cached entry or the first instance a class creates, and falls back to
 * defaultInstance. Every class visited on the way is then cached under that result.
 * registerInstance pre-seeds entries, and flush empties the cache so resolution starts over.
 */
package com.elnovio.pl.web.adaptor;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.elnovio.pl.web.widget.Widget;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public abstract class InstanceByWidgetClassCache<T> {
    private final Map<Class<? extends Widget>, T> _instanceCache = Maps.newConcurrentMap();

    protected InstanceByWidgetClassCache() {
    }

    public void flush() {
        _instanceCache.clear();
    }

    /**
     * Visited classes are stored from the topmost down with putIfAbsent. If another thread cached
     * one first, its value wins and is passed down to the lower classes. For example, visiting
     * Button and then its superclass Base stores Base first, then Button.
     */
    protected final T getInstanceForClass(final Class<? extends Widget> widgetClass) {
        T cached = _instanceCache.get(widgetClass);
        if (cached != null) {
            return cached;
        }
        List<Class<? extends Widget>> widgetClasses = new ArrayList<>();
        T instance = findInstance(widgetClass, widgetClasses);
        for (Class<? extends Widget> clazz : Lists.reverse(widgetClasses)) {
            T previous = _instanceCache.putIfAbsent(clazz, instance);
            if (null != previous) {
                instance = previous;
            }
        }
        return instance;
    }

    protected abstract Optional<T> createInstanceForClass(Class<? extends Widget> widgetClass);

    protected abstract T defaultInstance();

    @SafeVarargs
    protected final void registerInstance(T instance, Class<? extends Widget>... widgetClasses) {
        for (Class<? extends Widget> widgetClass : widgetClasses) {
            _instanceCache.put(widgetClass, instance);
        }
    }

    private T findInstance(Class<? extends Widget> widgetClass, List<Class<? extends Widget>> widgetClasses) {
        // A cached ancestor ends the walk without being added to widgetClasses. A class that
        // creates an instance is added before returning, so it gets cached too.
        for (Class<? extends Widget> c = widgetClass; c != null; c = getSuperClass(c)) {
            T cached = _instanceCache.get(c);
            if (cached != null) {
                return cached;
            }
            widgetClasses.add(c);
            Optional<T> instance = createInstanceForClass(c);
            if (instance.isPresent()) {
                return instance.get();
            }
        }
        return defaultInstance();
    }

    /**
     * Returns null when the superclass is not a Widget subclass, which ends the walk in
     * findInstance.
     */
    private Class<? extends Widget> getSuperClass(Class<? extends Widget> clazz) {
        try {
            return clazz.getSuperclass().asSubclass(Widget.class);
        } catch (ClassCastException e) {
            return null;
        }
    }
}
