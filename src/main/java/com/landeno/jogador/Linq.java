package com.landeno.jogador;

import java.util.List;
import java.util.Objects;

public final class Linq
{
    /**
     * The first item whose public field Campo equals Valor, else null.
     */
    public static Object First(List<?> Lista, Object Valor, String Campo)
    {
        try
        {
            for (Object Item : Lista)
            {
                if (Objects.equals(Item.getClass().getField(Campo).get(Item), Valor))
                {
                    return Item;
                }
            }
        }
        catch (ReflectiveOperationException Erro)
        {
            // nada
        }

        return null;
    }
}
