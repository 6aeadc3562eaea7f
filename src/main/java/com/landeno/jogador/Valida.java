package com.landeno.jogador;

public final class Valida
{
    public static boolean Email(String Email)
    {
        return Email.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    }

    /**
     * The one password rule, for login, registration and change: 6 to 20 characters, no spaces.
     */
    public static boolean Senha(String Senha)
    {
        return Senha.matches("^\\S{6,20}$");
    }

    /**
     * An 11-digit CPF or a 14-digit CNPJ whose two check digits match.
     */
    public static boolean CPFCNPJ(String Documento)
    {
        if (Documento.matches("^(\\d)\\1*$"))
        {
            return false;
        }

        if (Documento.matches("^\\d{11}$"))
        {
            return Digito(Documento, 9, new int[] {10, 9, 8, 7, 6, 5, 4, 3, 2}) && Digito(Documento, 10, new int[] {11, 10, 9, 8, 7, 6, 5, 4, 3, 2});
        }

        if (Documento.matches("^\\d{14}$"))
        {
            return Digito(Documento, 12, new int[] {5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2}) && Digito(Documento, 13, new int[] {6, 5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2});
        }

        return false;
    }

    /** Checks the digit at Posicao against the weighted sum of the digits before it, modulo 11. */
    private static boolean Digito(String Documento, int Posicao, int[] Pesos)
    {
        int Soma = 0;

        for (int i = 0; i < Posicao; i++)
        {
            Soma += (Documento.charAt(i) - '0') * Pesos[i];
        }

        int Resto = Soma % 11;

        return Documento.charAt(Posicao) - '0' == (Resto < 2 ? 0 : 11 - Resto);
    }

    /** A random PIX key: 36 characters, hex in groups of 8-4-4-4-12. */
    public static boolean UUID(String Chave)
    {
        return Chave.matches("^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$");
    }
}
