/*
 * Counts one team's goals; removing a goal at zero leaves the count at zero.
 */
package com.obleno.placardefutebol;

public class Contador {

    static final int MINIMO = 0;
    int gol = 0;

    Contador(){

    }

    void somaGol(){
        gol++;
    }

    void retiraGol(){
        if ( gol - 1 < MINIMO ) gol = MINIMO;
        else gol--;
    }

    public int getGol(){
        return gol;
    }

}
