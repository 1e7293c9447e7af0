/*
 * Runs tasks off the main thread on a single HandlerThread, so they execute one at a time in
 * posting order. Each non-null result is delivered to onPostExecute on the main looper.
 * runningTasks maps each task to its pending runnable so that cancel can remove it before it
 * starts. Once run begins the entry is gone, and cancel has no effect.
 */
package com.lanlevan.main.application;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BackgroundTaskRunner
{
	private Handler workerHandler;
	private ResultHandler mainHandler;
	private Map<Task, TaskRunnable> runningTasks = new ConcurrentHashMap<Task, TaskRunnable>();

	private static BackgroundTaskRunner instance;

	/**
	 * Only the first caller's context matters: it supplies the main looper, and the static
	 * instance is reused afterwards.
	 */
	private BackgroundTaskRunner(Context context)
	{
		HandlerThread refreshThread = new HandlerThread("thread-task");
		refreshThread.start();
		workerHandler = new Handler(refreshThread.getLooper());
		mainHandler = new ResultHandler(context.getMainLooper());
	}

	public synchronized static BackgroundTaskRunner getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new BackgroundTaskRunner(context);
		}
		return instance;
	}

	public <Param, Result> void execute(Task<Param, Result> task, Param... params)
	{
		TaskRunnable taskRunnable = new TaskRunnable(task, mainHandler, params);
		// Executing the same task again before the first run starts replaces the map entry, so
		// cancel then removes only the newer runnable. ConcurrentHashMap rejects a null task with
		// NullPointerException.
		runningTasks.put(task, taskRunnable);
		workerHandler.post(taskRunnable);
	}

	public <Param, Result> void executeDelayed(Task<Param, Result> task, long delay, Param... params)
	{
		TaskRunnable taskRunnable = new TaskRunnable(task, mainHandler, params);
		runningTasks.put(task, taskRunnable);
		workerHandler.postDelayed(taskRunnable, delay);
	}

	public <Param, Result> void cancel(Task<Param, Result> task)
	{
		if (runningTasks.containsKey(task))
		{
			TaskRunnable taskRunnable = runningTasks.get(task);
			workerHandler.removeCallbacks(taskRunnable);
		}
	}

	public interface Task<Param, Result>
	{
		/**
		 * 处理
		 * @param params 参数
		 * @return 结果
		 */
		Result doInBackground(Param... params);

		/**
		 * 处理结果
		 * @param result 结果
		 */
		void onPostExecute(Result result);
	}

	@SuppressWarnings("hiding")
	private class TaskRunnable<Param, Result> implements Runnable
	{
		private Task<Param, Result> task;
		private ResultHandler resultHandler;
		private Param[] params;

		public TaskRunnable(Task<Param, Result> task, ResultHandler resultHandler, Param[] params)
		{
			this.task = task;
			this.resultHandler = resultHandler;
			this.params = params;
		}

		public void run()
		{
			((ConcurrentHashMap<Task, TaskRunnable>) runningTasks).remove(task, this);
			if (task != null)
			{
				Result result = task.doInBackground(params);
				// A null result skips the main-thread callback entirely, so onPostExecute never
				// receives null.
				if (result != null)
				{
					resultHandler.obtainMessage(MSG_TASK_RESULT, new TaskResult(task, result)).sendToTarget();
				}
			}
		}
	}

	@SuppressWarnings("hiding")
	private class ResultHandler<Param, Result> extends Handler
	{
		public ResultHandler(Looper looper)
		{
			super(looper);
		}

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			switch (msg.what)
			{
				case MSG_TASK_RESULT:
					TaskResult<Param, Result> taskResult = (TaskResult<Param, Result>) msg.obj;
					Result result = taskResult.getResult();
					Task<Param, Result> task = taskResult.getTask();
					if (task != null)
					{
						//任务成功
						task.onPostExecute(result);
					}
					break;
			}
		}
	}

	private class TaskResult<Param, Result>
	{
		private Task<Param, Result> task;
		private Result result;

		public TaskResult(Task<Param, Result> Task, Result result)
		{
			this.task = Task;
			this.result = result;
		}

		public Task<Param, Result> getTask()
		{
			return task;
		}

		public Result getResult()
		{
			return result;
		}
	}

	private static final int MSG_TASK_RESULT = 0;
}
