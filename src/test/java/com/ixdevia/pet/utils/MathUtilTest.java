/*
 * Checks MathUtil's formulas against values worked by hand. getSportActivity and getHappyRate take
 * a pet size, lists of 5-minute step counts and a human pace, and getAvgHappyRate takes Days
 * stored through DayServer and SportServer. at() and day() turn date strings and (minute, steps,
 * mode) triples into stored rows, and each expected value is written as the sum it stands for.
 */
package com.ixdevia.pet.utils;

import static org.junit.Assert.assertEquals;

import com.ixdevia.pet.database.db.Day;
import com.ixdevia.pet.database.db.Sport;
import com.ixdevia.pet.server.DayServer;
import com.ixdevia.pet.server.SportServer;

import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The happy rate and activity rules the home and day screens show. */
@RunWith(RobolectricTestRunner.class)
public class MathUtilTest {

	/**
	 * The first case sums 349 + 700 + 1398 + 2100 = 4547, giving 4547 / 20 = 227.35.
	 */
	@Test
	public void sportActivityWeighsStepsByBonusAndPetSize() {
		// size 2 (factor 1): below the human pace x1, from it x2, from 700 x3; the sum over 20
		assertEquals((349 + 350 * 2 + 699 * 2 + 700 * 3) / 20.0, MathUtil.getSportActivity(2, Arrays.asList(349, 350, 699, 700), 350), 1e-9);
		// With pace 400, 350 is below it (x1) while 700 still gets x3, so the x3 step begins at
		// 700 whatever the pace.
		assertEquals((350 + 700 * 3) / 20.0, MathUtil.getSportActivity(2, Arrays.asList(350, 700), 400), 1e-9);
		// Size 4 weighs by 3: ten steps below the pace give 10 * 3 / 20 = 1.5.
		assertEquals(10 * 3 / 20.0, MathUtil.getSportActivity(4, Arrays.asList(10), 350), 1e-9);
		assertEquals(0, MathUtil.getSportActivity(0, Arrays.asList(0, 0, 0), 350), 0);
	}

	@Test
	public void happyRateIs60WhenCalmElseTheBestWindowBetween40And100() {
		// Equal low counts give 60, for size 2 and size 0 alike.
		assertEquals(60, MathUtil.getHappyRate(2, Arrays.asList(5, 5, 5), 350));
		assertEquals(60, MathUtil.getHappyRate(0, Arrays.asList(3, 3, 3), 350));
		// 40 is the floor: one window of 17 steps gives it, not less.
		assertEquals(40, MathUtil.getHappyRate(2, Arrays.asList(17, 0, 0), 350));
		assertEquals(74, MathUtil.getHappyRate(2, Arrays.asList(200, 10, 0), 350));
		assertEquals(51, MathUtil.getHappyRate(1, Arrays.asList(0, 200, 0), 350));
		// A window at exactly the human pace reaches the top, 100.
		assertEquals(100, MathUtil.getHappyRate(2, Arrays.asList(0, 350, 0), 350));
	}

	@Test
	public void averageHappyRateFillsTheDayBetweenFirstRecordAndSyncWith60() throws Exception {
		// a lively evening: 3 x 1500 steps (100 a minute) and a mode-0 record (60 a minute)
		Day evening = day("2024-03-05", 22 * 60, 1500, 1, 22 * 60 + 5, 1500, 1, 22 * 60 + 10, 1500, 1, 22 * 60 + 15, 800, 0);
		// a lazy night: 3 x 50 steps (40 a minute) and 500 steps (half the steps)
		Day night = day("2024-03-06", 60, 50, 1, 65, 50, 1, 70, 50, 1, 75, 500, 1);
		Date before = at("2024-03-01", 8 * 60), after = at("2024-03-10", 9 * 60);
		// neither the first record nor the sync that day: the whole day counts
		assertEquals((1800 + 1420 * 60) / 1440, MathUtil.getAvgHappyRate(2, before, after, evening));
		// the first record that day: from it on
		assertEquals((1800 + 100 * 60) / 120, MathUtil.getAvgHappyRate(2, at("2024-03-05", 22 * 60), after, evening));
		// the sync that day: up to it
		assertEquals((850 + 70 * 60) / 90, MathUtil.getAvgHappyRate(2, before, at("2024-03-06", 90), night));
		// both: between them
		assertEquals((850 + 10 * 60) / 30, MathUtil.getAvgHappyRate(2, at("2024-03-06", 60), at("2024-03-06", 90), night));
		// a step record that starts and ends in the same minute: no time of its own, the rest of the day is 60
		Day brief = day("2024-03-07");
		Sport s = new Sport();
		s.setDay(brief);
		s.setStartTime(at("2024-03-07", 60));
		s.setEndTime(s.getStartTime());
		s.setStepCount(500);
		s.setMode(1);
		new SportServer(RuntimeEnvironment.getApplication()).addSportData(s);
		// Re-read by id, as day() does, after the record is stored.
		assertEquals(60, MathUtil.getAvgHappyRate(2, before, after, new DayServer(RuntimeEnvironment.getApplication()).dayDao.queryForId(brief.getId())));
	}

	private static Date at(String date, int minute) throws Exception {
		// Local midnight of the date plus the minutes, in long arithmetic.
		return new Date(new java.text.SimpleDateFormat("yyyy-MM-dd").parse(date).getTime() + minute * 60000L);
	}

	/** A stored day with 5-minute records: (minute, steps, mode) triples. */
	private static Day day(String date, int... records) throws Exception {
		DayServer days = new DayServer(RuntimeEnvironment.getApplication());
		Day day = new Day();
		day.setDate(at(date, 0));
		days.addDay(day);
		SportServer sports = new SportServer(RuntimeEnvironment.getApplication());
		// Steps through triples; a length that is not a multiple of 3 runs off the array with
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < records.length; i += 3) {
			Sport sport = new Sport();
			sport.setDay(day);
			sport.setStartTime(at(date, records[i]));
			sport.setEndTime(at(date, records[i] + 5));
			sport.setStepCount(records[i + 1]);
			sport.setMode(records[i + 2]);
			sports.addSportData(sport);
		}
		return days.dayDao.queryForId(day.getId());
	}
}
