/*
 * One bet: its draw date, the lotteries it runs on, and its games.
 */
package com.landeno.jogador.entidade;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class ApostaDTO
{
    public Date Data;
    public List<LoteriaDTO> Loterias = new ArrayList<>();
    public List<JogoDTO> Jogos = new ArrayList<>();
}
