/*
 * Drives the scoreboard activity through its buttons, menu, dialogs and clock under Robolectric,
 * and also holds the static helpers that ConfiguracoesTest imports. Preferences are written before
 * start so that the activity reads them when it is created. Time moves only when passar advances
 * the paused main looper. Dialog answers go through clickDialog, which then runs the work the
 * click posted.
 */
package com.obleno.placardefutebol;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PlacarDeFutebolTest {

    static SharedPreferences preferences() {
        // This is the application's default preferences file, which both the scoreboard and the
        // settings screen read.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static PlacarDeFutebol start() {
        return Robolectric.buildActivity(PlacarDeFutebol.class).setup().get();
    }

    /** Builds the activity's own options menu and selects one of its items, as the action bar does. */
    static void clickMenu(Activity activity, int id) {
        // The popup is only a way to get an empty Menu; it is never shown.
        Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        // Inflating through the activity's own callback is what makes findItem return the real
        // item.
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(id));
    }

    /** Lets the clock run; the extra half second covers the ticks' small drift. */
    static void passar(int segundos) {
        // The 1000L keeps the product in long arithmetic; for example, passar(5) advances 5500 ms.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(segundos * 1000L + 500));
    }

    static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static void clickDialog(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling runs whatever the button handler posted to the main looper before the caller
        // asserts.
        shadowOf(getMainLooper()).idle();
    }

    static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void startShowsAnEmptyScoreboard() {
        PlacarDeFutebol placar = start();

        assertEquals("0", text(placar.gols1));
        assertEquals("0", text(placar.gols2));
        assertEquals("00:00", text(placar.cronometro));
        // Pause and stop stay off until play has been pressed once.
        assertFalse(placar.pause.isEnabled());
        assertFalse(placar.stop.isEnabled());
    }

    @Test
    public void goalButtonsAddToTheirSide() {
        PlacarDeFutebol placar = start();

        placar.marcarGol1.performClick();
        placar.marcarGol2.performClick();
        placar.marcarGol2.performClick();

        assertEquals("1", text(placar.gols1));
        assertEquals("2", text(placar.gols2));
    }

    @Test
    public void minusButtonsTakeAGoalOffButNotBelowZero() {
        PlacarDeFutebol placar = start();

        placar.marcarGol1.performClick();
        placar.marcarGol1.performClick();
        placar.menos1.performClick();
        placar.menos2.performClick();

        // Two goals minus one leaves side 1 at 1, while side 2's minus at zero has no effect.
        assertEquals("1", text(placar.gols1));
        assertEquals("0", text(placar.gols2));
    }

    @Test
    public void playPauseAndStopDriveTheClock() {
        PlacarDeFutebol placar = start();

        placar.play.performClick();
        assertFalse(placar.play.isEnabled());
        assertTrue(placar.pause.isEnabled());
        assertTrue(placar.stop.isEnabled());
        passar(5);
        assertEquals("00:05", text(placar.cronometro));

        placar.pause.performClick();
        assertTrue(placar.play.isEnabled());
        passar(5);
        // While paused, the 5.5 s of idle time leave the display unchanged.
        assertEquals("00:05", text(placar.cronometro));

        placar.play.performClick();
        // Play resumes from the paused value instead of restarting at zero.
        assertEquals("00:05", text(placar.cronometro));
        passar(2);
        assertEquals("00:07", text(placar.cronometro));

        placar.stop.performClick();
        // Stop both clears the display and restores the initial button states.
        assertEquals("00:00", text(placar.cronometro));
        assertTrue(placar.play.isEnabled());
        assertFalse(placar.pause.isEnabled());
        assertFalse(placar.stop.isEnabled());
    }

    @Test
    public void reachingTheGoalTargetEndsTheMatch() {
        // Periods are ignored while divTempo is off.
        preferences().edit().putBoolean("fimPorGols", true).putInt("golMaximo", 2).putInt("tempos", 2).commit();
        PlacarDeFutebol placar = start();

        placar.marcarGol2.performClick();
        placar.marcarGol1.performClick();
        placar.marcarGol1.performClick();
        // The match ends when side 1 reaches the target of 2, and the message lists side 1 first.
        assertEquals("Jogo encerrado! Placar final: 2 X 1", dialogMessage());

        clickDialog(AlertDialog.BUTTON_NEUTRAL);
        // The neutral answer starts a fresh match with both scores at zero.
        assertEquals("0", text(placar.gols1));
        assertEquals("0", text(placar.gols2));
    }

    @Test
    public void reachingTheTimeLimitEndsTheMatch() {
        preferences().edit().putBoolean("fimPorTempo", true).putLong("tempoMaximo", 60000).commit();
        ActivityController<PlacarDeFutebol> controller = Robolectric.buildActivity(PlacarDeFutebol.class).setup();
        PlacarDeFutebol placar = controller.get();
        // With a time limit set, scoring is off before the clock has started.
        assertFalse(placar.marcarGol1.isEnabled());

        placar.play.performClick();
        // Scoring stays on when the screen comes back while the clock runs.
        controller.pause().resume();
        assertTrue(placar.marcarGol1.isEnabled());
        placar.marcarGol1.performClick();
        // 61 s plus the 500 ms margin passes the 60000 ms limit, and the display stops at 01:00.
        passar(61);

        assertEquals("01:00", text(placar.cronometro));
        // When the clock reaches the limit it stops, so play becomes available again.
        assertTrue(placar.play.isEnabled());
        assertEquals("Jogo encerrado! Placar final: 1 X 0", dialogMessage());
    }

    @Test
    public void periodsCarryTheScoreAndRaiseTheGoalTarget() {
        preferences().edit().putBoolean("divTempo", true).putInt("tempos", 2)
                .putBoolean("fimPorGols", true).putInt("golMaximo", 1).commit();
        PlacarDeFutebol placar = start();

        placar.marcarGol1.performClick();
        // With a target of 1, the first goal ends the first period rather than the match.
        assertEquals("Tempo encerrado! \nPlacar atual: 1 X 0\n" + placar.getString(R.string.continuar), dialogMessage());
        clickDialog(AlertDialog.BUTTON_NEUTRAL);
        // The score carries into the next period instead of being cleared.
        assertEquals("1", text(placar.gols1));

        placar.marcarGol2.performClick();
        // At 1 X 1 nothing ends, so the target in the second period is above 1.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        placar.marcarGol2.performClick();
        // Side 2's second goal then ends the match at 1 X 2.
        assertEquals("Jogo encerrado! Placar final: 1 X 2", dialogMessage());
    }

    @Test
    public void resetStartsANewMatchFromTheSavedSettings() {
        PlacarDeFutebol placar = start();
        placar.marcarGol1.performClick();
        placar.play.performClick();
        passar(3);
        // The preference changes mid-match, so the assertions show that reset reads it again.
        preferences().edit().putBoolean("fimPorTempo", true).commit();

        clickMenu(placar, R.id.zerar);

        assertEquals("0", text(placar.gols1));
        assertEquals("00:00", text(placar.cronometro));
        assertTrue(placar.play.isEnabled());
        assertFalse(placar.stop.isEnabled());
        // The fresh match has a time limit and a stopped clock, so scoring is off.
        assertFalse(placar.marcarGol1.isEnabled());
    }

    @Test
    public void adIsLoadedAtStartShownOnResetAndResumeAndReloadedWhenClosed() {
        ActivityController<PlacarDeFutebol> controller = Robolectric.buildActivity(PlacarDeFutebol.class).setup();
        PlacarDeFutebol placar = controller.get();
        // The ad is already loaded by the end of setup, before any menu action.
        assertTrue(placar.mInterstitialAd.isLoaded());
        InterstitialAd ad = spy(placar.mInterstitialAd);
        // The spy replaces the field so that the calls made by the activity from here on are
        // recorded.
        placar.mInterstitialAd = ad;

        clickMenu(placar, R.id.zerar);
        verify(ad).show();
        // A load follows the show, which the test expects once the ad is closed.
        verify(ad).loadAd(any(AdRequest.class));

        controller.pause().resume();
        // Counts are cumulative: the reset gave one show and one load, and resuming gives the
        // second of each.
        verify(ad, times(2)).show();
        verify(ad, times(2)).loadAd(any(AdRequest.class));
    }

    @Test
    public void minutesTextUsesThreeDigitsFrom100Minutes() {
        preferences().edit().putLong("tempoMaximo", 5400000).commit();
        // The limit is stored in milliseconds: 5400000 / 60000 = 90 minutes, shown as 90:00.
        assertEquals("90:00", new Jogo(preferences()).getMinutosTexto());
        preferences().edit().putLong("tempoMaximo", 7200000).commit();
        // 7200000 ms is 120 minutes, which needs three minute digits in the text.
        assertEquals("120:00", new Jogo(preferences()).getMinutosTexto());
    }
}
