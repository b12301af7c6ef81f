package com.prirara.launchpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.prirara.testing.AppTestRunner;

/** The badge counts taken from an unread-count answer (fresh or cached). */
@RunWith(AppTestRunner.class)
public class UnreadCountMangerTest {

	@Test
	public void onlyAGoodAnswerChangesTheCounts() {
		UnreadCountManger counts = UnreadCountManger.getInstance();
		assertTrue(counts.setUnreadCountData("{\"object\":{\"code\":200,\"unreadAssessmentCount\":3,\"unreadHomeworkCount\":120}}"));
		assertEquals(3, counts.getUnreadAssessmentCount());
		assertEquals(120, counts.getUnreadHomeworkCount());

		assertFalse(counts.setUnreadCountData("{\"object\":{\"code\":401,\"message\":\"The token is not valid\"}}"));
		assertFalse(counts.setUnreadCountData(null));
		assertFalse(counts.setUnreadCountData("Server error"));
		assertEquals(3, counts.getUnreadAssessmentCount());
		assertEquals(120, counts.getUnreadHomeworkCount());
	}
}
