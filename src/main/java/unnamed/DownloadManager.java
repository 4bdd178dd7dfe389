/*
 * Keeps the download tasks and schedules them. A new or resumed task runs at once on its own mode
 * 1 WorkerThread if nothing is running; otherwise it waits in state 1. When a task finishes, fails
 * or is removed, startNext takes the first waiting task still in state 1. launchWorker starts a
 * mode 2 WorkerThread after changes to the queue. The queue is read from and written to the
 * "dlTask" record store, and those accesses share the lock object.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

/**
 * Singleton that runs at most one download at a time: runningTasks holds the running one,
 * waitingTasks those waiting.
 */
public final class DownloadManager 
{
	/**
	 * Tasks in the order they were set to wait; pollNext scans from index 0.
	 */
	private Vector waitingTasks;
	private Vector runningTasks;
	/**
	 * Tasks created or loaded by the manager, in any state. This list, not the two scheduling
	 * lists, is what gets saved and loaded.
	 */
	private ItemList queue;
	private static DownloadManager instance;
	/**
	 * Held by loadQueue and flushQueue; getLock gives it to other code in the package.
	 */
	private final Object lock = new Object();

	private DownloadManager(){
		waitingTasks = new Vector(1);
		runningTasks = new Vector(1);
		queue = new ItemList();
	}
	
	/**
	 * Synchronized so that two threads cannot each create an instance on first use.
	 */
	public static synchronized DownloadManager getInstance()
	{
		if (instance == null)
			instance = new DownloadManager();
		return instance;
	}
	
	public final DownloadTask findTask(SongInfo info, int type)
	{
		// Returns the first queued task whose info equals info and whose type matches. Returns
		// null if there is no such task or if info is null.
		if((queue != null) && (info != null))
		{
			for(int i=0; i < queue.size(); i++)
			{
				DownloadTask task = (DownloadTask)queue.get(i);
				if((task.getTaskInfo() != null) && task.getTaskInfo().equals(info)){
					if(task.getType() == type)
						return task;
				}
			}
		}
		return null;
	}
	
	public final DownloadTask createTask(SongInfo info, int type)
	{	
		// The task starts in state 1 with the manager as its listener. startTask then either runs
		// it or leaves it waiting.
		DownloadTask newTask = new DownloadTask(info, type);
		newTask.setState(1);
		newTask.setListener(this);
		queue.add(newTask);
		startTask(newTask, false);
		launchWorker(false);
		return newTask;
	}
	
	/**
	 * With force, the running task is stopped, keeping its partial file, and goes back to the
	 * waiting list in state 1; the new task leaves the waiting list and starts.
	 */
	public final void startTask(DownloadTask task, boolean force) 
	{
		try {
			boolean start = force;
			if (force) 
			{
				if (runningTasks.size() >= 1) {
					DownloadTask lastTask = (DownloadTask)runningTasks.elementAt(0);
					lastTask.pause();
					runningTasks.removeElement(lastTask);
					lastTask.setState(1);
					waitingTasks.addElement(lastTask);
				}
				// Removing the task from the waiting list keeps it from being listed both as
				// waiting and as running.
				waitingTasks.removeElement(task);
			}
			else
				start = runningTasks.size() < 1; 
						
			if (start) 
			{
				runningTasks.addElement(task);
				WorkerThread w = new WorkerThread(this, 1);
				w.setTask(task);
				w.start();
			}
			else
			{
				task.setState(1);
				waitingTasks.addElement(task);
			}
		} catch (Exception e) { Logger.debug("DownloadManager:startTask:" + e.toString()); }
	}
	
	public final void removeTask(DownloadTask task)
	{
		if(task != null)	
		{	
			// releaseTask already starts the next waiting task. The task is then dropped from the
			// queue before the worker is launched.
			releaseTask(task, false);
			if(queue.contains(task))
				queue.remove(task);
			launchWorker(false);
			startNext();
		}
	}
	
	public final void releaseTask(DownloadTask task, boolean start)
	{
		detach(task);
		if(start)
			launchWorker(false);
		startNext();
	}
	
	private void detach(DownloadTask task)
	{
		// State 5 is set before pausing, and the task leaves both lists, so startNext cannot pick
		// it again.
		task.setState(5);
		if(task.running)
			task.pause();
		if(runningTasks.contains(task))
			runningTasks.removeElement(task);
		if(waitingTasks.contains(task))
			waitingTasks.removeElement(task);
	}
	
	public final void restartTask(DownloadTask task)
	{
		if(task != null)
		{	
			// The task is detached so it holds no place in either list. Its partial file is then
			// deleted and its temp path cleared before it is scheduled like a new task.
			task.reset();	
			detach(task);	
			task.setState(1);
			String filePath = task.getTempPath();
			deleteFile(filePath);
			task.setTempPath("");
			startTask(task, false);
			launchWorker(false);
		}
	}
	
	public final void retryTask(DownloadTask task)
	{
		if(task != null)
		{
			// The path is read before removeTask so that the partial file can still be deleted
			// afterwards.
			String filePath = task.getTempPath();
			removeTask(task);
			deleteFile(filePath);
		}
	}
	
