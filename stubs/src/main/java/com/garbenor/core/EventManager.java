// Stand-in for the maker's framework class com.garbenor.core.EventManager, written from the app's calls.
// It holds the two callback types; AndroidEventManager does the work.
package com.garbenor.core;

public class EventManager {

	/** Does the work of an event, on a worker thread for pushEvent, on the caller's thread for runEvent. */
	public interface OnEventRunner {
		void onEventRun(Event event) throws Exception;
	}

	/** Hears that an event has ended; always called on the main thread for pushed events. */
	public interface OnEventListener {
		void onEventRunEnd(Event event);
	}
}
