package cn.welnetor.jraf.util;

import org.quartz.Job;
import org.quartz.JobExecutionContext;

/**
 * <p>Title:JRAF 定时任务抽象类 </p>
 *
 * <p>Description: </p>
 *
 */
public abstract class TimerTask implements Job {
  /**
   * 任务执行方法
   */
  public abstract void run();

  /**
   * Job 接口实现方法
   * @param context JobExecutionContext
   */
  public void execute(JobExecutionContext context) {
    run();
  }

}
