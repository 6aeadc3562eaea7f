/*
 * Page listing lottery results for one date, fetched through AppTask.Resultados and rendered as
 * one inflated card per result. Each card's numbers are built as fixed-width HTML lines. The date
 * lives in Calendario; the options menu's date picker (limited to the last 30 days) changes it,
 * and each view creation and swipe refresh reloads with it.
 */
package com.landeno.jogador.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.MenuProvider;
import androidx.lifecycle.Lifecycle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.landeno.jogador.Alerta;
import com.landeno.jogador.R;
import com.landeno.jogador.Utils;
import com.landeno.jogador.databinding.ItemResultadoBinding;
import com.landeno.jogador.databinding.ResultadosBinding;
import com.landeno.jogador.entidade.ResultadoDTO;
import com.landeno.jogador.entidade.RetornoDTO;
import com.landeno.jogador.tasks.AppTask;
import com.landeno.jogador.tasks.Task;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public final class Resultados extends BaseFragment implements MenuProvider {

	private ResultadosBinding Bind;
	/**
	 * Date sent with each request; it starts as the fragment's creation time and changes only
	 * through the picker.
	 */
	private final Calendar Calendario = Calendar.getInstance();

	/**
	 * Clears the cards and the empty notice and starts the spinner before the request; both
	 * callbacks stop the spinner.
	 */
	private void PopulaResultados() {
		Bind.SrlResultados.setRefreshing(true);
		Bind.FltLoterias.removeAllViews();
		Bind.Include.LltNada.setVisibility(View.GONE);

		new AppTask(Contexto, new Task.CallBack() {
			@Override
			public void onPostExecute(Object obj) {
				List<ResultadoDTO> Resultados = (List<ResultadoDTO>) obj;

				// An empty list shows only the LltNada notice.
				if (!Resultados.isEmpty()) {
					for (ResultadoDTO Resultado : Resultados) {
						ItemResultadoBinding ItemBind = ItemResultadoBinding.inflate(getLayoutInflater());

						StringBuilder Bld = new StringBuilder();

						// Caixa results list numbers only, right-aligned to three characters ("7"
						// becomes "  7"). The sixth line is added only when its number is not
						// empty.
						if (Resultado.Caixa) {
							Bld.append("Pr Num<br/>== ===              <br/>");

							Bld.append(String.format("1. %3s<br/>", Resultado.Primeiro.Numero));
							Bld.append(String.format("2. %3s<br/>", Resultado.Segundo.Numero));
							Bld.append(String.format("3. %3s<br/>", Resultado.Terceiro.Numero));
							Bld.append(String.format("4. %3s<br/>", Resultado.Quarto.Numero));
							Bld.append(String.format("5. %3s", Resultado.Quinto.Numero));

							if (!Resultado.Sexto.Numero.isEmpty()) Bld.append(String.format("<br/>6. %3s", Resultado.Sexto.Numero));

							ItemBind.TvwTitulo.setBackgroundResource(R.drawable.bg_titulo_federal);
							ItemBind.TvwNumeros.setBackgroundResource(R.drawable.bg_resultado_federal);
						} else {
							Bld.append("Pr Num  Gr<br/>== ==== == =========<br/>");

							// Each Descricao must contain " - ". The part before it fills a
							// two-wide column and the part after follows; e.g. number "1234" with
							// "05 - X" gives "1. 1234 05 X".
							String[] Dsc = Resultado.Primeiro.Descricao.split(" - ");
							Bld.append(String.format("1. %4s %2s %s<br/>", Resultado.Primeiro.Numero, Dsc[0], Dsc[1]));

							Dsc = Resultado.Segundo.Descricao.split(" - ");
							Bld.append(String.format("2. %4s %2s %s<br/>", Resultado.Segundo.Numero, Dsc[0], Dsc[1]));

							Dsc = Resultado.Terceiro.Descricao.split(" - ");
							Bld.append(String.format("3. %4s %2s %s<br/>", Resultado.Terceiro.Numero, Dsc[0], Dsc[1]));

							Dsc = Resultado.Quarto.Descricao.split(" - ");
							Bld.append(String.format("4. %4s %2s %s<br/>", Resultado.Quarto.Numero, Dsc[0], Dsc[1]));

							Dsc = Resultado.Quinto.Descricao.split(" - ");
							Bld.append(String.format("5. %4s %2s %s<br/>", Resultado.Quinto.Numero, Dsc[0], Dsc[1]));

							// The sixth and seventh entries carry a number but no description.
							Bld.append(String.format("6. %4s<br/>", Resultado.Sexto.Numero));
							Bld.append(String.format("7. %4s", Resultado.Setimo.Numero));

							// Federal results use the federal styling and names containing "SP" or
							// "BAND" use the SP styling; any other name keeps the layout's default
							// background.
							if (Resultado.Federal) {
								ItemBind.TvwTitulo.setBackgroundResource(R.drawable.bg_titulo_federal);
								ItemBind.TvwNumeros.setBackgroundResource(R.drawable.bg_resultado_federal);
							} else if (Resultado.Loteria.contains("SP") || Resultado.Loteria.contains("BAND")) {
								ItemBind.TvwTitulo.setBackgroundResource(R.drawable.bg_titulo_sp);
								ItemBind.TvwNumeros.setBackgroundResource(R.drawable.bg_resultado_sp);
							}
						}

						ItemBind.TvwTitulo.setText(Resultado.Loteria);
						// The padding only stays aligned if spaces become &nbsp;, because HTML
						// collapses runs of spaces. The replacement runs on the whole text,
						// headers included.
						ItemBind.TvwNumeros.setText(Utils.ToHtml(Bld.toString().replace(" ", "&nbsp;")));
						Bind.FltLoterias.addView(ItemBind.getRoot());
					}
				} else
					Bind.Include.LltNada.setVisibility(View.VISIBLE);

				Bind.SrlResultados.setRefreshing(false);
			}
		}, new Task.CallBackErro() {
			@Override
			public void onPostExecute(RetornoDTO Retorno) {
				Bind.SrlResultados.setRefreshing(false);

				// Error code 2 returns to MainActivity and finishes the hosting activity; other
				// errors only stop the spinner.
				if (Retorno.Erro == 2) {
					startActivity(new Intent(Contexto, MainActivity.class));
					getActivity().finish();
				}
			}
		}).Resultados(Calendario.getTime());
	}

	@Override
	public void onCreateMenu(Menu Menu, MenuInflater Inflater) {
		Inflater.inflate(R.menu.resultados, Menu);
	}

	@Override
	public void onPrepareMenu(Menu Menu) {

	}

	@Override
	public boolean onMenuItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.MnRsData) {
			Calendar Calendario = Calendar.getInstance();
			// Bounds use a fresh calendar. The maximum is today at 23:59:59 local time, and the
			// minimum is the same moment 30 days earlier. The picker opens at the currently
			// selected date.
			Calendario.set(Calendario.get(Calendar.YEAR), Calendario.get(Calendar.MONTH), Calendario.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
			Date Mx = Calendario.getTime();
			Calendario.add(Calendar.DAY_OF_MONTH, -30);
			Date Mn = Calendario.getTime();

			Alerta.Calendario(getParentFragmentManager(), this.Calendario.getTime(), Mn, Mx, new Alerta.OnListenerData() {
				@Override
				public void onSelectDate(Date Data) {
					// Stores the chosen date so later refreshes and view recreations keep using
					// it.
					Resultados.this.Calendario.setTime(Data);
					PopulaResultados();
				}
			});
		}

		// Returns false even when the date item was handled.
		return false;
	}

	@Override
	public void onMenuClosed(Menu Menu) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
		Bind = ResultadosBinding.inflate(inflater, group, false);
		// Tied to the view's lifecycle, so the menu shows only while resumed and is removed with
		// the view.
		requireActivity().addMenuProvider(this, getViewLifecycleOwner(), Lifecycle.State.RESUMED);

		Bind.SrlResultados.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				PopulaResultados();
			}
		});

		// Runs on every view creation, so returning to this page reloads using the stored date.
		PopulaResultados();
		return Bind.getRoot();
	}
}
