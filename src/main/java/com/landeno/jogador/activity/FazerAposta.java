/*
 * Builds one bet on a single PuleDTO. The date button limits the choice to today and the next six
 * days. PopulaLoterias shows one checkbox for each lottery that Utils.Loterias offers on that
 * date, and Adicionar checks each game and adds it. Every change to the games or to the ticked
 * lotteries calls Total. Apostar sends the pule through ApostaTask, guarded by EmProgresso; on
 * success it clears the games and rebuilds the lottery list.
 */
package com.landeno.jogador.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import androidx.annotation.NonNull;

import com.landeno.jogador.Alerta;
import com.landeno.jogador.App;
import com.landeno.jogador.R;
import com.landeno.jogador.Utils;
import com.landeno.jogador.databinding.DialogPuleJogoBinding;
import com.landeno.jogador.databinding.FazerApostaBinding;
import com.landeno.jogador.entidade.ApostaDTO;
import com.landeno.jogador.entidade.JogoDTO;
import com.landeno.jogador.entidade.LoteriaDTO;
import com.landeno.jogador.entidade.NumeroDTO;
import com.landeno.jogador.entidade.PuleDTO;
import com.landeno.jogador.entidade.RetornoDTO;
import com.landeno.jogador.tasks.ApostaTask;
import com.landeno.jogador.tasks.Task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Places a bet: a draw date, the lotteries offered for it, and games, paid by credit or by PIX.
 * The running total reaches Principal with tag 0; a bet on credit ends with tag 1, one by PIX with
 * tag 2, which opens MinhasApostas to pay it.
 */
public final class FazerAposta extends BaseFragment
{
	private final Principal.OnListener Listener;

	private FazerApostaBinding Bind;
	private final Calendar Data = Calendar.getInstance();
	/**
	 * Always matches the ticked boxes, because PopulaLoterias clears it together with the views.
	 */
	private final List<LoteriaDTO> Escolhidas = new ArrayList<>();
	/**
	 * Kept in the same order as the rows of TblJogos. Changing the date does not clear it.
	 */
	private final List<JogoDTO> Jogos = new ArrayList<>();

