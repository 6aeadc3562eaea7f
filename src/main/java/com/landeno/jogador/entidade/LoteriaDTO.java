/*
 * A lottery with its daily cut-off for bets and one flag per weekday in Semana. FazerAposta shows
 * Limite next to Nome.
 */
package com.landeno.jogador.entidade;

public final class LoteriaDTO
{
    public String Nome = "";
    public boolean Caixa;
    public boolean Instantanea;
    public boolean Premio;
    /** Cut-off time of the day's bets, "HH:mm". */
    public String Limite = "23:59";
    public SemanaDTO Semana = new SemanaDTO();

    public static final class SemanaDTO
    {
        public boolean Domingo, Segunda, Terca, Quarta, Quinta, Sexta, Sabado;
    }
}
