/*
 * Runs submitted tasks on a fixed set of worker threads that share one static queue. execute
 * appends a task and wakes the waiting workers. Each Worker takes the oldest task while holding
 * the queue's lock, then runs it outside the lock. A task that throws is logged, and the worker
 * goes on to the next task.
 */
package com.pribenia.commsdk.service;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public final class ThreadPool
{
  public static int threadCount = 5;
  private static int pendingCount = 0;
  public static boolean enabled = false;
  private static List<Runnable> taskQueue = Collections.synchronizedList(new LinkedList());
  private static ThreadPool instance;
  /**
   * The array is sized from threadCount when the single instance is built, so changing threadCount
   * afterwards does not change the number of workers.
   */
  public Worker[] workers = new Worker[threadCount];
  
  static
  {
    // Building the instance when the class loads starts all workers before the first execute.
    instance = getInstance();
  }
  
  private ThreadPool()
  {
    for (int i = 0; i < this.workers.length; i++) {
      this.workers[i] = new Worker(i);
    }
  }
  
  public static synchronized ThreadPool getInstance()
  {
    if (instance == null) {
      instance = new ThreadPool();
    }
    return instance;
  }
  
  public void execute(Runnable paramRunnable)
  {
    synchronized (taskQueue)
    {
      taskQueue.add(paramRunnable);
      pendingCount += 1;
      taskQueue.notifyAll();
      return;
    }
  }
  
  private class Worker
    extends Thread
  {
    private int index = -1;
    private boolean running = true;
    private boolean busy = true;
    
    public Worker(int paramInt)
    {
      this.index = paramInt;
      start();
    }
    
    public void run()
    {
      while (this.running)
      {
        Runnable localRunnable;
        synchronized (ThreadPool.taskQueue)
        {
          // poll the queue until a task arrives
          while (ThreadPool.taskQueue.isEmpty()) {
            try
            {
              // The short timed wait also works as polling, so a missed notify delays a worker by
              // at most 20 ms.
              ThreadPool.taskQueue.wait(20L);
            }
            catch (InterruptedException localInterruptedException) {}
          }
          // Removing index 0 while holding the lock keeps tasks in FIFO order and stops two
          // workers from taking the same task.
          localRunnable = ThreadPool.taskQueue.remove(0);
        }
        if (localRunnable != null)
        {
          this.busy = false;
          try
          {
            localRunnable.run();
          }
          catch (Exception localException)
          {
            localException.printStackTrace();
          }
          this.busy = true;
        }
      }
    }
  }
}
