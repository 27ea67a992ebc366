/*
 * Checks that KeyMapper.keyCode turns desktop key codes, with no modifiers, into Android key
 * codes, and that it returns 0 for a key it does not map, such as numpad 5.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.awt.event.KeyEvent;

import org.junit.Test;

public class KeyMapperTest {

	@Test
	public void desktopKeysMapToAndroidKeyCodes() {
		assertEquals(54, KeyMapper.keyCode(KeyEvent.VK_Z, 0));
		assertEquals(7, KeyMapper.keyCode(KeyEvent.VK_0, 0));
		assertEquals(142, KeyMapper.keyCode(KeyEvent.VK_F12, 0));
		assertEquals(66, KeyMapper.keyCode(KeyEvent.VK_ENTER, 0));
		assertEquals(68, KeyMapper.keyCode(KeyEvent.VK_BACK_QUOTE, 0));
		assertEquals(0, KeyMapper.keyCode(KeyEvent.VK_NUMPAD5, 0));
	}
}
