package cn.welnetor.jraf.util;

/**
 * <p>Title: Session缓存类</p>
 *
 * <p>Description: </p>
 *
 */
public final class SessionFactory {
  private static SessionThreadLocal sessionHolder = new SessionThreadLocal();

  public static Session getSession() {
    return sessionHolder.get();
  }

  public static void releaseAllSession() {
    sessionHolder.set(null);
  }

  /**
   * <p>Title: Session Thread local</p>
   *
   * <p>Description: 线程化 Session 实现，构造线程安全接口</p>
   *
   */
  static final class SessionThreadLocal extends ThreadLocal<Session> {
    public SessionThreadLocal() {
    }

    /**
     * 重载父类初始化方法
     * @return Session - Session 对象
     */
    public Session initialValue() {
      return new Session();
    }

    /**
     * 重载父类获取方法，实现当前线程 Session 获取功能
     * @return Session - Session 对象
     */
    public Session get() {
      Session session = super.get();
      if (null == session) {
        session = this.initialValue();
        set(session);
      }
      return session;
    }
  }
}
