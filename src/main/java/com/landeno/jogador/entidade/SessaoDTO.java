package com.landeno.jogador.entidade;

import java.util.ArrayList;
import java.util.List;

/** What the server answers to a login. */
public final class SessaoDTO
{
    public JogadorDTO Jogador;
    public OpcoesDTO Opcoes = new OpcoesDTO();
    public List<LoteriaDTO> Loterias = new ArrayList<>();
    public List<JogoDTO.TipoJogoDTO> TiposJogo = new ArrayList<>();
}
