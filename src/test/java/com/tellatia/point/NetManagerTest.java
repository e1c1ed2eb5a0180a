/*
 * NetManager.execute sends a path and key/value pairs to a local server and returns the reply
 * body. The server echoes the request, which shows the unpaired last argument dropped and "u 1"
 * encoded as u+1. With no server, the result is "".
 */
package com.tellatia.point;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PointSiteServer;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NetManagerTest {
	@After
	public void tearDown() {
		StandInServer.stopAll();
	}

	@Test
	public void postsFormPairsAndReturnsBody() throws Exception {
		PointSiteServer.start();
		assertEquals("/point/add?uid=u+1&pt=10", NetManager.execute("point/add", "uid", "u 1", "pt", "10", "unpaired"));
	}

	@Test
	public void serverDownGivesEmptyString() {
		assertEquals("", NetManager.execute("point/add", "uid", "u1"));
	}
}
