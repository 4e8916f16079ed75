/*
 * Test helpers that read and change the backend replacement's Store directly, without going
 * through the app. Each method holds Store.LOCK for its whole body, so its work does not
 * interleave with other code that takes that lock. Each returns plain ids, counts or strings for
 * the tests to compare.
 */
package backend;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** For the log tests: journeys and logs put straight into the backend replacement, and what it holds. */
public final class LogsOnServer {
	private LogsOnServer() {
	}

	/** A past journey ("start-end") of the user, as addMileageV2 leaves it. */
	public static int journey(int userId, String start, String end) {
		synchronized (Store.LOCK) {
			Store.Journey j = new Store.Journey();
			j.id = Store.nextId();
			j.userId = userId;
			j.startAddress = start;
			j.endAddress = end;
			// The set-off date and the distance are fixed values, the same for every journey made
			// here.
			j.setOffDate = "2024-05-01";
			j.distance = 1000;
			j.created = j.updated = Store.now();
			Store.journeys.put(j.id, j);
			return j.id;
		}
	}

	/** A log of the journey, as uploadLogV3 leaves it, with the given local photo files. */
	public static int log(int journeyId, String text, String... photos) throws Exception {
		synchronized (Store.LOCK) {
			Store.Log l = new Store.Log();
			l.id = Store.nextId();
			l.journeyId = journeyId;
			// The owner is copied from the journey, so journeyId must already be in Store.journeys
			// or this line throws.
			l.userId = Store.journeys.get(journeyId).userId;
			l.content = text;
			for (String p : photos) {
				// Each photo is read whole from its local path and passed to saveImage together
				// with that path.
				l.images.add(Store.saveImage(Files.readAllBytes(Paths.get(p)), p));
			}
			l.time = Store.now();
			Store.logs.put(l.id, l);
			return l.id;
		}
	}

	public static void deleteJourney(int journeyId) {
		synchronized (Store.LOCK) {
			// Only the journey is removed; its logs stay in Store.logs.
			Store.journeys.remove(journeyId);
		}
	}

	/** The journey's logs, newest first, each as its text and its photo count ("text/2"). */
	public static List<String> logs(int journeyId) {
		synchronized (Store.LOCK) {
			List<String> out = new ArrayList<String>();
			for (Store.Log l : Store.logsOf(journeyId)) {
				out.add(l.content + "/" + l.images.size());
			}
			return out;
		}
	}

	public static int likes(int logId) {
		synchronized (Store.LOCK) {
			return Logs.likes(logId);
		}
	}

	/** The log's comments, each as "speaker>receiver:text" (receiver empty for a top-level one). */
	public static List<String> comments(int logId) {
		synchronized (Store.LOCK) {
			List<String> out = new ArrayList<String>();
			for (Store.LogComment c : Store.logComments.values()) {
				// Comments for this log are found by scanning every stored comment.
				if (c.logId == logId) {
					Store.User r = Store.user(c.receiveUserId);
					out.add(Store.user(c.userId).nickName + ">" + (r == null ? "" : r.nickName) + ":" + c.content);
				}
			}
			return out;
		}
	}

	public static int journeyReports(int journeyId) {
		synchronized (Store.LOCK) {
			int n = 0;
			for (com.google.gson.JsonObject o : Store.reports) {
				// A report counts when Json.s gives "reportJourney" for reportType and Json.i
				// gives this journey's id for journeyId.
				n += "reportJourney".equals(Json.s(o, "reportType", "")) && Json.i(o, "journeyId", 0) == journeyId ? 1 : 0;
			}
			return n;
		}
	}
}
