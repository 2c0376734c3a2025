/*
 * Holds a cached value both softly and through a strong field, and removes its own key from a
 * shared map once the value has gone unread for the timeout. A task on a shared RequestProcessor
 * calls run, which either releases the value or reschedules itself for the time left; get records
 * each read and re-arms the task after a release. Both run and get lock the map, so other code
 * changing that map should lock it too.
 */
package cn.welnetor.jraf.util;

import java.lang.ref.Reference;
import org.openide.util.RequestProcessor;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.Map;

/**
 * <p>Title: JRAF Storage Timed Soft Reference</p>
 *
 * <p>Description: JRAF 定时软引用</p>
 *
 */
public final class TimedSoftReference extends SoftReference implements Runnable {
  /**
   * Idle timeout in milliseconds; the four-argument constructor replaces it only with a positive
   * value.
   */
  protected int timeout = 1800000; //30 * 60 * 1000 -> 30 min
  private static final RequestProcessor processor = new RequestProcessor("TimedSoftReference");
  private RequestProcessor.Task task;
  /**
   * Strong copy of the value that keeps it from soft collection until release sets it to null.
   */
  protected Object referent;
  private final Map map;
  private final Object key;
  private long lastAccess;

  /**
   * TimedSoftReference
   * @param rObject Object - 引用对象
   * @param rMap Map - 缓存 Map
   * @param key Object - Key
   */
  public TimedSoftReference(Object rObject, Map rMap, Object key) {
    super(rObject, null);
    this.referent = rObject;
    this.map = rMap;
    this.key = key;
    this.task = processor.create(this);
    this.task.schedule(timeout);
  }

  /**
   * TimedSoftReference
   * @param rObject Object - 引用对象
   * @param rMap Map - 缓存 Map
   * @param key Object - Key
   * @param rTimeout int - 超时
   */
  public TimedSoftReference(Object rObject, Map rMap, Object key, int rTimeout) {
    super(rObject, null);
    this.referent = rObject;
    this.map = rMap;
    this.key = key;
    if (0 < rTimeout) {
      this.timeout = rTimeout;
    }
    this.task = processor.create(this);
    this.task.schedule(timeout);
  }

  /**
   * 定时刷新
   */
  public void run() {
    synchronized (map) {
      if (this.referent != null) {
        // lastAccess stays 0 until the first get, so an entry never read is released on the first
        // run. Example: with timeout 1800000 and the last read 600000 ms ago, the task is
        // rescheduled in 1200000 ms.
        long intervalTime = System.currentTimeMillis() - lastAccess;
        if (intervalTime > this.timeout) {
          this.releaseObject();
        } else {
          this.task.schedule(this.timeout - (int) intervalTime);
        }
      } else {
        this.map.remove(key);
      }
    }
  }

  /**
   * 获取引用对象
   * @return Object
   */
  public Object get() {
    synchronized (map) {
      if (this.referent == null) {
        this.referent = super.get();
      }
      if (this.referent != null) {
        // A zero access time means the task is waiting for its first read or was cancelled by a
        // release, so it is scheduled again.
        if (this.lastAccess == 0) {
          this.task.schedule(this.timeout);
        }
        this.lastAccess = System.currentTimeMillis();
        return this.referent;
      }
    }
    return null;
  }

  /**
   * 释放引用对象
   */
  public void releaseObject() {
    // run calls this while holding the map lock; a direct call takes no lock.
    this.map.remove(key);
    this.referent = null;
    this.lastAccess = 0;
    this.task.cancel();
    super.clear();
  }

  /**
   * 获取timeout
   * @return int
   */
  public int getTimeout() {
    return timeout;
  }

  /**
   * <p>Title: ActiveQueue </p>
   *
   * <p>Description: 在守护线程中执行入队的 Runnable 引用</p>
   *
   */
  static final class ActiveQueue extends ReferenceQueue implements Runnable {
    private boolean started;
    private boolean deprecated;

    public ActiveQueue(boolean deprecated) {
      this.deprecated = deprecated;
      Thread thread = new Thread(this, "Active Reference Queue Daemon");
      thread.setPriority(Thread.MIN_PRIORITY);
      thread.setDaemon(true);
      thread.start();
    }

    public Reference poll() {
      throw new UnsupportedOperationException();
    }

    public Reference remove(long timeout)
                     throws IllegalArgumentException, InterruptedException {
      throw new InterruptedException();
    }

    public Reference remove() throws InterruptedException {
      throw new InterruptedException();
    }

    /**
     * Runs each dequeued reference that is Runnable and ignores its failures except ThreadDeath;
     * the started flag makes any second call return at once, and the public poll and remove
     * methods throw, so only this loop takes references.
     */
    public void run() {
      synchronized (this) {
        if (started) {
          return;
        }
        started = true;
      }

      while (true) {
        try {
          Reference ref = super.remove(0L);
          if (ref instanceof Runnable) {
            try {
              ((Runnable) ref).run();
            } catch (ThreadDeath t) {
              throw t;
            } catch (Throwable t) {
              ;
            }
          }
        } catch (InterruptedException ex) {
          ex.printStackTrace();
        }
      }
    }
  }
}
