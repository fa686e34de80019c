/*
 * Runs a JMS receive loop for an inbound integration. setup fills the property map; start builds
 * the JNDI context, connection, session and consumer, then runs receive on a pool or on a daemon
 * thread; stop clears the volatile running flag, waits for that thread and closes the connection.
 */
package com.elnovio.integration.inbound.jms;

import com.elnovio.execution.ThreadPool;

import gw.api.integration.inbound.Factory;
import gw.api.integration.inbound.WorkAgent;
import gw.api.integration.inbound.work.Handler;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.Topic;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Work agent of a JMS integration. It looks up the connection factory and the destination in JNDI
 * (with the configured JNDI properties), receives the messages that match the selector and hands
 * each javax.jms.Message to the handler. A transactional integration receives in a transacted
 * session: a handled message is committed, a failed one rolled back so that it is delivered again.
 * A durable subscription name makes the consumer of a topic durable. With stoponerror set, a
 * failure also stops receiving.
 */
public class JMSAdapter implements WorkAgent {

  private static final Logger log = LoggerFactory.getLogger(JMSAdapter.class);

  /**
   * Filled by setup and read only through the synchronized get overloads, so the receiving thread
   * sees what setup stored.
   */
  private final Map<String, Object> _props = new HashMap<>();
  private Handler _handler;
  private ThreadPool _threadPool;
  private Connection _connection;
  private Session _session;
  private MessageConsumer _consumer;
  /**
   * Volatile because the receiving thread reads it unlocked on every turn while stop or a failure
   * clears it.
   */
  private volatile boolean _running;
  private Thread _receiver;

  @Override
  public synchronized void setup(Map<String, Object> properties) {
    _props.putAll(properties);
  }

  @Override
  public void teardown() {
    stop();
  }

  @Override
  public void setHandler(Handler handler) {
    _handler = handler;
  }

  /**
   * The pool messages are received on; without one the agent receives on a thread of its own.
   */
  public void setThreadPool(ThreadPool threadPool) {
    _threadPool = threadPool;
  }

  @Override
  public boolean transactional() {
    return Boolean.parseBoolean(get(com.elnovio.integration.inbound.util.ConfigParameter.TRANSACTIONAL));
  }

  @Override
  public Factory factory() {
    // Wraps each message in a Runnable that calls the handler; receive creates and runs it at once
    // on the receiving thread.
    return item -> () -> _handler.process(item);
  }

  @Override
  public synchronized void start() {
    if (_running) {
      return;
    }
    try {
      Hashtable<String, Object> env = new Hashtable<>();
      Object jndiProperties = _props.get(ConfigParameter.JNDIPROPERTIES.prop.getName());
      // A flat list of alternating keys and values: a trailing odd key is dropped, so [a, b, c]
      // gives {a=b}, and a value that is not a List adds nothing.
      if (jndiProperties instanceof List) {
        List<?> pairs = (List<?>) jndiProperties;
        for (int i = 0; i + 1 < pairs.size(); i += 2) {
          env.put(String.valueOf(pairs.get(i)), pairs.get(i + 1));
        }
      }
      InitialContext ctx = new InitialContext(env);
      ConnectionFactory cf = (ConnectionFactory) ctx.lookup(get(ConfigParameter.CONNECTIONFACTORYJNDI));
      Destination destination = (Destination) ctx.lookup(get(ConfigParameter.DESTINATIONJNDI));
      String user = get(ConfigParameter.USER);
      _connection = user == null ? cf.createConnection() : cf.createConnection(user, get(ConfigParameter.PASSWORD));
      boolean transacted = transactional();
      // In a transacted session the commit or rollback in receive acknowledges; otherwise each
      // message is acknowledged as it is received.
      _session = _connection.createSession(transacted, transacted ? Session.SESSION_TRANSACTED : Session.AUTO_ACKNOWLEDGE);
      String selector = get(ConfigParameter.MESSAGESELECTOR);
      boolean noLocal = Boolean.parseBoolean(get(ConfigParameter.NOLOCAL));
      String durable = get(ConfigParameter.DURABLESUBSCRIPTION);
      // A durable name on a queue is ignored and a plain consumer is made.
      if (durable != null && destination instanceof Topic) {
        _consumer = _session.createDurableSubscriber((Topic) destination, durable, selector, noLocal);
      } else {
        _consumer = _session.createConsumer(destination, selector, noLocal);
      }
      _connection.start();
    } catch (NamingException | JMSException e) {
      // Releases whatever was opened before the failure; _running stays false, so a later start
      // can try again.
      close();
      throw new IllegalStateException("Cannot start " + this, e);
    }
    // Set before the loop is launched, since receive exits as soon as it finds the flag false.
    _running = true;
    if (_threadPool != null) {
      // With a pool no thread is kept, so stop has nothing to join and closes at once.
      _threadPool.submit(this::receive);
    } else {
      _receiver = new Thread(this::receive, toString());
      _receiver.setDaemon(true);
      _receiver.start();
    }
    log.info("{} receiving from {}", this, get(ConfigParameter.DESTINATIONJNDI));
  }

  @Override
  public void stop() {
    Thread receiver;
    synchronized (this) {
      // Also reached after a failed start, or after stoponerror ended the loop, where only the
      // connection is left to close.
      if (!_running) {
        close();
        return;
      }
      _running = false;
      receiver = _receiver;
      _receiver = null;
    }
    if (receiver != null) {
      try {
        // Waits at most twice the receive timeout, 2000 ms at the default 1000, long enough for a
        // pending receive to time out and the loop to see the cleared flag.
        receiver.join(Long.parseLong(get(ConfigParameter.MESSAGERECEIVETIMEOUT)) * 2);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }
    close();
    log.info("{} stopped", this);
  }

  /**
   * Receives until stopped, waiting at most the receive timeout for each message so that a stop is
   * noticed.
   */
  private void receive() {
    long timeout = Long.parseLong(get(ConfigParameter.MESSAGERECEIVETIMEOUT));
    while (_running) {
      Message message;
      try {
        message = _consumer.receive(timeout);
      } catch (JMSException e) {
        // After stop, the closed connection makes receive throw; that case ends the thread without
        // an error log.
        if (_running) {
          log.error("{} receive failed", this, e);
        }
        return;
      }
      if (message == null) {
        continue;
      }
      try {
        factory().create(message).run();
        if (_session.getTransacted()) {
          _session.commit();
        }
      } catch (Exception e) {
        log.error("{} failed on message", this, e);
        try {
          if (_session.getTransacted()) {
            _session.rollback();
          }
        } catch (JMSException re) {
          log.error("{} rollback failed", this, re);
        }
        if (Boolean.parseBoolean(get(com.elnovio.integration.inbound.util.ConfigParameter.STOPONERROR))) {
          // Ends the loop but leaves the connection open until stop runs.
          _running = false;
          log.warn("{} stopped on error", this);
        }
      }
    }
  }

  private synchronized void close() {
    try {
      if (_connection != null) {
        _connection.close();
      }
    } catch (JMSException e) {
      log.warn("{} close failed", this, e);
    }
    // Cleared even when close fails, so a later start builds everything afresh.
    _connection = null;
    _session = null;
    _consumer = null;
  }

  private synchronized String get(ConfigParameter p) {
    return p.prop.get(_props);
  }

  private synchronized String get(com.elnovio.integration.inbound.util.ConfigParameter p) {
    return p.prop.get(_props);
  }

  @Override
  public String toString() {
    // The execution NAME setting identifies the agent in every log line and names its receiving
    // thread.
    return "JMSAdapter " + com.elnovio.execution.ConfigParameter.NAME.prop.get(_props);
  }
}
