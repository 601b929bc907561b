// Stand-in for the maker's framework class com.garbenor.core.AndroidEventManager, written from the app's calls.
// One instance. pushEvent runs the code's runner on a worker thread and then, on the main thread, tells
// the pusher's target (if any) and every listener of the code; a code without a runner still reaches its
// listeners. runEvent runs the runner on the caller's thread and tells the listeners before it returns.
// A runner's exception makes the event fail and is kept (Event.getFailException / getFailMessage).
// isIdle() is true when no pushed event is waiting for its runner or its main-thread delivery: tests
// idle the main looper until AndroidEventManager.getInstance().isIdle().
package com.garbenor.core;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class AndroidEventManager extends EventManager {

	private static AndroidEventManager sInstance;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService mExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "event-runner");
			t.setDaemon(true);
			return t;
		}
	});
	private final HashMap<Integer, OnEventRunner> mRunners = new HashMap<Integer, OnEventRunner>();
	private final HashMap<Integer, List<Listener>> mListeners = new HashMap<Integer, List<Listener>>();
	private volatile AtomicInteger mRunningCount = new AtomicInteger();
	private volatile int mGeneration;

	private static class Listener {
		final OnEventListener mListener;
		boolean mOnce;

		Listener(OnEventListener l, boolean bOnce) {
			mListener = l;
			mOnce = bOnce;
		}
	}

	public static synchronized AndroidEventManager getInstance() {
		if (sInstance == null) {
			sInstance = new AndroidEventManager();
		}
		return sInstance;
	}

	/** Registering a code again replaces its runner. */
	public synchronized void registerEventRunner(int code, OnEventRunner runner) {
		mRunners.put(code, runner);
	}

	/** bOnce: the listener hears the next end of the code only, then is removed. */
	public synchronized void addEventListener(int code, OnEventListener l, boolean bOnce) {
		List<Listener> list = mListeners.get(code);
		if (list == null) {
			list = new ArrayList<Listener>();
			mListeners.put(code, list);
		}
		for (Listener item : list) {
			if (item.mListener == l) {
				item.mOnce = bOnce;
				return;
			}
		}
		list.add(new Listener(l, bOnce));
	}

	public synchronized void removeEventListener(int code, OnEventListener l) {
		List<Listener> list = mListeners.get(code);
		if (list != null) {
			for (int i = list.size() - 1; i >= 0; --i) {
				if (list.get(i).mListener == l) {
					list.remove(i);
				}
			}
		}
	}

	public void pushEvent(int code, Object... params) {
		pushEvent(code, null, null, params);
	}

	/** Like pushEvent; l hears the end too, without being registered. */
	public Event pushEventEx(int code, OnEventListener l, Object... params) {
		return pushEvent(code, l, null, params);
	}

	/** Runs synchronously on the caller's thread and returns the ended event. */
	public Event runEvent(int code, Object... params) {
		final Event e = new Event(code, params);
		execute(e);
		if (Looper.myLooper() == Looper.getMainLooper()) {
			notifyEnd(e, null, null);
		} else {
			synchronized (this) {
				mRunningCount.incrementAndGet();
				deliver(e, null, null, mRunningCount, mGeneration);
			}
		}
		return e;
	}

	/** True when no pushed event is running or waiting to be delivered. */
	public boolean isIdle() {
		return mRunningCount.get() == 0;
	}

	/** endHook runs on the main thread just before the event is delivered. */
	Event pushEvent(int code, final OnEventListener target, final Runnable endHook, Object[] params) {
		final Event e = new Event(code, params);
		final AtomicInteger counter;
		final int generation;
		synchronized (this) {
			counter = mRunningCount;
			generation = mGeneration;
		}
		counter.incrementAndGet();
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					execute(e);
				} finally {
					deliver(e, target, endHook, counter, generation);
				}
			}
		});
		return e;
	}

	/** Forgets runners, listeners and events in flight; XApplication.onCreate calls it before anything registers. */
	synchronized void reset() {
		mRunners.clear();
		mListeners.clear();
		mRunningCount = new AtomicInteger();
		++mGeneration;
	}

	private void execute(Event e) {
		OnEventRunner runner;
		synchronized (this) {
			runner = mRunners.get(e.getEventCode());
		}
		if (runner == null) {
			return;
		}
		try {
			runner.onEventRun(e);
		} catch (Throwable t) {
			Log.w("AndroidEventManager", "event " + e.getEventCode() + " failed", t);
			e.setFailException(t instanceof Exception ? (Exception) t : new Exception(t));
			e.setSuccess(false);
		}
	}

	/** Posts the delivery to the main thread; the counter stays raised until it has run. */
	private void deliver(final Event e, final OnEventListener target, final Runnable endHook,
			final AtomicInteger counter, final int generation) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					if (generation == mGeneration) {
						notifyEnd(e, target, endHook);
					}
				} finally {
					counter.decrementAndGet();
				}
			}
		});
	}

	private void notifyEnd(Event e, OnEventListener target, Runnable endHook) {
		List<OnEventListener> ls = new ArrayList<OnEventListener>();
		synchronized (this) {
			List<Listener> list = mListeners.get(e.getEventCode());
			if (list != null) {
				for (int i = 0; i < list.size(); ++i) {
					Listener item = list.get(i);
					if (item.mListener != target) {
						ls.add(item.mListener);
					}
					if (item.mOnce) {
						list.remove(i--);
					}
				}
			}
		}
		if (endHook != null) {
			endHook.run();
		}
		if (target != null) {
			target.onEventRunEnd(e);
		}
		for (OnEventListener l : ls) {
			l.onEventRunEnd(e);
		}
	}
}
