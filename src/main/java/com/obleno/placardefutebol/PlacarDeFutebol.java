/*
 * Runs the scoreboard screen. A Jogo built from the default shared preferences holds the score and
 * rules, while the buttons change it and refresh the two text views. A Chronometer measures
 * elapsed play, and pause and play keep its offset in base so play can continue where it stopped.
 * When the time limit or goal target is reached, encerrar shows a dialog and either advances the
 * period or starts a fresh Jogo. Returning from settings prompts a restart. An interstitial ad is
 * loaded at start, reloaded after each close, and shown on reset and on resume when ready.
 */
package com.obleno.placardefutebol;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class PlacarDeFutebol extends ActionBarActivity {
    TextView gols1;
    TextView gols2;
    Chronometer cronometro;

    Button marcarGol1;
    Button marcarGol2;
    Button menos1;
    Button menos2;

    Jogo jogo;

    ImageButton play;
    ImageButton pause;
    ImageButton stop;

    /**
     * The negative of the elapsed play time saved at pause. For example, pausing at 30 s stores
     * -30000, and play later sets the base to now - 30000, so the clock resumes at 00:30.
     */
    Long base;
    /**
     * When true, the next play starts the clock from zero instead of from base.
     */
    boolean restart;

    /**
     * Set when settings are opened, so the next onResume asks whether to restart with the new
     * rules.
     */
    boolean configModificado = false;

    SharedPreferences preferences;

    AlertDialog.Builder builder;
    AlertDialog.Builder builderMudar;
    AlertDialog alert;
    AlertDialog alertMudar;

    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_placar_de_futebol);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // Loading a new ad after each close keeps one ready for the next show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

        preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        jogo = new Jogo(preferences);

        gols1 = (TextView) findViewById(R.id.placar1);
        gols2 = (TextView) findViewById(R.id.placar2);

        cronometro = (Chronometer) findViewById(R.id.chronometer);

        marcarGol1 = (Button) findViewById(R.id.botao_gol_1);
        marcarGol2 = (Button) findViewById(R.id.botao_gol_2);

        menos1 = (Button) findViewById(R.id.botao_menos_1);
        menos2 = (Button) findViewById(R.id.botao_menos_2);

        play =(ImageButton) findViewById(R.id.botao_play);
        pause = (ImageButton) findViewById(R.id.botao_pause);
        stop = (ImageButton) findViewById(R.id.botao_stop);

        // Pause and stop make sense only once play has started the clock.
        pause.setEnabled(false);
        stop.setEnabled(false);

        // restart is true so the first play starts at zero. pararJogo locks scoring only in
        // time-limited mode.
        restart = true;
        pararJogo();

        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!restart) cronometro.setBase(base + SystemClock.elapsedRealtime());
                else cronometro.setBase(SystemClock.elapsedRealtime());

                cronometro.start();
                iniciarJogo();

                play.setEnabled(false);
                pause.setEnabled(true);
                stop.setEnabled(true);

            }
        });

        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saved before stopping so play can rebuild the same elapsed time.
                base = cronometro.getBase() - SystemClock.elapsedRealtime();
                cronometro.stop();
                pararJogo();
                restart = false;
                play.setEnabled(true);
                pause.setEnabled(false);
            }
        });

        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopButton();
            }
        });

        marcarGol1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jogo.somaPlacar1();
                gols1.setText(String.valueOf(jogo.getPlacar1()));
                // The end check runs after the increment, so the goal that reaches the target ends
                // the period.
                if (jogo.checarFimPorGols()){
                    encerrar();
                }
            }
        });

        marcarGol2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jogo.somaPlacar2();
                gols2.setText(String.valueOf(jogo.getPlacar2()));
                if (jogo.checarFimPorGols()){
                    encerrar();
                }
            }
        });

        menos1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing a goal never lowers a count below zero and cannot reach the target, so
                // no end check is needed.
                jogo.retiraPlacar1();
                gols1.setText(String.valueOf(jogo.getPlacar1()));
            }
        });

        menos2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jogo.retiraPlacar2();
                gols2.setText(String.valueOf(jogo.getPlacar2()));
            }
        });

        cronometro.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // Ticks come about once a second, so the limit is noticed up to one tick late. The
                // text is then set to the exact limit rather than the overshot time.
                if (SystemClock.elapsedRealtime() - chronometer.getBase() >= jogo.getMinutosMaximo() && jogo.isFimPorTempo()) {
                    cronometro.stop();
                    cronometro.setText(jogo.getMinutosTexto());
                    // The next play begins the new period from zero.
                    restart = true;
                    play.setEnabled(true);

                    encerrar();
                }
            }
        });
    }

    /**
     * Resets the clock to zero and returns the buttons to their stopped state. It is used by stop,
     * by the dialog's OK button, by reset and by restart.
     */
    private void stopButton() {
        cronometro.stop();
        cronometro.setBase(SystemClock.elapsedRealtime());
        pararJogo();
        restart = true;
        play.setEnabled(true);
        pause.setEnabled(false);
        stop.setEnabled(false);
    }

    /**
     * Scoring is locked and the clock stopped before the dialog. The dialog cannot be cancelled,
     * so its OK button always runs, refreshing the scores and resetting the clock.
     */
    private void encerrar(){
        pararJogo();
        cronometro.stop();

        builder = new AlertDialog.Builder(this);

        // With tempos 2, the first end has period 1, so it shows the partial score and moves to
        // period 2. The second end is final and replaces jogo with a fresh one, so OK shows 0 X 0.
        if (jogo.getTempoAtual() == jogo.getTempos()) {
            builder.setMessage("Jogo encerrado! Placar final: " + jogo.getPlacar1() + " X " + jogo.getPlacar2());
            jogo = new Jogo(preferences);
        } else {
            builder.setMessage("Tempo encerrado! \nPlacar atual: "
                    + jogo.getPlacar1() + " X " + jogo.getPlacar2() + "\n" + getString(R.string.continuar));
            jogo.setTempoAtual(jogo.getTempoAtual() + 1);
            jogo.golsTempo();
        }

       builder.setCancelable(false).setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
           @Override
           public void onClick(DialogInterface dialog, int id) {
               gols1.setText(String.valueOf(jogo.getPlacar1()));
               gols2.setText(String.valueOf(jogo.getPlacar2()));
               stopButton();
           }
       });

        alert = builder.create();
        alert.show();

    }

    /**
     * Buttons are locked only in time-limited mode. In other modes scoring works without the clock
     * running.
     */
    public void pararJogo(){
        if (jogo.fimPorTempo) {
            marcarGol1.setEnabled(false);
            marcarGol2.setEnabled(false);
            menos1.setEnabled(false);
            menos2.setEnabled(false);
        }
    }

    public void iniciarJogo(){
        marcarGol1.setEnabled(true);
        marcarGol2.setEnabled(true);
        menos1.setEnabled(true);
        menos2.setEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_placar_de_futebol, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The flag is read in this activity's onResume, which runs when the settings screen
        // closes.
        if (id == R.id.action_settings) {
            Intent intent = new Intent(this, Configuracoes.class);
            startActivity(intent);
            configModificado = true;
        }

        // Reset builds a fresh Jogo from the current preferences and clears the clock and scores.
        // The settings branch falls through to super instead of returning true.
        if (id == R.id.zerar) {
            jogo = new Jogo(preferences);
            gols1.setText(String.valueOf(jogo.getPlacar1()));
            gols2.setText(String.valueOf(jogo.getPlacar2()));
            stopButton();
            if (mInterstitialAd.isLoaded()){
                mInterstitialAd.show();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume(){
        super.onResume();
        // The flag is cleared so later resumes do not prompt again.
        if (configModificado) mudarConfiguracoes();
        configModificado = false;

        // Scoring stays enabled except in time-limited mode, where play must be pressed first.
        // While the clock runs, play is off and the buttons keep the state that play gave them.
        if (!jogo.fimPorTempo) iniciarJogo();
        else if (play.isEnabled()) pararJogo();

        if (mInterstitialAd.isLoaded()){
            mInterstitialAd.show();
        }
    }

    /**
     * Yes restarts with the new settings. No keeps the current Jogo, which still uses the rules it
     * was built with.
     */
    private void mudarConfiguracoes() {

        builderMudar = new AlertDialog.Builder(this);
        builderMudar.setCancelable(false).setPositiveButton(getString(R.string.sim), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                reiniciarJogo();
            }
        }).setNegativeButton(getString(R.string.nao), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        builderMudar.setMessage(R.string.reiniciar);
        alertMudar = builderMudar.create();
        alertMudar.show();
    }

    /**
     * stopButton runs first, so the clock and buttons are reset before the new Jogo decides
     * whether scoring starts enabled.
     */
    public void reiniciarJogo(){
        stopButton();

        preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        jogo = new Jogo(preferences);

        if (!jogo.fimPorTempo) iniciarJogo();
        else pararJogo();

        gols1.setText(String.valueOf(jogo.getPlacar1()));
        gols2.setText(String.valueOf(jogo.getPlacar2()));
    }

    private void requestNewInterstitial() {
        // Registering the emulator as a test device makes ad requests from it return test ads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();

        mInterstitialAd.loadAd(adRequest);
    }



}
