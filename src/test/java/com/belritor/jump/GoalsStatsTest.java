/*
 * Covers the goals page and the statistics chart. Goals are checked through the text of fixed view
 * ids after a test result or a profile switch. The chart is checked through RecordingCanvas, which
 * keeps the labels and path colors the chart view draws.
 */
package com.belritor.jump;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import android.widget.TextView;

import com.belritor.jump.application.AppPrefs;
import com.belritor.jump.ui.MainActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class GoalsStatsTest extends AppHarness {
    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void goalsFollowTheTestResultAndTheProfile() {
        AppPrefs.setTestHintShown(app, false);
        start();
        continueWithProfile();
        View goals = pager().goalsPage;
        click(view(mainView(), 100), 3);
        MainActivity.levelCounter.setValue(130);
        click(view(mainView(), 200), 4);
        // A result of 130 against the current goal of 250 gives 52%, and against the main goal of
        // 2500 gives 5.2, shown as 5%; view 7 stays hidden.
        assertEquals(app.getString(R.string.tab_goals_current) + " \u2012 250", text(goals, 2));
        assertEquals("52%", text(goals, 3));
        assertEquals(app.getString(R.string.tab_goals_main) + " \u2012 2500", text(goals, 4));
        assertEquals("5%", text(goals, 5));
        assertEquals(View.GONE, view(goals, 7).getVisibility());

        // Profile 102 gets 2500 and premium, is picked from the profile list as item 1 and
        // continued with view 53, which fills both bars and shows view 7.
        AppPrefs.setTestResult(app, 102, 2500);
        AppPrefs.setPremium(app, true);
        activity.onBackPressed();
        android.widget.ListView list = (android.widget.ListView) view(mainView(), 50);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        click(mainView(), 53);
        assertEquals("100%", text(goals, 3));
        assertEquals("100%", text(goals, 5));
        assertEquals(View.VISIBLE, view(goals, 7).getVisibility());
    }

    @Test
    public void goalPercentShowsNinetyNineUntilReached() {
        // 249 of 250 is 99.6%, shown as 99% and not rounded up to 100.
        AppPrefs.setTestResult(app, 1, 249);
        start();
        continueWithProfile();
        assertEquals("99%", text(pager().goalsPage, 3));
    }

    /** Records what the chart draws. */
    private static class RecordingCanvas extends Canvas {
        /**
         * Only drawText(String, float, float, Paint) and drawPath are overridden; every other draw
         * still goes to the 320 by 300 bitmap.
         */
        final List<String> texts = new ArrayList<>();
        final List<Integer> pathColors = new ArrayList<>();

        RecordingCanvas() {
            super(Bitmap.createBitmap(320, 300, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
        }

        @Override
        public void drawPath(Path path, Paint paint) {
            pathColors.add(paint.getColor());
        }
    }

    private RecordingCanvas drawChart() {
        View chart = view(pager().statsPage, 10);
        RecordingCanvas canvas = new RecordingCanvas();
        chart.draw(canvas);
        return canvas;
    }

    @Test
    public void chartDrawsTheProfilesHistories() {
        // A test history topping at 300 gives y labels in quarters, 75 to 300, along with x labels
        // 1 to 4, and each history is drawn as one path, two in different colors.
        AppPrefs.setTestHistory(app, 1, "300");
        AppPrefs.setWorkHistory(app, 1, "30,45,60");
        start();
        continueWithProfile();
        RecordingCanvas canvas = drawChart();
        assertTrue(canvas.texts.toString(), canvas.texts.containsAll(List.of("75", "150", "225", "300", "1", "2", "3", "4")));
        assertEquals(2, canvas.pathColors.size());
        assertNotEquals(canvas.pathColors.get(0), canvas.pathColors.get(1));
    }

    @Test
    public void emptyHistoryDrawsOnlyTheGrid() {
        // With no history, the y axis falls back to steps of 5 up to 20 and no path is drawn.
        start();
        continueWithProfile();
        RecordingCanvas canvas = drawChart();
        assertTrue(canvas.texts.toString(), canvas.texts.containsAll(List.of("5", "10", "15", "20", "1", "4")));
        assertEquals(0, canvas.pathColors.size());
    }
}
