package com.elnovio.integration.inbound.files;

import com.elnovio.execution.ThreadPool;

import gw.api.integration.inbound.Factory;
import gw.api.integration.inbound.WorkAgent;
import gw.api.integration.inbound.work.Handler;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Work agent of a file integration. Every polling interval it takes the files in the incoming
 * directory, moves each into the processing directory and hands it to the handler, either whole
 * (processing mode "file": the handler gets the file's Path) or line by line (processing mode
 * "line": the handler gets each line as a String, read in the configured charset). A file whose
 * handling succeeded is moved to the done directory, one whose handling failed to the error
 * directory; with stoponerror set, a failure also stops the polling.
 */
public class FileAdapter implements WorkAgent {

  private static final Logger log = LoggerFactory.getLogger(FileAdapter.class);

  private final Map<String, Object> _props = new HashMap<>();
  private Handler _handler;
  private ThreadPool _threadPool;
  private volatile ScheduledExecutorService _poller;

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
   * The pool the files are handled on when the integration is not ordered.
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
    return item -> () -> process((Path) item);
  }

  @Override
  public synchronized void start() {
    if (_poller != null) {
      return;
    }
    if (Boolean.parseBoolean(get(ConfigParameter.CREATEDIRECTORIES))) {
      for (ConfigParameter dir : new ConfigParameter[] {ConfigParameter.INCOMING, ConfigParameter.PROCESSING, ConfigParameter.DONE, ConfigParameter.ERROR}) {
        try {
          Files.createDirectories(dir(dir));
        } catch (IOException e) {
          throw new IllegalStateException("Cannot create " + dir(dir), e);
        }
      }
    }
    long interval = Long.parseLong(get(com.elnovio.integration.inbound.util.ConfigParameter.POLLINGINTERVAL));
    _poller = Executors.newSingleThreadScheduledExecutor(r -> {
      Thread t = new Thread(r, "FileAdapter " + get(com.elnovio.execution.ConfigParameter.NAME));
      t.setDaemon(true);
      return t;
    });
    _poller.scheduleWithFixedDelay(this::poll, 0, interval, TimeUnit.SECONDS);
    log.info("{} polling {} every {} s", this, dir(ConfigParameter.INCOMING), interval);
  }

  @Override
  public void stop() {
    ScheduledExecutorService poller;
    synchronized (this) {
      poller = _poller;
      _poller = null;
    }
    if (poller != null) {
      poller.shutdown();
      try {
        poller.awaitTermination(1, TimeUnit.MINUTES);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
      log.info("{} stopped", this);
    }
  }

  /**
   * One polling pass: the files of the incoming directory in name order. An ordered integration, or
   * one without a thread pool, handles them one after the other on the polling thread; otherwise
   * they are handled on the pool and the pass ends when all are done.
   */
  private void poll() {
    try {
      List<Path> files = new ArrayList<>();
      try (DirectoryStream<Path> stream = Files.newDirectoryStream(dir(ConfigParameter.INCOMING))) {
        for (Path file : stream) {
          if (Files.isRegularFile(file)) {
            files.add(file);
          }
        }
      }
      Collections.sort(files);
      boolean ordered = Boolean.parseBoolean(get(com.elnovio.integration.inbound.util.ConfigParameter.ORDERED));
      long throttle = Long.parseLong(get(com.elnovio.integration.inbound.util.ConfigParameter.THROTTLEINTERVAL));
      List<Future<?>> running = new ArrayList<>();
      for (Path file : files) {
        if (_poller == null) {
          break;
        }
        Path claimed = move(file, ConfigParameter.PROCESSING);
        Runnable work = factory().create(claimed);
        if (ordered || _threadPool == null) {
          work.run();
        } else {
          running.add(_threadPool.submit(work));
        }
        if (throttle > 0) {
          Thread.sleep(throttle);
        }
      }
      for (Future<?> f : running) {
        f.get();
      }
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    } catch (Exception e) {
      log.error("{} polling failed", this, e);
    }
  }

  private void process(Path file) {
    try {
      if ("file".equalsIgnoreCase(get(ConfigParameter.PROCESSINGMODE))) {
        _handler.process(file);
      } else {
        try (BufferedReader reader = Files.newBufferedReader(file, Charset.forName(get(ConfigParameter.CHARSET)))) {
          String line;
          while ((line = reader.readLine()) != null) {
            _handler.process(line);
          }
        }
      }
      move(file, ConfigParameter.DONE);
    } catch (Exception e) {
      log.error("{} failed on {}", this, file, e);
      try {
        move(file, ConfigParameter.ERROR);
      } catch (IOException ioe) {
        log.error("{} cannot move {} to the error directory", this, file, ioe);
      }
      if (Boolean.parseBoolean(get(com.elnovio.integration.inbound.util.ConfigParameter.STOPONERROR))) {
        ScheduledExecutorService poller = _poller;
        _poller = null;
        if (poller != null) {
          poller.shutdown();
        }
        log.warn("{} stopped on error", this);
      }
    }
  }

  private Path move(Path file, ConfigParameter to) throws IOException {
    return Files.move(file, dir(to).resolve(file.getFileName()), StandardCopyOption.REPLACE_EXISTING);
  }

  private Path dir(ConfigParameter dir) {
    return Paths.get(get(dir));
  }

  private synchronized String get(ConfigParameter p) {
    return p.prop.get(_props);
  }

  private synchronized String get(com.elnovio.integration.inbound.util.ConfigParameter p) {
    return p.prop.get(_props);
  }

  private synchronized String get(com.elnovio.execution.ConfigParameter p) {
    return p.prop.get(_props);
  }

  @Override
  public String toString() {
    return "FileAdapter " + get(com.elnovio.execution.ConfigParameter.NAME);
  }
}
