/*
 * Holds the state of one match: two goal counters, the current period, and rule settings copied
 * from shared preferences once, in the constructor. Later preference changes never reach an
 * existing instance, so callers build a new one to apply them. Between periods the screen advances
 * the period with setTempoAtual and raises the goal target with golsTempo. Counters are not reset
 * within a match, so scores carry across periods.
 */
package com.obleno.placardefutebol;

import android.content.SharedPreferences;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.MINUTES;

public class Jogo {

    Contador placar1;
    Contador placar2;

    SharedPreferences preferences;

    /**
     * The period number is 1-based; the match ends when it equals tempos.
     */
    int tempoAtual;

    boolean limite;
    int tempos;
    boolean fimPorTempo;
    boolean fimPorGols;
    int golsMaximo;
    int auxGols;
    Long minutosMaximo;
    boolean divTempo;

    String minutosTexto;

    // -Ids das preferências-
    String prefLimite = "limite";
    String prefTempos = "tempos";
    String prefFimPorTempo = "fimPorTempo";
    String prefFimPorGols = "fimPorGols";
    String prefGolsMaximo = "golMaximo";
    String prefTempoMaximo = "tempoMaximo";
    String prefDivTempo = "divTempo";


    Jogo(SharedPreferences pref){
        preferences = pref;

        placar1 = new Contador();
        placar2 = new Contador();
        tempoAtual = 1;

        limite = pref.getBoolean(prefLimite, false);
        tempos = pref.getInt(prefTempos, 1);
        fimPorTempo = pref.getBoolean(prefFimPorTempo, false);
        fimPorGols = pref.getBoolean(prefFimPorGols, false);
        golsMaximo = pref.getInt(prefGolsMaximo, 0);
        // auxGols keeps the per-period target so that golsTempo can add it once per period.
        auxGols = golsMaximo;
        minutosMaximo = pref.getLong(prefTempoMaximo, 0);
        divTempo = preferences.getBoolean(prefDivTempo, false);

        // Without the period split the match has a single period, whatever count is stored.
        if (!divTempo) tempos = 1;

        // Formats the limit as mm:ss, widening minutes to three digits at 100 minutes or more. For
        // example, 600000 ms gives "10:00" and 6000000 ms gives "100:00". The seconds part is what
        // remains after the whole minutes are removed.
        if (minutosMaximo < 100*60000 ){
            minutosTexto = String.format("%02d:%02d", MILLISECONDS.toMinutes(minutosMaximo),
                    MILLISECONDS.toSeconds(minutosMaximo)-MINUTES.toSeconds(MILLISECONDS.toMinutes(minutosMaximo)));
        }
        else {
            minutosTexto = String.format("%03d:%02d", MILLISECONDS.toMinutes(minutosMaximo),
                    MILLISECONDS.toSeconds(minutosMaximo)-MINUTES.toSeconds(MILLISECONDS.toMinutes(minutosMaximo)));
        }
    }

    public void somaPlacar1(){
        placar1.somaGol();
    }

    public void somaPlacar2(){
        placar2.somaGol();
    }

    public void retiraPlacar1(){
        placar1.retiraGol();
    }

    public void retiraPlacar2(){
        placar2.retiraGol();
    }

    public int getPlacar1(){
        return placar1.getGol();
    }

    public int getPlacar2(){
        return placar2.getGol();
    }

    public boolean isFimPorTempo(){
        return fimPorTempo;
    }

    public int getTempos() {
        return tempos;
    }

    public int getTempoAtual() {
        return tempoAtual;
    }

    public void setTempoAtual(int tempoAtual) {
        this.tempoAtual = tempoAtual;
    }

    public Long getMinutosMaximo() {
        return minutosMaximo;
    }

    public String getMinutosTexto() {
        return minutosTexto;
    }

    /**
     * Either side reaching the target ends the period, but only when goal-limit mode is on.
     */
    public boolean checarFimPorGols(){
        return fimPorGols && (placar1.getGol() >= golsMaximo || placar2.getGol() >= golsMaximo);
    }

    /**
     * Raises the cumulative target. With 3 per period it becomes 6 for period two, and because
     * scores carry over, a side then needs 6 total goals.
     */
    public void golsTempo(){
        golsMaximo += auxGols;
    }
}
