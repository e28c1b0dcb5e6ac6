package com.vellafen.armorherocaptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, not a test: launches MainActivity under Robolectric as Android would, through its
 * lifecycle, so the log shows what the launch did. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void launch() {
		Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
	}
}
