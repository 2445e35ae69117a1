/*
 * Keeps at most one pending one-shot timer per name, with the delay given in seconds. When a timer
 * fires, the listener gets its name and the entry is dropped, while cancelTimer and cancelAll stop
 * pending timers under the same lock.
 */
package com.lanranex.ecoa10.helper;

import com.lanranex.ecoa10.LogLevel;

import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class TimerManager
{
	public interface TimeoutListener
	{
	    void onTimeout(String timerName);
	}

	private final HashMap<String, Timer> timers = new HashMap<String, Timer>();
	private TimeoutListener listener;

	public TimerManager(TimeoutListener listener)
	{
		this.listener = listener;
	}

	public synchronized void cancelTimer(final String name)
	{
		if (this.timers.containsKey(name))
		{
			this.timers.get(name).cancel();
			this.timers.remove(name);
		}
	}
	
	public synchronized void scheduleTimer(final String name, final int timeout)
	{
		// Rescheduling a name replaces its pending timer, so the old one never fires.
		this.cancelTimer(name);

		// Each call starts a new Timer and its own background thread. A fired timer is removed from
		// the map and its thread ended once the listener returns.
		final Timer timer = new Timer();
		// timeout is in seconds and is multiplied by 1000 for the millisecond delay.
		timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				try
				{
					listener.onTimeout(name);
				}
				catch(ConcurrentModificationException e)
				{
					Log2.log(LogLevel.Debug, "Unable to cancel timer due to concurrent usage.");
				}
				finally
				{
					synchronized (TimerManager.this)
					{
						// The listener may have rescheduled this name; removing only this timer
						// keeps that new one.
						if (timers.get(name) == timer)
						{
							timers.remove(name);
						}
					}
					timer.cancel();
				}
			}
		}, timeout * 1000);
		this.timers.put(name, timer);
	}
	
	public synchronized void cancelAll()
	{
		for (Map.Entry<String, Timer> entry : this.timers.entrySet())
		{
			entry.getValue().cancel();
		}
		this.timers.clear();
	}
}
