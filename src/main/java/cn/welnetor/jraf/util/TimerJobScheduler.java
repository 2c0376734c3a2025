/*
 * Wraps one Quartz scheduler behind a lazily built singleton and registers repeating jobs on it.
 * getInstance creates the default scheduler once; start runs it, and after shutdown or cancel a
 * static flag turns every later schedule call into a no-op. Each schedule call builds a job named
 * "job_" plus the task name and a trigger named "trg_" plus the same name; the trigger starts
 * after the given delay and repeats forever at the interval in whole seconds. Tasks given without
 * a name are named from a running counter.
 */
package cn.welnetor.jraf.util;

import java.util.Date;

import org.quartz.DateBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.SimpleTrigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;

/**
 * <p>Title: 设置定时任务工具类</p>
 *
 * <p>Description:</p>
 *
 */
public final class TimerJobScheduler {
  private Log log = new Log(this.getClass().toString());
  /**
   * volatile so the unsynchronized null check in getInstance sees an instance only after
   * initialize has set the scheduler.
   */
  private static volatile TimerJobScheduler instance = null;
  private static boolean stopped = false;
  private static int jobCount;
  private static Scheduler scheduler;

  /**
   * TimerJobScheduler 构造器
   */
  private TimerJobScheduler() {
  }

  /**
   * 获取TimerJobScheduler 实例
   * @return TimerJobScheduler - TimerJobScheduler 实例
   */
  public static TimerJobScheduler getInstance() {
    if (instance == null) {
      initialize();
    }
    return instance;
  }

  /**
   * TimerJobScheduler 初始化
   */
  private static synchronized void initialize() {
    // Checked again under the lock so that concurrent first callers create a single scheduler.
    if (instance == null) {
      jobCount = 0;
      try {
        scheduler = StdSchedulerFactory.getDefaultScheduler();
      } catch (Exception ex) {
        ex.printStackTrace();
        throw new IllegalStateException("定时任务调度器无法创建", ex);
      }
      // 调度器创建之后才公布实例
      instance = new TimerJobScheduler();
    }
  }

  /**
   * 启动定时任务
   */
  public void start() {
    try {
      scheduler.start();
    } catch (Exception ex) {
      log.logError("定时任务调度器无法启动!");
      ex.printStackTrace();
    }
  }

  /**
   * 停止定时任务
   */
  public void shutdown() {
    stopped = true;
    try {
      scheduler.shutdown();
    } catch (Exception ex) {
      log.logError("定时任务调度器 shutdown 出错!");
      ex.printStackTrace();
    }
  }

  /**
   * 取消定时任务调度
   */
  public void cancel() {
    stopped = true;
    try {
      scheduler.shutdown();
    } catch (Exception ex) {
      log.logError("定时任务调度器 shutdown 出错!");
      ex.printStackTrace();
    }
  }

  /**
   * 初始化定时任务
   * @param taskName 任务名称
   * @param task TimerTask 实现的任务
   * @param firstTime 任务第一次启动时间, 以毫秒为单位
   * @param intervalTime 任务间隔时间, 以毫秒为单位
   */
  public void schedule(String taskName, TimerTask task, long firstTime,
                       long intervalTime) {
    // After shutdown or cancel, nothing is registered and the call returns silently.
    if (stopped) {
      return;
    }
    jobCount++;

    //1. Job：要执行的任务。
    //2. Trigger：触发器，即指定本任务在何时被触发，周期性地，还是一次性。
    //3. Scheduler：调度器，为以上两个组件安排舞台。
    int startTime = Integer.parseInt(Long.toString(firstTime / 1000));
    // Milliseconds become whole seconds by truncation, so 90500 ms gives 90 and anything under
    // 1000 gives 0; a result beyond the int range makes parseInt throw NumberFormatException.
    int intervalSecond = Integer.parseInt(Long.toString(intervalTime / 1000));

    log.logDebug(taskName + ";class:" +
                 task.getClass().getName() + ";startTime:" + startTime + ";intervalSecond:" +
                 intervalSecond);
    // The first run uses the exact millisecond delay, not the truncated seconds that are logged.
    Date startAt = new Date(System.currentTimeMillis() + firstTime);
    // 定义 Job
    JobDetail job = JobBuilder.newJob(task.getClass())
                    .withIdentity("job_" + taskName)
                    .build();
    // 定义 Trigger
    SimpleTrigger trigger = TriggerBuilder.newTrigger()
                      .withIdentity("trg_" + taskName)
                      .startAt(startAt)
                      .withSchedule(SimpleScheduleBuilder.simpleSchedule()
                                    .withIntervalInSeconds(intervalSecond)
                                    .repeatForever())
                      .build();
    try {
      // Quartz receives only the task's class and creates its own instance to run, so fields set
      // on the passed object are not seen. A name that is already registered makes this fail, and
      // the failure is only logged.
      scheduler.scheduleJob(job, trigger);
    } catch (Exception e) {
      log.logError(taskName + "定时任务设置失败!");
      e.printStackTrace();
    }
  }

  /**
   * 初始化定时任务
   * @param task TimerTask 实现的任务
   * @param firstTime 任务第一次启动时间, 以毫秒为单位
   * @param intervalTime 任务间隔时间, 以毫秒为单位
   */
  public void schedule(TimerTask task, long firstTime, long intervalTime) {
    if (stopped) {
      return;
    }
    // The name is the counter's value after it is incremented.
    int taskId = ++jobCount;
    String taskName = Integer.toString(taskId);
    schedule(taskName, task, firstTime, intervalTime);
  }

  /**
   * 初始化定时任务
   * @param task TimerTask 实现的任务
   * @param firstTime 任务第一次启动时间, 以毫秒为单位
   * @param intervalTime 任务间隔时间, 以毫秒为单位
   */
  public void schedule(TimerTask task, int firstTime, int intervalTime) {
    // The int arguments are widened to long and take the same path as the long overload.
    if (stopped) {
      return;
    }
    int taskId = ++jobCount;
    String taskName = Integer.toString(taskId);
    schedule(taskName, task, firstTime, intervalTime);
  }
}