	public FazerAposta(Principal.OnListener listener)
	{
		Listener = listener;

		WindowInsetsIme();
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
	{
		Bind = FazerApostaBinding.inflate(inflater, parent, false);

		// Built in the order of App.TiposJogo, so the spinner position indexes App.TiposJogo
		// directly in Adicionar.
		List<String> Tipos = new ArrayList<>();
		for (JogoDTO.TipoJogoDTO Tipo : App.TiposJogo)
			Tipos.add(Tipo.Sigla + " - " + Tipo.Nome);
		Bind.SpnTipo.setAdapter(new ArrayAdapter<>(Contexto, android.R.layout.simple_spinner_dropdown_item, Tipos));

		Bind.BtnData.setOnClickListener(v ->
		{
			Calendar Maximo = Calendar.getInstance();
			// Counting today as the minimum, this leaves seven days to choose from.
			Maximo.add(Calendar.DAY_OF_MONTH, 6);

			Alerta.Calendario(getParentFragmentManager(), Data.getTime(), new Date(), Maximo.getTime(), new Alerta.OnListenerData()
			{
				@Override
				public void onSelectDate(Date Escolhida)
				{
					Data.setTime(Escolhida);

					// Another day is open from its start; today keeps the time, which drops the
					// lotteries already closed.
					if (!Utils.ToString(Escolhida, "yyyyMMdd").equals(Utils.ToString(new Date(), "yyyyMMdd")))
						Data.set(Data.get(Calendar.YEAR), Data.get(Calendar.MONTH), Data.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

					PopulaLoterias();
				}
			});
		});

		Bind.BtnAdicionar.setOnClickListener(v -> Adicionar());
		Bind.BtnApostar.setOnClickListener(v -> Apostar());

		PopulaLoterias();

		return Bind.getRoot();
	}

	private void PopulaLoterias()
	{
		Bind.TvwData.setText(Utils.ToString(Data.getTime(), "dd/MM/yyyy"));
		Bind.LltLoterias.removeAllViews();
		// The new boxes start unticked, so the chosen list is emptied to match them.
		Escolhidas.clear();

		for (LoteriaDTO Loteria : Utils.Loterias(Data))
		{
			CheckBox Caixa = new CheckBox(Contexto);
			Caixa.setText(Loteria.Nome + " (" + Loteria.Limite + ")");
			// Each listener keeps its own Loteria, so unticking removes that same object.
			Caixa.setOnCheckedChangeListener((Botao, Marcada) ->
			{
				if (Marcada)
					Escolhidas.add(Loteria);
				else
					Escolhidas.remove(Loteria);

				Total();
			});
			Bind.LltLoterias.addView(Caixa);
		}

		Total();
	}

	/** The games' values for each chosen lottery. */
	private void Total()
	{
		double Total = 0;
		for (JogoDTO Jogo : Jogos)
			Total += Jogo.Valor;

		// Each game is bet on every chosen lottery. With games of 2.00 and 3.00 and three
		// lotteries ticked, 5.00 × 3 = 15.00 is sent with tag 0.
		Listener.onOkClick(0, Utils.Round(Total * Escolhidas.size()));
	}

	/**
	 * The numbers typed for a game type: numbers apart by spaces, the parts of one number by "-".
	 * Each part has Caracteres digits, and for a Grupo type is a group from 1 to 25. Null when any
	 * part breaks the rule.
	 */
	public static List<NumeroDTO> Numeros(JogoDTO.TipoJogoDTO Tipo, String Texto)
	{
		List<NumeroDTO> Numeros = new ArrayList<>();

		// Splits on whitespace, commas and semicolons. For a Grupo type with Caracteres 2, "01-25
		// 07" gives two numbers, [01, 25] and [07], while "26" gives null. Blank text gives one
		// empty part, which fails the digit rule whenever Caracteres is above zero.
		for (String Numero : Texto.trim().split("[\\s,;]+"))
		{
			NumeroDTO Item = new NumeroDTO();
			Item.Lista = new ArrayList<>(Arrays.asList(Numero.split("-")));

			for (String Parte : Item.Lista)
			{
				if (!Parte.matches("\\d{" + Tipo.Caracteres + "}"))
					return null;

				if (Tipo.Grupo && (Integer.parseInt(Parte) < 1 || Integer.parseInt(Parte) > 25))
					return null;
			}

			Numeros.add(Item);
		}

		return Numeros;
	}

	private void Adicionar()
	{
		Utils.HideKeyboard(Bind.BtnAdicionar);

		// The position is -1 when the spinner has no items, which happens when App.TiposJogo is
		// empty.
		int Posicao = Bind.SpnTipo.getSelectedItemPosition();
		double Valor = Utils.ToDouble(Bind.EdtValor.getText().toString());

		if (Posicao < 0)
			return;

		JogoDTO Jogo = new JogoDTO();
		Jogo.TipoJogo = App.TiposJogo.get(Posicao);
		Jogo.Numeros = Numeros(Jogo.TipoJogo, Bind.EdtNumeros.getText().toString());
		Jogo.Valor = Valor;

		// The numbers are checked before the value, so bad numbers are reported first.
		if (Jogo.Numeros == null)
		{
			Alerta.Erro(Contexto, R.string.NumeroInvalido);
			return;
		}

		if (Valor <= 0)
		{
			Alerta.Erro(Contexto, R.string.ValorInvalido);
			return;
		}

		Jogos.add(Jogo);

		List<String> Texto = new ArrayList<>();
		for (NumeroDTO Numero : Jogo.Numeros)
			Texto.add(TextUtils.join("-", Numero.Lista));

		DialogPuleJogoBinding Linha = DialogPuleJogoBinding.inflate(getLayoutInflater());
		// Pads the sigla with spaces to at least five characters, aligned to the left.
		Linha.TvwEsq.setText(String.format("%-5s", Jogo.TipoJogo.Sigla));
		Linha.TvwDir.setText(TextUtils.join(" ", Texto) + "  R$ " + Utils.ToString(Jogo.Valor));
		Bind.TblJogos.addView(Linha.getRoot());

		// Only the numbers are cleared; the value stays for the next game.
		Bind.EdtNumeros.setText("");
		Total();
	}

	private void Apostar()
	{
		// Blocks a second tap while a send is running. Both callbacks set it back to false.
		if (EmProgresso)
			return;

		if (Escolhidas.isEmpty())
		{
			Alerta.Erro(Contexto, R.string.LoteriaInvalida);
			return;
		}

		if (Jogos.isEmpty())
		{
			Alerta.Erro(Contexto, R.string.JogoInvalido);
			return;
		}

		EmProgresso = true;

		ApostaDTO Aposta = new ApostaDTO();
		Aposta.Data = Data.getTime();
		// Copies are sent so that clearing Jogos after success does not empty the bet already
		// built.
		Aposta.Loterias = new ArrayList<>(Escolhidas);
		Aposta.Jogos = new ArrayList<>(Jogos);

		PuleDTO Pule = new PuleDTO();
		// 'P' when PIX is checked, otherwise 'C' for credit. The same char picks tag 2 or 1
		// afterwards.
		Pule.Pagamento = Bind.RdbPix.isChecked() ? 'P' : 'C';
		Pule.Apostas.add(Aposta);

		new ApostaTask(Contexto, new Task.CallBack()
		{
			@Override
			public void onPostExecute(Object Resultado)
			{
				EmProgresso = false;

				Jogos.clear();
				Bind.TblJogos.removeAllViews();
				PopulaLoterias();

				Listener.onOkClick(Pule.Pagamento == 'P' ? 2 : 1);
			}
		}, new Task.CallBackErro()
		{
			@Override
			public void onPostExecute(RetornoDTO Retorno)
			{
				EmProgresso = false;

				// An Erro of 2 leaves for MainActivity and closes this screen, instead of showing
				// the message.
				if (Retorno.Erro == 2)
				{
					startActivity(new Intent(Contexto, MainActivity.class));
					getActivity().finish();
					return;
				}

				Alerta.Erro(Contexto, Retorno.Mensagem);
			}
		}).Apostar(Pule);
	}
}
