package unnamed;

import com.github.kwhat.jnativehook.GlobalScreen;
import com.github.kwhat.jnativehook.keyboard.NativeKeyListener;

/**
 * Puts the shortcuts' key listener on the global hook, and takes it off.
 */
public final class HotkeyBinder {

	public static void bind(NativeKeyListener owner) {
		GlobalScreen.addNativeKeyListener(owner);
	}

	public static void unbind(NativeKeyListener owner) {
		GlobalScreen.removeNativeKeyListener(owner);
	}
}
