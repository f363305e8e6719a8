/*
 * Tests the computations the chart pages draw from, with no UI. Diagrams are float[][] arrays in
 * which row 0 holds the day number of each column and the other rows hold values on a 0..100
 * scale. Cycle tests first write entries with store, then read them through
 * ovulationFragment.getDiagram or diaLife. BandCanvas stands in for a real canvas: draw calls it
 * with a fixed size, and it records the vertical shading bands and the texts drawn so the tests
 * can check them. The day-number test pins the date conversion that all of this relies on.
 */
package com.brasalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the Chart pages draw from: biorhythm values, cycle detection, day numbers. */
public class ChartRulesTest extends AppTest {

	/**
	 * Every biorhythm, diagram and store call in these tests is made against this application
	 * context.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void biorhythmsStartAtZeroOnTheBirthDayAndPeakAQuarterCycleLater() {
		settingsFragment.motherBD = ConceptioDeMente.getDate("1/1/1990");
		// A 34-column diagram over a 34-day window starting at birth gives one day per column, so
		// column i is the day motherBD + i.
		float[][] dia = new biorhythm(context, settingsFragment.motherBD, settingsFragment.motherBD + 34, 0).getBiorhythmDiagram(34);

		// Rows 1, 2 and 5 (physical 23 days, emotional 28, intellectual 33) run 0..100 with 50 as zero.
		assertEquals(settingsFragment.motherBD + 7, dia[0][7], 0);
		assertEquals(50, dia[1][0], 0.01);
		assertEquals(50, dia[2][0], 0.01);
		assertEquals(50, dia[5][0], 0.01);
		// Day 7 is a quarter of the 28-day emotional cycle, so the sine tops out at 100. Day 21,
		// three quarters through, gives 0.
		assertEquals(100, dia[2][7], 0.01);
		assertEquals(0, dia[2][21], 0.01);
		// After one full 23-day physical cycle, the value is back at the zero line, 50.
		assertEquals(50, dia[1][23], 0.01);
		assertEquals(50 + 50 * Math.sin(2 * Math.PI * 10 / 33), dia[5][10], 0.01);
	}

	@Test
	public void biorhythmDiagramSpreadsItsColumnsOverTheWholeWindow() {
		settingsFragment.motherBD = ConceptioDeMente.getDate("1/1/1990");
		int start = settingsFragment.motherBD + 10000;
		// With 1080 columns over 2000 days, the last column falls on day start + 1998, not on the
		// window end.
		float[][] dia = new biorhythm(context, start, start + 2000, 0).getBiorhythmDiagram(1080);

		assertEquals(start, dia[0][0], 0);
		assertEquals(start + 1998, dia[0][1079], 0);
	}

	@Test
	public void biorhythmsReachTheLastDayOfTheirWindow() {
		settingsFragment.motherBD = ConceptioDeMente.getDate("1/1/1990");
		int start = settingsFragment.motherBD + 10000;
		// The calendar asks 60 samples for a month: its 31st day is one of them.
		assertEquals(start + 30, new biorhythm(context, start, start + 30, 0).getBiorhythmDiagram(60)[0][30], 0);

		// A day picked at the end of the chart shows its values (of the last column, 1998, when 1080
		// columns spread over 2000 days), not -102%.
		for (int span : new int[] {60, 2000}) {
			// needDate is the day the chart labels. It is set to the window end, so the label must
			// show a value the chart actually has.
			ConceptioDeMente.needDate = start + span;
			biorhythm chart = new biorhythm(context, start, start + span, 0);
			BandCanvas canvas = new BandCanvas(start);
			chart.draw(canvas);
			String label = context.getString(R.string.physical) + " " + ConceptioDeMente.getCorrectDate(start + span) + " ";
			// The percentage is (value − 50) × 2, so a value of 0 reads −100%. The day looked up
			// is start + 60 for the short window, and start + 1998, the last column, for the long
			// one.
			assertTrue(canvas.texts.toString(), canvas.texts.contains(label + (int) ((chart.getPrsForDate(biorhythm.physical, start + Math.min(span, 1998)) - 50) * 2) + "%"));
		}
	}

	@Test
	public void cycleChartPeaksOnTheOvulationStoredInADetectedCycle() {
		int start = ConceptioDeMente.getDate("1/3/2020");
		for (int day = 0; day < 4; day++) {
			// Two 4-day bleeding runs 30 days apart, plus one ovulation mark of 50 on day 16,
			// define a single cycle.
			store(start + day, 2, 0);
			store(start + 30 + day, 2, 0);
		}
		store(start + 16, 0, 50);

		// The two bleeding runs make one cycle start..start+30, whose curve peaks on its ovulation
		// (not on the 14th day that a 28-day period gives).
		float[][] dia = ovulationFragment.getDiagram(context, start, start + 30, 30);
		// The date under the curve's highest column must be the stored ovulation day.
		assertEquals(start + 16, dia[0][indexOfMax(dia[1])], 0);
	}

	@Test
	public void cycleDiagramCoversItsWindowAndPeaksAt100() {
		settingsFragment.lastMenstruation = ConceptioDeMente.getDate("1/3/2020");
		int start = settingsFragment.lastMenstruation;
		// The window spans 45 days in 30 columns. The last column is start + 43, and the curve is
		// scaled so that its maximum is 100.
		float[][] dia = ovulationFragment.getDiagram(context, start, start + 45, 30);

		assertEquals(start + 43, dia[0][29], 0);
		assertEquals(100, dia[1][indexOfMax(dia[1])], 0.001);
	}

	@Test
	public void cycleChartShadesTheBleedingDaysAndTheFiveDaysBefore() {
		int bleeding = ConceptioDeMente.getDate("10/3/2020");
		for (int day = 0; day < 4; day++) store(bleeding + day, 2, 0);
		// The hand-built diagram covers 21 days, from 10 before the bleeding to 10 after, with a
		// flat value of 50.
		int start = bleeding - 10;
		float[][] dia = new float[3][21];
		for (int i = 0; i < 21; i++) {
			dia[0][i] = start + i;
			dia[1][i] = 50;
		}
		BandCanvas canvas = new BandCanvas(start);
		new diaLife(context, start, start + 20, dia, 2).draw(canvas);

		// Red marks each of the four bleeding days, and blue marks the five days before them. Days
		// come back in drawing order.
		assertEquals(Arrays.asList(bleeding, bleeding + 1, bleeding + 2, bleeding + 3),
				canvas.days(context.getResources().getColor(R.color.myColorRed)));
		assertEquals(Arrays.asList(bleeding - 5, bleeding - 4, bleeding - 3, bleeding - 2, bleeding - 1),
				canvas.days(context.getResources().getColor(R.color.myColorBlueBlue)));
	}

	@Test
	public void dayNumbersCountFromTheFirstOf1901AndKnowLeapYears() {
		assertEquals(1, ConceptioDeMente.getDate("1/1/1901"));
		// January's 31 days plus February's 28 in 1901 put 1 March on day 60.
		assertEquals(60, ConceptioDeMente.getDate("1/3/1901"));
		// 2024 is a leap year, so 28 Feb to 1 Mar spans 29 Feb and differs by 2.
		assertEquals(2, ConceptioDeMente.getDate("1/3/2024") - ConceptioDeMente.getDate("28/2/2024"));
		assertEquals(366, ConceptioDeMente.getDate("1/1/2025") - ConceptioDeMente.getDate("1/1/2024"));
		// A string that is not a date gives 0.
		assertEquals(0, ConceptioDeMente.getDate("today"));

		// getCorrectDate is the inverse conversion and writes d/m/yyyy without zero padding,
		// including across a leap day and a year end.
		assertEquals("29/2/2024", ConceptioDeMente.getCorrectDate(ConceptioDeMente.getDate("29/2/2024")));
		assertEquals("1/1/2024", ConceptioDeMente.getCorrectDate(ConceptioDeMente.getDate("31/12/2023") + 1));
		assertEquals("31/12/2024", ConceptioDeMente.getCorrectDate(ConceptioDeMente.getDate("1/1/2025") - 1));
	}

	private void store(int date, int bleeding, int ovulation) {
		sqlDatabase db = new sqlDatabase(context, sqlDatabase.TABLE_NAME, null, 1);
		// Entry fields in order: id, date string, weight, temperature, bleeding, ovulation, two
		// texts, and a last 0.
		db.addEntry(new Entry(0, ConceptioDeMente.getCorrectDate(date), 0f, 0f, bleeding, ovulation, "", "", 0));
		db.close();
	}

	/**
	 * Strict > keeps the earliest index on ties; an empty array gives 0.
	 */
	private static int indexOfMax(float[] values) {
		int max = 0;
		for (int i = 1; i < values.length; i++)
			if (values[i] > values[max]) max = i;
		return max;
	}

	/** Records the days of the full-height bands diaLife shades, and the texts drawn, on a 1100 x 800 canvas. */
	private static class BandCanvas extends Canvas {
		private final int start;
		private final List<int[]> bands = new ArrayList<int[]>();
		private final List<String> texts = new ArrayList<String>();

		BandCanvas(int start) {
			this.start = start;
		}

		@Override
		public int getWidth() {
			// draw lays out its plot from this fixed size: the plot starts at x = 100, and the
			// date axis sits at 800 − 70 = 730.
			return 1100;
		}

		@Override
		public int getHeight() {
			return 800;
		}

		@Override
		public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
			// A band line runs from the top of the plot (y 100) down to the date axis (height - 70).
			if (startX == stopX && 100 == startY && 730 == stopY)
				bands.add(new int[] {start + Math.round((startX - 100) / 50), paint.getColor()});
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			// Every text is kept, so the tests can search for a full label.
			texts.add(text);
		}

		/**
		 * Returns the band days drawn in this color, in drawing order.
		 */
		List<Integer> days(int color) {
			List<Integer> days = new ArrayList<Integer>();
			for (int[] band : bands)
				if (band[1] == color) days.add(band[0]);
			return days;
		}
	}
}
