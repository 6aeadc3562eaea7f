package com.landeno.jogador.activity;

import android.content.Intent;
import android.os.Bundle;

import com.landeno.jogador.Alerta;
import com.landeno.jogador.App;
import com.landeno.jogador.CipherAES;
import com.landeno.jogador.R;
import com.landeno.jogador.dados.AppDAO;
import com.landeno.jogador.databinding.ServidorBinding;
import com.landeno.jogador.entidade.RetornoDTO;
import com.landeno.jogador.entidade.SessaoDTO;
import com.landeno.jogador.tasks.AppTask;
import com.landeno.jogador.tasks.Task;

import java.util.Date;

/**
 * Logs in with Login and Senha, between the login screen and Principal.
 */
public final class Servidor extends BaseActivity
{
	public static String Login = "";
	public static String Senha = "";
	/** True for a typed login, whose credential is then stored; false for auto-login. */
	public static boolean Gravar = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		SetContentView(ServidorBinding.inflate(getLayoutInflater()).getRoot());

		new AppTask(Contexto, new Task.CallBack()
		{
			@Override
			public void onPostExecute(Object result)
			{
				SessaoDTO Sessao = (SessaoDTO) result;

				App.Jogador = Sessao.Jogador;
				App.Opcoes = Sessao.Opcoes;
				App.Loterias = Sessao.Loterias;
				App.TiposJogo = Sessao.TiposJogo;
				App.DateSession = new Date();

				if (Gravar)
					new AppDAO(Contexto).Login(CipherAES.Encrypt(App.Serial, Login + "|" + Senha));

				startActivity(new Intent(Contexto, Principal.class));
				finish();
			}
		}, new Task.CallBackErro()
		{
			@Override
			public void onPostExecute(RetornoDTO Retorno)
			{
				// A refused auto-login forgets the stored credential, or every start would retry it.
				if (!Gravar)
					new AppDAO(Contexto).Sair();

				Alerta.Show(Contexto, Retorno.Mensagem, R.string.Erro, new Alerta.OnListenerOk()
				{
					@Override
					public void onOkClick()
					{
						startActivity(new Intent(Contexto, MainActivity.class));
						finish();
					}
				});
			}
		}).Login(Login, Senha);
	}
}
