/*
 * A notification's title and text, both empty until they are set.
 */
package com.landeno.jogador.entidade;

public final class NotificacaoDTO
{
    public String Titulo = "";
    public String Texto = "";
}
