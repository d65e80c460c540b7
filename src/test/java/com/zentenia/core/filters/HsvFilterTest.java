/*
 * Checks HsvFilter.getDistData on a 40 by 40 grid with a square outline from (10,10) to (30,30).
 * Cells outside the square hold 0. Cells on the edge hold at least 1, and values rise towards the
 * centre.
 */
package com.zentenia.core.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The lips feather map: distance to the outline inside it, 0 outside. */
@RunWith(RobolectricTestRunner.class)
public class HsvFilterTest {

	@Test
	public void distanceGrowsTowardsTheCentreOfTheOutline() {
		// The square is symmetric, so the tests hold whichever index is x.
		int[][] dist = new HsvFilter().getDistData(40, 40, Arrays.asList(
				new PointF(10, 10), new PointF(30, 10), new PointF(30, 30), new PointF(10, 30)));

		// (5,20), (20,35) and (39,39) lie outside the square, so each holds 0.
		assertEquals(0, dist[5][20]);
		assertEquals(0, dist[20][35]);
		assertEquals(0, dist[39][39]);
		// A corner and an edge cell count as inside, with at least 1.
		assertTrue(dist[10][10] >= 1);
		assertTrue(dist[20][10] >= 1);
		// The centre (20,20) is farther from the outline than a cell one step inside an edge,
		// along either axis.
		assertTrue(dist[20][20] > dist[20][11]);
		assertTrue(dist[20][20] > dist[11][20]);
	}
}
