/*
 * Options read into App.Opcoes, which Servidor replaces at each login.
 */
package com.landeno.jogador.entidade;

public final class OpcoesDTO
{
    public double PixMinimo;
    public double PixMaximo;
    public double ValorPadrao;
}