	private static final void deleteFile(String filePath)
	{
		// A null path does nothing. Errors from open, exists and delete are only printed, and
		// close runs in every case.
		if(filePath != null)
		{
			FileStore fileConnection = FileConnectionSupport.createSession();
			try
			{
				fileConnection.open(filePath, 3);
				if(fileConnection.exists())
					fileConnection.delete();
			}
			catch(FileNotOpenedException e)
			{
				e.printStackTrace();
			}
			catch (SecurityException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			finally
			{
				try
				{
					fileConnection.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	public final ItemList getQueue()
	{
		return queue;
	}	
	
	private void startNext()
	{
		DownloadTask nextTask = pollNext();
		if(nextTask != null)
			startTask(nextTask, false);
	}
	
	/**
	 * Removes and returns the first waiting task in state 1, skipping any others. Returns null
	 * when there is none or when the scan throws.
	 */
	private DownloadTask pollNext()
	{
		if (waitingTasks.size() > 0)
		{
			try
			{
				for (int i = 0; i < waitingTasks.size(); ++i)
				{
					DownloadTask current = (DownloadTask)waitingTasks.elementAt(i);
					if (current.getState() == 1){
						waitingTasks.removeElementAt(i);
						return current;
					}
				}
			}
			catch (Exception e) {}
		}
		return null;
	} 
	
	public final void pauseAll(int app)
	{
		try 
		{
			// Each waiting task is set to state 4 and leaves the waiting list; the running task is
			// not touched.
			while(waitingTasks.size() > 0)
			{
				DownloadTask task = (DownloadTask)waitingTasks.elementAt(0);
				task.setState(4);
				waitingTasks.removeElementAt(0);
			}
		} catch (Exception e) {}
	}
	
	public final void pauseTask(DownloadTask task)
	{
		try
		{
			// Unlike finishTask and cancelTask, pausing or stopping starts no waiting task and
			// launches no worker.
			task.setState(4);
			if (runningTasks.size() > 0) 
				runningTasks.removeElement(task);
		}
		catch (Exception e) { Logger.debug("DownloadManager:pause:" + e.toString()); }
	}
	
	public final void stopTask(DownloadTask task)
	{
		try
		{
			task.setState(5);
			if (runningTasks.size() > 0) 
				runningTasks.removeElement(task);
		}
		catch (Exception e) { Logger.debug("DownloadManager:stop:" + e.toString()); }
	}
	
	public final void finishTask(DownloadTask task)
	{
		try
		{
			task.setState(DownloadTask.FINISHED_STATE);
			runningTasks.removeElement(task);
			startNext();
		}
		catch (Exception e) { Logger.debug("DownloadManager:finish:" + e.toString()); }
		// Sits outside the try, so the worker is launched even if the steps above throw.
		launchWorker(false);
	}
	
	public final void cancelTask(DownloadTask task)
	{
		try
		{
			task.setState(DownloadTask.FAILED_STATE);
			if (runningTasks.size() > 0) 
				runningTasks.removeElement(task);
			startNext();
		}
		catch (Exception e) { Logger.debug("DownloadManager:finish:" + e.toString()); }
		launchWorker(false);
	}

	public final void loadQueue() 
	{
		// Holds the lock so that no background save (WorkerThread mode 2) shares the store meanwhile.
		synchronized (lock) {
			// The old queue is replaced even when the store does not exist, which leaves an empty
			// list. Loaded tasks go only into the queue, not into the waiting or running lists.
			queue = new ItemList();
			if (RmsPersist.exists("dlTask"))
			{
				RmsPersist persist = new RmsPersist();
				try
				{
					persist.open("dlTask", false);	
					Vector items = persist.readAll();
					for (int i = 0, n = items.size(); i < n; i++) {
						DownloadTask task = new DownloadTask();
						task.deserialize((byte[])items.elementAt(i));
						queue.add(task);
					}
				}
				catch (RecordStoreException e) { e.printStackTrace();
				}
				finally {
					persist.close();
				}
			}
		}
	}
	
	public final void launchWorker(boolean wait)
	{
		WorkerThread w = new WorkerThread(this, 2);
		w.start();
	}
	
	private void saveQueue() 
	{
		RmsPersist persist = new RmsPersist();
		try
		{
			persist.open("dlTask", true);
			// The whole queue is written each time, as one array of tasks.
			DownloadTask[] tasks = new DownloadTask[queue.size()];
			queue.toArray(tasks); 
			persist.writeItems(tasks);
		}
		catch (RecordStoreFullException e)
		{
			Logger.error("DownloadManager:writeFinishQueue:1:" + e.toString());
		}
		catch (RecordStoreException e) 
		{
			Logger.error("DownloadManager:writeFinishQueue:2:" + e.toString());
		}
		finally
		{
			persist.close();
		}
	}
	
	public final void flushQueue(){
		synchronized (lock) {
			this.saveQueue();
		}
	}
	
	static DownloadManager peekInstance()
	{
		return instance;
	}
	
	static Object getLock(DownloadManager manager)
	{
		return manager.lock;
	}
	
	static void writeQueue(DownloadManager manager)
	{
		// Calls saveQueue without taking the lock, unlike flushQueue.
		manager.saveQueue();
	}
}
