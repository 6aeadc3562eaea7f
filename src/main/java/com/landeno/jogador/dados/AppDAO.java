package com.landeno.jogador.dados;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.landeno.jogador.App;
import com.landeno.jogador.entidade.ConfiguracaoDTO;

/**
 * Keeps App.Config in the app's own database, in the one row of the table Configuracao.
 */
public final class AppDAO extends SQLiteOpenHelper
{
    public AppDAO(Context Contexto)
    {
        super(Contexto, "jogador.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase Banco)
    {
        Banco.execSQL("CREATE TABLE Configuracao (AutoLogin INTEGER NOT NULL, Login TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase Banco, int Antiga, int Nova)
    {
    }

    /** Loads App.Config; with nothing stored it takes the defaults. */
    public void Configuracoes()
    {
        App.Config = new ConfiguracaoDTO();

        try (Cursor Linha = getReadableDatabase().rawQuery("SELECT AutoLogin, Login FROM Configuracao", null))
        {
            if (Linha.moveToFirst())
            {
                App.Config.AutoLogin = Linha.getInt(0) == 1;
                App.Config.Login = Linha.getString(1);
            }
        }

        close();
    }

    private void Gravar()
    {
        ContentValues Valores = new ContentValues();
        Valores.put("AutoLogin", App.Config.AutoLogin ? 1 : 0);
        Valores.put("Login", App.Config.Login);

        SQLiteDatabase Banco = getWritableDatabase();

        if (Banco.update("Configuracao", Valores, null, null) == 0)
        {
            Banco.insert("Configuracao", null, Valores);
        }

        close();
    }

    /** Stores the encrypted credential. */
    public void Login(String Login)
    {
        App.Config.Login = Login;
        Gravar();
    }

    public void AutoLogin(boolean AutoLogin)
    {
        App.Config.AutoLogin = AutoLogin;
        Gravar();
    }

    /** Forgets the stored credential, so that the next start asks for a login. */
    public void Sair()
    {
        Login("");
    }

    /** Removes all that is stored. */
    public void Excluir()
    {
        getWritableDatabase().delete("Configuracao", null, null);
        close();

        App.Config = new ConfiguracaoDTO();
    }
}
