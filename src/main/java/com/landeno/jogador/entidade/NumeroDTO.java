package com.landeno.jogador.entidade;

import java.util.ArrayList;
import java.util.List;

public final class NumeroDTO
{
    /** The parts of one number, e.g. the groups of a "01-02" bet. */
    public List<String> Lista = new ArrayList<>();
    public boolean Premio;
}
