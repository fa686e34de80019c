/*
 * Builds the property map for one thread pool component. It seeds component.name with the thread
 * pool class and stores each setting under an execution ConfigParameter key. The pool type and
 * size are stored as strings, and a null input leaves the map untouched.
 */
package com.elnovio.pl.system.integration.inbound.config.assembler;

import com.elnovio.execution.ConfigParameter;
import com.elnovio.execution.ThreadPool;
import com.elnovio.execution.Type;

import java.math.BigInteger;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ThreadPoolAssembly {

    private String _name = null;
    private Map<String, Object> props = new ConcurrentHashMap<>();

    public ThreadPoolAssembly() {
        this.augmentTP();
    }

    public String get_name() {
        return _name;
    }

    private void augmentTP() {
        putOp("component.name", ThreadPool.class.getName());
    }

    public void setgwthreadpooltype(Type val) {
        if (val == null) {
            return;
        }
        putOp(ConfigParameter.THREADPOOLTYPE.prop.getName(), val.toString());
    }

    public void setworkmanagerjndi(String val) {
        putOp(ConfigParameter.WORKMANAGERJNDI.prop.getName(), val);
    }

    /**
     * The name is also kept in a field for get_name. A null clears the field but not the map
     * entry.
     */
    public void setgwthreadpoolname(String val) {
        this._name = val;
        putOp(ConfigParameter.THREADPOOLNAME.prop.getName(), val);
    }

    /**
     * The size is stored as decimal text, so 8 becomes "8". No range check is made.
     */
    public void setgwthreadpoolsize(BigInteger val) {
        if (val == null) {
            return;
        }
        putOp(ConfigParameter.THREADPOOLSIZE.prop.getName(), val.toString());
    }

    public void setgwservermode(String val) {
        putOp(ConfigParameter.SERVERMODE.prop.getName(), val);
    }

    /**
     * Same null guard as the adapter base, needed because the concurrent map rejects null keys and
     * values.
     */
    private void putOp(String k, Object v) {
        if (k == null || v == null) {
            return;
        }
        props.put(k, v);
    }

    public Map<String, Object> get_properties() {
        return props;
    }
}
