/*
 * Checks the settings screen against the main scoreboard through the shared preferences file. A
 * test seeds preferences, opens the screen through the main menu with abrir, and reaches its
 * preference widgets with fragment. Saving happens when the settings activity is paused. The main
 * screen is paused first and resumed after the settings screen pauses, which is how a return from
 * settings is simulated.
 */
package com.obleno.placardefutebol;

import static com.obleno.placardefutebol.PlacarDeFutebolTest.clickDialog;
import static com.obleno.placardefutebol.PlacarDeFutebolTest.clickMenu;
import static com.obleno.placardefutebol.PlacarDeFutebolTest.dialogMessage;
import static com.obleno.placardefutebol.PlacarDeFutebolTest.preferences;
import static com.obleno.placardefutebol.PlacarDeFutebolTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ConfiguracoesTest {

    /** Opens the settings from the main screen's menu, with the Intent that the menu sent. */
    static ActivityController<Configuracoes> abrir(PlacarDeFutebol placar) {
        // Selecting the item only records a start request, so the Intent must be pulled from the
        // shadow before anything else consumes it.
        clickMenu(placar, R.id.action_settings);
        Intent intent = shadowOf(placar).getNextStartedActivity();
        // setup runs create, start and resume, so the fragment is attached and has read the
        // preferences before the method returns.
        return Robolectric.buildActivity(Configuracoes.class, intent).setup();
    }

    /**
     * The settings activity places its fragment in the window's content container, which is why it
     * is looked up by android.R.id.content and cast.
     */
    static Configuracoes.MyPreferenceFragment fragment(ActivityController<Configuracoes> configuracoes) {
        return (Configuracoes.MyPreferenceFragment) configuracoes.get().getFragmentManager()
                .findFragmentById(android.R.id.content);
    }

    @Test
    public void settingsMenuItemOpensConfiguracoes() {
        PlacarDeFutebol placar = PlacarDeFutebolTest.start();

        clickMenu(placar, R.id.action_settings);

        // getNextStartedActivity removes the recorded Intent, so a second call in the same test
        // would not see it.
        assertEquals(Configuracoes.class.getName(),
                shadowOf(placar).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void showsTheSavedValues() {
        // fimPorTempo is left unset, which the test expects to leave the minutes option unchecked.
        preferences().edit().putBoolean("limite", true).putBoolean("fimPorGols", true)
                .putBoolean("divTempo", true).putInt("golMaximo", 3)
                .putLong("tempoMaximo", 2700000).putInt("tempos", 4).commit();

        Configuracoes.MyPreferenceFragment tela = fragment(abrir(PlacarDeFutebolTest.start()));

        assertTrue(tela.preferenciasEncerramento.isChecked());
        assertTrue(tela.defineGols.isChecked());
        assertFalse(tela.defineMinutos.isChecked());
        assertTrue(tela.divisaoTempos.isChecked());
        assertEquals("3", tela.quantidadeGols.getValue());
        // The saved limit is in milliseconds and the list holds minutes: 2700000 / 60000 = 45.
        assertEquals("45", tela.quantidadeMinutos.getValue());
        assertEquals("4", tela.quantidadeTempos.getValue());
    }

    @Test
    public void uncheckingTheEndOptionUnchecksGoalsMinutesAndPeriods() {
        preferences().edit().putBoolean("limite", true).putBoolean("fimPorGols", true)
                .putBoolean("fimPorTempo", true).putBoolean("divTempo", true).commit();
        Configuracoes.MyPreferenceFragment tela = fragment(abrir(PlacarDeFutebolTest.start()));

        // The first row of the screen is PreferenciasEncerramento; a click on it toggles it.
        tela.getPreferenceScreen().onItemClick(null, null, 0, 0);

        // One click also clears the three dependent options, even though each was saved as true.
        assertFalse(tela.preferenciasEncerramento.isChecked());
        assertFalse(tela.defineGols.isChecked());
        assertFalse(tela.defineMinutos.isChecked());
        assertFalse(tela.divisaoTempos.isChecked());
    }

    @Test
    public void leavingSavesEveryValueAsJogoReadsIt() {
        ActivityController<Configuracoes> configuracoes = abrir(PlacarDeFutebolTest.start());
        Configuracoes.MyPreferenceFragment tela = fragment(configuracoes);
        tela.preferenciasEncerramento.setChecked(true);
        tela.defineMinutos.setChecked(true);
        tela.divisaoTempos.setChecked(true);
        tela.quantidadeMinutos.setValue("45");
        tela.quantidadeTempos.setValue("3");
        tela.quantidadeGols.setValue("10");

        // The values are written only on pause, so Jogo would see nothing before this call.
        configuracoes.pause();

        Jogo jogo = new Jogo(preferences());
        assertTrue(jogo.limite);
        assertTrue(jogo.isFimPorTempo());
        assertFalse(jogo.fimPorGols);
        assertTrue(jogo.divTempo);
        // The minutes value "45" comes back from Jogo as milliseconds: 45 × 60000 = 2700000.
        assertEquals(2700000L, (long) jogo.getMinutosMaximo());
        assertEquals(3, jogo.getTempos());
        assertEquals(10, jogo.golsMaximo);
    }

    @Test
    public void returningAsksToRestartWithTheNewSettings() {
        ActivityController<PlacarDeFutebol> principal =
                Robolectric.buildActivity(PlacarDeFutebol.class).setup();
        PlacarDeFutebol placar = principal.get();
        // A goal makes the running match differ from a new one, so the effect of each answer can
        // be seen in gols1.
        placar.marcarGol1.performClick();

        // Não keeps the running match.
        principal.pause();
        // The main screen is paused before settings open and resumed only after they pause, in the
        // same order as a real return.
        abrir(placar).pause();
        principal.resume();
        assertEquals(placar.getString(R.string.reiniciar), dialogMessage());
        clickDialog(AlertDialog.BUTTON_NEGATIVE);
        // The score of 1 survives, so the negative answer kept the match.
        assertEquals("1", text(placar.gols1));

        // Sim starts a new match with the time limit just saved.
        principal.pause();
        ActivityController<Configuracoes> configuracoes = abrir(placar);
        // Only the time limit changes on this second visit, so the assertions below can tie the
        // new match to it.
        fragment(configuracoes).defineMinutos.setChecked(true);
        configuracoes.pause();
        principal.resume();
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals("0", text(placar.gols1));
        assertTrue(placar.jogo.isFimPorTempo());
        // With a time limit and the clock stopped, scoring is off until play is pressed.
        assertFalse(placar.marcarGol1.isEnabled());
    }
}
