package com.landeno.jogador.entidade;

import java.util.ArrayList;
import java.util.List;

public final class JogoDTO
{
    public TipoJogoDTO TipoJogo;
    public List<NumeroDTO> Numeros = new ArrayList<>();
    public double Valor;
    /** One flag per prize position, 1 where the game won. */
    public List<Integer> Premios = new ArrayList<>();

    public static final class TipoJogoDTO
    {
        public String Sigla = "";
        public String Nome = "";
        /** A Grupo game takes groups from 1 to 25 instead of numbers. */
        public boolean Grupo;
        /** Digits of each number, or of each group. */
        public int Caracteres;
    }
}
