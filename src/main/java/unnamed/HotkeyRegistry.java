/*
 * Keeps the global keyboard shortcuts in one shared instance: each HotkeyKey is a list of hook key
 * codes mapped to an action, and the owner listener tracks which keys are down and runs actions as
 * keys go down. The listener has to be put on the global hook before anything fires.
 */
package unnamed;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.github.kwhat.jnativehook.keyboard.NativeKeyEvent;
import com.github.kwhat.jnativehook.keyboard.NativeKeyListener;

/**
 * The global shortcuts: owner runs the action whose keys are all down.
 */
public final class HotkeyRegistry {

	/**
	 * Key codes of the global hook, held together.
	 */
	public static final class HotkeyKey {
		/**
		 * Order counts in equals, so "68+29" and "29+68" are separate map keys even though both
		 * fire on the same keys.
		 */
		public List<Integer> codes;

		public HotkeyKey(Integer... codes) {
			this.codes = Arrays.asList(codes);
		}

		/**
		 * "68+29+42"; null when empty.
		 */
		public static HotkeyKey parse(String text) {
			// A blank text gives null; a part that is not a number makes Integer.valueOf throw
			// NumberFormatException.
			if (text == null || text.trim().length() == 0)
				return null;
			String[] parts = text.split("\\+");
			Integer[] codes = new Integer[parts.length];
			for (int i = 0; i < parts.length; i++)
				codes[i] = Integer.valueOf(parts[i].trim());
			return new HotkeyKey(codes);
		}

		public boolean equals(Object other) {
			return other instanceof HotkeyKey && ((HotkeyKey) other).codes.equals(codes);
		}

		public int hashCode() {
			return codes.hashCode();
		}
	}

	public interface HotkeyAction {
		void run();
	}

	private static HotkeyRegistry instance;

	public Map<HotkeyKey, HotkeyAction> actions = new HashMap<HotkeyKey, HotkeyAction>();
	public boolean bound;
	public NativeKeyListener owner = new NativeKeyListener() {
		private Set<Integer> down = new HashSet<Integer>();

		public void nativeKeyPressed(NativeKeyEvent e) {
			// A key already down, such as an auto-repeat, makes add return false, so each action
			// runs once per press.
			if (!down.add(e.getKeyCode()))
				return;
			// Every action whose codes are all down runs, so holding 68+29+42 also fires an action
			// bound to 68+29 alone.
			for (Map.Entry<HotkeyKey, HotkeyAction> action : actions.entrySet())
				if (down.containsAll(action.getKey().codes))
					action.getValue().run();
		}

		public void nativeKeyReleased(NativeKeyEvent e) {
			down.remove(e.getKeyCode());
		}
	};

	public static synchronized HotkeyRegistry getInstance() {
		if (instance == null)
			instance = new HotkeyRegistry();
		return instance;
	}
}
