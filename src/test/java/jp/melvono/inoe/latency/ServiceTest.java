/*
 * Calls each of the six service wrappers directly against the stub and checks the answers. Posting
 * a wait returns a 23-character day id that later posts reuse. The wait list and the archive
 * reflect the posts, deleting removes a post, and the schedule reports its closing minute and time
 * ranges. A second test points the base URL at an unused port and checks the failure message.
 */
package jp.melvono.inoe.latency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import jp.melvono.inoe.ad.Connect;

import net.arnx.jsonic.JSON;

import org.junit.Test;

import service.Service_UsjWaiterService;

public class ServiceTest extends AppTest {

	@Test
	public void theSixCallsReachTheServiceAndReturnItsAnswers() throws Exception {
		// An empty id asks the service for a new one. Passing that id with the next post returns
		// the same id.
		String onedayId = Service_UsjWaiterService.SetWaitTime(1, "シアター", 20, "");
		assertEquals(23, onedayId.length());
		assertEquals(onedayId, Service_UsjWaiterService.SetWaitTime(1, "コースター", 40, onedayId));

		Map<String, List<Map<String, String>>> wait = JSON.decode(Service_UsjWaiterService.GetWaitTime(1, onedayId));
		// The coaster comes first, and its posted wait is reported as SUB_WAIT with the day id
		// attached.
		Map<String, String> coaster = wait.get("DataList").get(0);
		assertEquals("40分", coaster.get("SUB_WAIT"));
		assertEquals(onedayId, coaster.get("ONEDAY_ID"));

		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		assertEquals("[\"シアター\",\"コースター\"]", Service_UsjWaiterService.GetArchiveAttractionNames(1, today));
		// A day with no posts gives an empty JSON array rather than an error.
		assertEquals("[]", Service_UsjWaiterService.GetArchiveAttractionNames(1, "20000101"));
		Map<String, List<Map<String, String>>> archive = JSON.decode(Service_UsjWaiterService.GetArchiveWaitTime(1, "シアター", today));
		assertEquals("20分", archive.get("DataList").get(0).get("WAIT"));

		// Deleting needs the post's input time, attraction and day id. The reply is "1", and the
		// name then leaves today's archive names.
		assertEquals("1", Service_UsjWaiterService.DelWaitTime(1, coaster.get("INPUT_TIME"), "コースター", onedayId));
		assertEquals("[\"シアター\"]", Service_UsjWaiterService.GetArchiveAttractionNames(1, today));

		Map<String, Object> schedule = JSON.decode(Service_UsjWaiterService.GetSchedule(1));
		// 1440 minutes is 24:00, the stub's closing time.
		assertEquals(1440, ((Number) schedule.get("CloseMinute")).intValue());
		assertEquals("0/1/1438/1439", ((List<Map<String, String>>) schedule.get("DataList")).get(0).get("TIME_RANGE"));
	}

	@Test
	public void aCallThatCannotReachTheServiceThrowsWithAMessage() {
		// Nothing listens on port 1, so the connection fails and Connect wraps the error with the
		// operation name.
		System.setProperty(Connect.BASE_URL_PROPERTY, "http://localhost:1");
		try {
			Service_UsjWaiterService.GetSchedule(1);
			fail();
		} catch (IllegalStateException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("GetSchedule: "));
		}
	}
}
