/*
 * Shows a settings screen for the match rules and mirrors them to the default shared preferences
 * under its own keys. The activity only hosts the nested fragment. The fragment loads the
 * preference XML, reads stored values (or defaults) into fields, copies them into the checkbox and
 * list widgets, and writes the widgets back to the same keys in onPause. List values travel as
 * strings, so numbers are parsed on save, and the time limit is converted between minutes on
 * screen and milliseconds in storage.
 */
package com.obleno.placardefutebol;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

public class Configuracoes extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replacing android.R.id.content puts the fragment in the activity's root view, so the
        // activity needs no layout of its own.
        getFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, new MyPreferenceFragment())
                .commit();
    }

    public static class MyPreferenceFragment extends PreferenceFragment {

        CheckBoxPreference defineGols;
        CheckBoxPreference defineMinutos;
        CheckBoxPreference preferenciasEncerramento;
        CheckBoxPreference divisaoTempos;

        ListPreference quantidadeTempos;
        ListPreference quantidadeMinutos;
        ListPreference quantidadeGols;

        boolean limite;
        int tempos;
        boolean fimPorTempo;
        boolean fimPorGols;
        int golsMaximo;
        Long minutosMaximo;
        boolean divTempo;

        SharedPreferences preferences;
        SharedPreferences.Editor editor;

        /**
         * These keys must match the ones Jogo reads, since each match is built from these same
         * stored values.
         */
        String prefLimite = "limite";
        String prefTempos = "tempos";
        String prefFimPorTempo = "fimPorTempo";
        String prefFimPorGols = "fimPorGols";
        String prefGolsMaximo = "golMaximo";
        String prefTempoMaximo = "tempoMaximo";
        String prefDivTempo = "divTempo";

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(R.layout.activity_configuracoes);
            preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            editor = preferences.edit();

            limite = preferences.getBoolean(prefLimite, false);
            tempos = preferences.getInt(prefTempos, 2);
            fimPorTempo = preferences.getBoolean(prefFimPorTempo, false);
            fimPorGols = preferences.getBoolean(prefFimPorGols, false);
            golsMaximo = preferences.getInt(prefGolsMaximo, 5);
            // The time limit is stored in milliseconds; the default 10 * 60000 = 600000 ms is ten
            // minutes.
            minutosMaximo = preferences.getLong(prefTempoMaximo, 10 * 60000);
            divTempo = preferences.getBoolean(prefDivTempo, false);

            // These keys must exist in the loaded resource, because every field is dereferenced
            // below without a null check.
            defineGols = (CheckBoxPreference) findPreference("defineGols");
            defineMinutos = (CheckBoxPreference) findPreference("defineMinutos");
            preferenciasEncerramento = (CheckBoxPreference) findPreference("PreferenciasEncerramento");
            divisaoTempos = (CheckBoxPreference) findPreference("divisaoTempos");

            quantidadeTempos = (ListPreference) findPreference("quantidadeTempos");
            quantidadeMinutos = (ListPreference) findPreference("quantidadeMinutos");
            quantidadeGols = (ListPreference) findPreference("quantidadeGols");


            preferenciasEncerramento.setChecked(limite);
            divisaoTempos.setChecked(divTempo);
            quantidadeTempos.setValue(String.valueOf(tempos));
            defineGols.setChecked(fimPorGols);
            defineMinutos.setChecked(fimPorTempo);
            quantidadeGols.setValue(String.valueOf(golsMaximo));
            // Converts back to whole minutes for the list, so 600000 ms shows as "10".
            quantidadeMinutos.setValue(String.valueOf(minutosMaximo / 60000));

            // Only unchecking does extra work: it clears the time, goal and split boxes and this
            // box itself. It then returns false so the framework does not apply the change a
            // second time. Checking returns true, and the framework stores it normally.
            preferenciasEncerramento.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean marcado = (boolean) newValue;
                    if (!marcado) {
                        CheckBoxPreference minutos = (CheckBoxPreference) findPreference("defineMinutos");
                        minutos.setChecked(false);

                        CheckBoxPreference gols = (CheckBoxPreference) findPreference("defineGols");
                        gols.setChecked(false);

                        CheckBoxPreference divisao = (CheckBoxPreference) findPreference("divisaoTempos");
                        divisao.setChecked(false);

                        CheckBoxPreference encerramento = (CheckBoxPreference) findPreference("PreferenciasEncerramento");
                        encerramento.setChecked(false);
                    }

                    return marcado;
                }
            });

        }

        /**
         * Every exit from the screen writes the current widget state to the keys, even if nothing
         * changed. commit writes synchronously, so the main screen's onResume, which runs after
         * this onPause, reads the new values.
         */
        @Override
        public void onPause() {
            super.onPause();

            editor.putBoolean(prefLimite, preferenciasEncerramento.isChecked());
            // getValue must hold a numeric string, or Integer.valueOf throws
            // NumberFormatException.
            editor.putInt(prefTempos, Integer.valueOf(quantidadeTempos.getValue()));
            editor.putBoolean(prefFimPorTempo, defineMinutos.isChecked());
            editor.putBoolean(prefFimPorGols, defineGols.isChecked());
            editor.putInt(prefGolsMaximo, Integer.valueOf(quantidadeGols.getValue()));
            // Minutes from the list go back to milliseconds, so "15" is stored as 900000.
            editor.putLong(prefTempoMaximo, Long.valueOf(quantidadeMinutos.getValue()) * 60000);
            editor.putBoolean(prefDivTempo, divisaoTempos.isChecked());
            editor.commit();
        }
    }

}
