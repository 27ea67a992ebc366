package unnamed;

import com.github.kwhat.jnativehook.GlobalScreen;
import com.github.kwhat.jnativehook.NativeHookException;
import com.obvivik.deskdockserver.Main;

/**
 * Runs its listeners when the program shuts down.
 */
public final class Lifecycle {

	/**
	 * Stops the global hook and removes the adb forwards.
	 */
	public static class LifecycleListener implements Runnable {
		public void run() {
			try {
				GlobalScreen.unregisterNativeHook();
			} catch (NativeHookException e) {
				Log.log(this, "Could not stop the hook: " + e);
			}
			if (Main.getAdb() != null)
				Main.getAdb().removeForwards();
		}
	}

	public static void register(LifecycleListener listener) {
		Runtime.getRuntime().addShutdownHook(new Thread(listener));
	}
}
