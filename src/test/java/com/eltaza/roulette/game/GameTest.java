/*
 * Robolectric tests for the game screen. Setup opens it the way a player does: the title's offline
 * button, then the American choice in the mode dialog, then the intent that choice starts. The
 * tests check the title and chip counter, the bell sound on touch, the analysis and back buttons,
 * and both TouchManager variants. The bell is checked by reading SoundManager's static mSePlayer
 * array through reflection and looking at the shadow player's state.
 */
package com.eltaza.roulette.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.eltaza.roulette.R;
import com.eltaza.roulette.TitleActivity;
import com.eltaza.roulette.analyze.AnalyzeActivity;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

	private Activity game;

	@Before
	public void openGameFromTitle() {
		// Gives every media source an empty MediaInfo, so the players SoundManager creates can be
		// prepared under ShadowMediaPlayer.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		Activity title = Robolectric.buildActivity(TitleActivity.class).setup().get();
		title.findViewById(R.id.button_offline).performClick();
		Dialog mode = ShadowDialog.getLatestDialog();
		mode.findViewById(R.id.button_american).performClick();
		// Choosing a mode dismisses the dialog before the game starts.
		assertFalse(mode.isShowing());
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
	}

	/**
	 * Builds an event with the given number of pointers, where pointer i has id i and sits at
	 * (10·i, 20·i); down time and event time are both the current uptime.
	 */
	private static MotionEvent event(int action, int pointers) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
		for (int i = 0; i < pointers; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = 10 * i;
			coords[i].y = 20 * i;
		}
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** Whether the bell rang since the last call. */
	private static boolean bellRang() throws Exception {
		// Idles the main looper first, so any posted start of the bell has run before the state is
		// read.
		ShadowLooper.idleMainLooper();
		Field field = SoundManager.class.getDeclaredField("mSePlayer");
		field.setAccessible(true);
		MediaPlayer bell = ((MediaPlayer[]) field.get(null))[SoundManager.ESOUND_BELL];
		boolean rang = shadowOf(bell).getState() == ShadowMediaPlayer.State.STARTED;
		// Pausing the bell after a hit means the next call reports true only if the bell was
		// started again.
		if (rang) {
			bell.pause();
		}
		return rang;
	}

	@Test
	public void gameScreenShowsTheWheelAndChipsRingsOnTouchAndOpensAnalysis() throws Exception {
		assertEquals(game.getString(R.string.american), game.getTitle().toString());
		int chips = Integer.parseInt(((TextView) game.findViewById(R.id.chips)).getText().toString());
		// charge is static and its effect outlives the activity: a newly built GameActivity shows
		// the old count plus 250.
		GameActivity.charge(250);
		Activity again = Robolectric.buildActivity(GameActivity.class).setup().get();
		assertEquals("" + (chips + 250), ((TextView) again.findViewById(R.id.chips)).getText().toString());

		View table = game.findViewById(R.id.main);
		// Touching down on the table rings the bell, and lifting the finger does not ring it
		// again.
		table.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 1));
		assertTrue(bellRang());
		table.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 1));
		assertFalse(bellRang());

		game.findViewById(R.id.analyze_button).performClick();
		// The analyze button starts AnalyzeActivity, and back finishes the game.
		assertEquals(AnalyzeActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		game.findViewById(R.id.back_button).performClick();
		assertTrue(game.isFinishing());
	}

	@Test
	public void touchManagersMapActionsAndPointers() throws Exception {
		// The argument 7 selects the multi-touch manager and 6 the single-touch one.
		assertTrue(TouchManager.getInstance(7) instanceof MultiTouchManager);
		assertTrue(TouchManager.getInstance(6) instanceof SingleTouchManager);
		View view = game.findViewById(R.id.main);

		TouchManager multi = new MultiTouchManager();
		// Puts pointer index 1 into the action's index bits: ACTION_POINTER_DOWN is 5 and the
		// shift is 8, so the action is 5 | 256 = 261.
		int secondDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		// The multi-touch manager rings for a second finger going down, and it handles move and
		// cancel without ringing again.
		assertTrue(multi.onTouch(view, event(secondDown, 2)));
		assertTrue(bellRang());
		assertTrue(multi.onTouch(view, event(MotionEvent.ACTION_MOVE, 2)));
		assertTrue(multi.onTouch(view, event(MotionEvent.ACTION_CANCEL, 2)));
		assertFalse(bellRang());
		// It does not handle hover, so it returns false.
		assertFalse(multi.onTouch(view, event(MotionEvent.ACTION_HOVER_MOVE, 1)));

		TouchManager single = new SingleTouchManager();
		// The single-touch manager ignores a second pointer going down and does not ring, but
		// handles a plain down and move.
		assertFalse("a second pointer is not the single touch's", single.onTouch(view, event(secondDown, 2)));
		assertFalse(bellRang());
		assertTrue(single.onTouch(view, event(MotionEvent.ACTION_DOWN, 1)));
		assertTrue(bellRang());
		assertTrue(single.onTouch(view, event(MotionEvent.ACTION_MOVE, 1)));
		assertFalse(bellRang());
	}
}
