package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands clipboard text and screen changes to the registered listeners.
 */
public final class EventBus {

	private static final EventBus INSTANCE = new EventBus();

	private List<Object> listeners = new ArrayList<Object>();

	public static EventBus get() {
		return INSTANCE;
	}

	public synchronized void register(Object listener) {
		listeners.add(listener);
	}

	/**
	 * A String is clipboard text for each TextSource.ProtocolListener; anything else is a change
	 * of screens for each ConfigListener.
	 */
	public synchronized void post(Object event) {
		for (Object listener : listeners) {
			if (event instanceof String && listener instanceof TextSource.ProtocolListener)
				((TextSource.ProtocolListener) listener).onBroadcast((String) event);
			else if (!(event instanceof String) && listener instanceof ConfigListener)
				((ConfigListener) listener).onConfigChanged();
		}
	}
}
