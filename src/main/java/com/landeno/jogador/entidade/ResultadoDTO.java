/*
 * Holds one lottery's draw result as the Resultados call returns it: the lottery's name, two flags
 * and seven prize places, each a number and a description, all initialized so a fresh instance has
 * no null field.
 */
package com.landeno.jogador.entidade;

public final class ResultadoDTO
{
    public String Loteria = "";
    public boolean Caixa;
    public boolean Federal;
    public PremioDTO Primeiro = new PremioDTO();
    public PremioDTO Segundo = new PremioDTO();
    public PremioDTO Terceiro = new PremioDTO();
    public PremioDTO Quarto = new PremioDTO();
    public PremioDTO Quinto = new PremioDTO();
    public PremioDTO Sexto = new PremioDTO();
    public PremioDTO Setimo = new PremioDTO();

    public static final class PremioDTO
    {
        public String Numero = "";
        /** "group - animal", e.g. "09 - Cobra". */
        public String Descricao = "";
    }
}
