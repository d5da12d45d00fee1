/*
 * Checks the sizes Place.parseList returns for JSON arrays whose entries lack keys or hold a null
 * latitude: two for the first array, one for the second.
 */
package com.almeren.client.android;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaceTest {

	@Test
	public void placesWithNoKeysOrNoNumberStillGiveAList() {
		assertEquals(2, Place.parseList("[{\"name\":\"Cafe\",\"latitude\":25.03},{}]").size());
		assertEquals(1, Place.parseList("[{\"name\":\"Cafe\"},{\"latitude\":null},{\"name\":\"Park\"}]").size());
	}
}
