/*
 * Shows the player's credit screen, which has a history list loaded through CreditoTask and, when
 * App.Jogador.PIX is set, deposit and withdrawal forms. onCreateView wires the buttons, and
 * PopulaCreditos resets the amount field, selects the deposit form and rebuilds the history. A
 * deposit passes bound checks and a confirmation before reaching Depositar, which shows a QR
 * dialog; VerificaPagamento then polls the charge until it is no longer reported unpaid. A
 * withdrawal passes amount and key validation before reaching Sacar. The flags Ignorar and
 * EmProgresso keep programmatic writes out of the amount watcher and block repeated taps while a
 * confirmation is pending.
 */
package com.landeno.jogador.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.viewbinding.ViewBinding;

import com.landeno.jogador.Alerta;
import com.landeno.jogador.App;
import com.landeno.jogador.R;
import com.landeno.jogador.Utils;
import com.landeno.jogador.Valida;
import com.landeno.jogador.databinding.CreditosBinding;
import com.landeno.jogador.databinding.DialogQrcodeBinding;
import com.landeno.jogador.databinding.ItemCreditoBinding;
import com.landeno.jogador.entidade.CreditoDTO;
import com.landeno.jogador.entidade.DepositoDTO;
import com.landeno.jogador.entidade.RetornoDTO;
import com.landeno.jogador.tasks.CreditoTask;
import com.landeno.jogador.tasks.Task;

import java.util.List;

@SuppressWarnings("unused")
public final class Creditos extends BaseFragment {

  private CreditosBinding Bind;
  private Animation AnimaAlpha;
  /**
   * Holds the charge returned by the last deposit request. The copy button and VerificaPagamento
   * read it, and onOpcaoClick and onDestroy replace it with a new object.
   */
  private DepositoDTO Deposito = new DepositoDTO();
  /**
   * When true, the amount TextWatcher returns at once. It starts true and is first cleared at the
   * end of PopulaCreditos, and every path that writes EdtValor itself raises it around the write
   * so the value is not rescaled.
   */
  private boolean Ignorar = true;

  public Creditos() {
    WindowInsetsIme();
  }

  @Override
  public View onCreateView(@NonNull final LayoutInflater xInflater, final ViewGroup xContainer, final Bundle xSavedInstanceState) {
    Bind = CreditosBinding.inflate(xInflater, xContainer, false);

    // Without PIX only the history is shown: the PIX panel is hidden and none of these listeners
    // are attached, so the performClick in PopulaCreditos finds no listener to run.
    if (App.Jogador.PIX) {

      AnimaAlpha = AnimationUtils.loadAnimation(Contexto, R.anim.fadein);

      // Switches between the deposit and withdrawal forms. The tapped button gets primaryDark text
      // and icon tint, the other gets textSecondary, the other panel is hidden, and the title and
      // the shown panel fade in.
      View.OnClickListener Clique = new View.OnClickListener() {
        @Override
        public void onClick(final View xView) {
          final int ID = xView.getId();
          if (ID == R.id.BtnDepositar) {
            Bind.TvwTitulo.setText(R.string.InsiraValorDeposito);
            Bind.BtnDepositar.setTextColor(ContextCompat.getColor(Contexto, R.color.primaryDark));
            Bind.BtnSacar.setTextColor(ContextCompat.getColor(Contexto, R.color.textSecondary));
            Bind.BtnDepositar.setIconTintResource(R.color.primaryDark);
            Bind.BtnSacar.setIconTintResource(R.color.textSecondary);
            Bind.LltSacar.setVisibility(View.GONE);
            Bind.LltDepositar.setVisibility(View.VISIBLE);
            Bind.TvwTitulo.startAnimation(AnimaAlpha);
            Bind.LltDepositar.startAnimation(AnimaAlpha);
          } else if (ID == R.id.BtnSacar) {
            Bind.TvwTitulo.setText(R.string.InsiraValorSaque);
            Bind.BtnSacar.setTextColor(ContextCompat.getColor(Contexto, R.color.primaryDark));
            Bind.BtnDepositar.setTextColor(ContextCompat.getColor(Contexto, R.color.textSecondary));
            Bind.BtnSacar.setIconTintResource(R.color.primaryDark);
            Bind.BtnDepositar.setIconTintResource(R.color.textSecondary);
            Bind.LltDepositar.setVisibility(View.GONE);
            Bind.LltSacar.setVisibility(View.VISIBLE);
            Bind.TvwTitulo.startAnimation(AnimaAlpha);
            Bind.LltSacar.startAnimation(AnimaAlpha);
          }
          Utils.HideKeyboard(xView);
        }
      };

      Bind.BtnDepositar.setOnClickListener(Clique);
      Bind.BtnSacar.setOnClickListener(Clique);

      // Choosing a key type clears the key field first, so text typed under one type never stays
      // under another type's length limit and input type.
      Clique = new View.OnClickListener() {
        @Override
        public void onClick(final View xView) {
          Bind.EdtChave.setText("");
          Bind.EdtChave.setVisibility(View.VISIBLE);
          final int ID = xView.getId();
          if (ID == R.id.RdbCelular) {
            Bind.EdtChave.setHint(R.string.DigiteCelular);
            Bind.EdtChave.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
            Bind.EdtChave.setInputType(InputType.TYPE_CLASS_NUMBER);
          } else if (ID == R.id.RdbCpfCnpj) {
            Bind.EdtChave.setHint(R.string.DigiteCPFCNPJ);
            Bind.EdtChave.setFilters(new InputFilter[]{new InputFilter.LengthFilter(14)});
            Bind.EdtChave.setInputType(InputType.TYPE_CLASS_NUMBER);
          } else if (ID == R.id.RdbEmail) {
            Bind.EdtChave.setHint(R.string.DigiteEmail);
            Bind.EdtChave.setFilters(new InputFilter[]{new InputFilter.LengthFilter(90)});
            Bind.EdtChave.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
          } else if (ID == R.id.RdbAleatoria) {
            Bind.EdtChave.setHint(R.string.DigiteChaveAleatoria);
            Bind.EdtChave.setFilters(new InputFilter[]{new InputFilter.LengthFilter(36)});
            Bind.EdtChave.setInputType(InputType.TYPE_CLASS_TEXT);
          }
          Utils.HideKeyboard(xView);
        }
      };

      Bind.RdbCelular.setOnClickListener(Clique);
      Bind.RdbCpfCnpj.setOnClickListener(Clique);
      Bind.RdbEmail.setOnClickListener(Clique);
      Bind.RdbAleatoria.setOnClickListener(Clique);

      Clique = new View.OnClickListener() {
        @Override
        public void onClick(final View xView) {
          Ignorar = true;
          // Any id other than BtnMais subtracts 1, and a result at or below zero becomes 1, so 0.5
          // minus 1 gives -0.5 and is shown as 1. Ignorar is raised so the watcher does not treat
          // the new text as typing.
          double Valor = Utils.ToDouble(Bind.EdtValor.getText().toString()) + ((xView.getId() != R.id.BtnMais) ? -1 : 1);
          if (Valor <= 0) {
            Valor = 1;
          }
          final String Texto = Utils.ToString(Valor);
          Bind.EdtValor.setText(Texto);
          Bind.EdtValor.setSelection(Texto.length());
          Ignorar = false;
        }
      };

      Bind.BtnMenos.setOnClickListener(Clique);
      Bind.BtnMais.setOnClickListener(Clique);

      // The watcher is attached here but stays inert until PopulaCreditos clears Ignorar.
      Bind.EdtValor.addTextChangedListener(TextWatcher);

      Bind.BtnDeposito.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View xView) {
          // EmProgresso blocks repeated taps. Each branch below clears it when its alert is
          // dismissed or declined, and Depositar clears it once the request has started.
          if (!EmProgresso) {
            EmProgresso = true;
            Utils.HideKeyboard(xView);
            final double Valor = Utils.ToDouble(Bind.EdtValor.getText().toString());
            // Accepted deposits run from PixMinimo to PixMaximo inclusive.
            if (Valor < App.Opcoes.PixMinimo) {
              Alerta.Show(Contexto, String.format(Contexto.getString(R.string.DepositoDeveMinimo), Utils.ToString(App.Opcoes.PixMinimo)), R.string.Aviso, new Alerta.OnListenerOk() {
                @Override
                public void onOkClick() {
                  EmProgresso = false;
                }
              });
            } else if (Valor > App.Opcoes.PixMaximo) {
              Alerta.Show(Contexto, String.format(Contexto.getString(R.string.DepositoDeveMaximo), Utils.ToString(App.Opcoes.PixMaximo)), R.string.Aviso, new Alerta.OnListenerOk() {
                @Override
                public void onOkClick() {
                  EmProgresso = false;
                }
              });
            }
            else {
              Alerta.Confirma(Contexto, R.string.ConfirmaDeposito, Valor, "", new Alerta.OnListenerSimNao() {
                @Override
                public void onSimClick() {
                  Depositar(Valor);
                }

                @Override
                public void onNaoClick() {
                  EmProgresso = false;
                }
              });
            }
          }
        }
      });

      Bind.BtnSaque.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View xView) {
          if (!EmProgresso) {
            EmProgresso = true;
            Utils.HideKeyboard(xView);
            final double Valor = Utils.ToDouble(Bind.EdtValor.getText().toString());
            if (Valor < App.Opcoes.PixMinimo) {
              Alerta.Show(Contexto, String.format(Contexto.getString(R.string.SaqueDeveMinimo), Utils.ToString(App.Opcoes.PixMinimo)), R.string.Aviso, new Alerta.OnListenerOk() {
                @Override
                public void onOkClick() {
                  EmProgresso = false;
                }
              });
            } else if (Valor > App.Jogador.Credito) {
              Alerta.Show(Contexto, String.format(Contexto.getString(R.string.SaqueDeveMaximo), Utils.ToString(App.Jogador.Credito)), R.string.Aviso, new Alerta.OnListenerOk() {
                @Override
                public void onOkClick() {
                  EmProgresso = false;
                }
              });
            } else {
              // Tipo is the one-letter key kind (C, P, E or H) passed to Sacar. Erro stays 0 only
              // when a key type is checked and its key passes that type's check.
              String Tipo = "";
              String Chave = "";
              int Erro = 0;
              final String Chavepix = Bind.EdtChave.getText().toString();
              if (Bind.RdbCelular.isChecked()) {
                Tipo = "C";
                // The length filter caps this field at 11, so only exactly 11 characters pass.
                if (Chavepix.length() < 11) {
                  Erro = R.string.TelefoneInvalido;
                } else {
                  Chave = Utils.Telefone(Chavepix);
                }
              } else if (Bind.RdbCpfCnpj.isChecked()) {
                Tipo = "P";
                if (!Valida.CPFCNPJ(Chavepix)) {
                  Erro = R.string.CPFCNPJInvalido;
                } else {
                  // More than 11 digits are formatted by the regex as a CNPJ, so 12345678000190
                  // becomes 12.345.678/0001-90. Otherwise Utils.CPF formats the key.
                  if (Chavepix.length() > 11) {
                    Chave = Chavepix.replaceAll("^(\\d{2})(\\d{3})?(\\d{3})?(\\d{4})?(\\d{2})?", "$1.$2.$3/$4-$5");
                  } else Chave = Utils.CPF(Chavepix);
                }
              } else if (Bind.RdbEmail.isChecked()) {
                Tipo = "E";
                if (!Valida.Email(Chavepix)) {
                  Erro = R.string.EmailInvalido;
                }
                Chave = Chavepix;
              } else if (Bind.RdbAleatoria.isChecked()) {
                Tipo = "H";
                if (!Valida.UUID(Chavepix)) {
                  Erro = R.string.ChaveAleatoriaInvalida;
                }
                Chave = Chavepix;
              } else {
                Erro = R.string.ChavePixInvalida;
              }

              if (Erro != 0) {
                Alerta.Show(Contexto, Erro, new Alerta.OnListenerOk() {
                  @Override
                  public void onOkClick() {
                    EmProgresso = false;
                  }
                });
              } else {
                // The confirmation shows the formatted Chave in bold HTML. Sacar below receives
                // the key as typed, Chavepix, together with the captured Tipo.
                final String Mensagem = getString(R.string.ChavePix) + "<br /><b>" + Chave + "</b>";
                final String xTipo = Tipo;
                Alerta.Confirma(Contexto, R.string.ConfirmaSaque, Valor, Mensagem, new Alerta.OnListenerSimNao() {
                  @Override
                  public void onSimClick() {
                    Sacar(xTipo, Chavepix, Valor);
                  }

                  @Override
                  public void onNaoClick() {
                    EmProgresso = false;
                  }
                });
              }
            }
          }
        }
      });

      Bind.LltNaoPix.setVisibility(View.GONE);
    } else {
      Bind.LltPix.setVisibility(View.GONE);
    }

    PopulaCreditos();

    return Bind.getRoot();
  }

  /**
   * Shifts typed digits through the decimal places of EdtValor. Deletar is set in
   * beforeTextChanged when more characters are removed than added, and it tells afterTextChanged
   * whether to shift right or left.
   */
  private final TextWatcher TextWatcher = new TextWatcher() {

    private boolean Deletar = false;

    @Override
    public void beforeTextChanged(final CharSequence xSeq, final int xStart, final int xAntes, final int xDepois) {
      Deletar = (xAntes > xDepois);
    }

    @Override
    public void onTextChanged(final CharSequence xSeq, final int xStart, final int xAntes, final int xDepois) {
      //redirecionado para o afterTextChanged para que possa manipular diretamente o editable
    }

    @Override
    public void afterTextChanged(final Editable xEditable) {
      if (Ignorar) {
        return;
      }
      // Raised while the Editable is rewritten, because clear and append would otherwise re-enter
      // this method.
      Ignorar = true;
      String sValor = xEditable.toString();
      // A lone separator is read as 0 so the parsing below gets a number.
      if (sValor.equals(",") || sValor.equals(".")) {
        sValor = "0";
      }
      final int Qtd = xEditable.length();
      // On deletion the remaining value is divided by 10, so deleting the last digit of 0.57
      // leaves 0.5, which becomes 0.05.
      if (Deletar && Qtd > 0) {
        xEditable.clear();
        double Valor = Utils.ToDouble(sValor);
        Valor = Valor / 10.0;
        Valor = Utils.Round(Valor);
        xEditable.append(Utils.ToString(Valor));
      } else {
        xEditable.clear();
        double Valor;
        // A single character is the first digit typed into an empty field and lands in the
        // hundredths, so 5 becomes 0.05. When Qtd is 0 and nothing was deleted, the field is left
        // empty.
        if (Qtd == 1) {
          Valor = Integer.parseInt(sValor);
          Valor = Valor / 100.0;
          xEditable.append(Utils.ToString(Valor));
        } else if (Qtd > 1) {
          Valor = Utils.ToDouble(sValor);
          Valor = Valor * 1000.0;
          Valor = Utils.Round(Valor);
          Valor = Valor / 100.0;
          xEditable.append(Utils.ToString(Valor));
        }
      }
      Ignorar = false;
    }
  };

  /**
   * Resets the form and rebuilds the history. Ignorar keeps the default ValorPadrao out of the
   * watcher, and performClick returns the screen to the deposit form.
   */
  private void PopulaCreditos() {
    Ignorar = true;
    Bind.EdtValor.setText(Utils.ToString(App.Opcoes.ValorPadrao));
    Bind.EdtChave.setText("");
    Bind.BtnDepositar.performClick();
    Bind.TblHistorico.removeAllViews();
    // The history fills asynchronously. Each CreditoDTO adds an ItemCreditoBinding row, followed
    // by one row inflated from item_credito_nada.
    new CreditoTask(Contexto, false, new Task.CallBack() {
      @Override
      public void onPostExecute(final Object xResult) {
        @SuppressWarnings("unchecked") final List<CreditoDTO> lCreditos = (List<CreditoDTO>) xResult;
        for (final CreditoDTO Credito : lCreditos) {
          final ItemCreditoBinding ItemBind = ItemCreditoBinding.inflate(getLayoutInflater());
          // Status codes other than A, D and P leave TvwEstado as the layout defines it, and the
          // same holds for unknown Tipo codes below.
          switch (Credito.Status) {
            case 'A':
              ItemBind.TvwEstado.setText(R.string.Concluido);
              ItemBind.TvwEstado.setTextColor(ContextCompat.getColor(Contexto, R.color.verde));
              break;
            case 'D':
              ItemBind.TvwEstado.setText(R.string.Cancelado);
              ItemBind.TvwEstado.setTextColor(ContextCompat.getColor(Contexto, R.color.vermelho));
              break;
            case 'P':
              ItemBind.TvwEstado.setText(R.string.Pendente);
              ItemBind.TvwEstado.setTextColor(ContextCompat.getColor(Contexto, R.color.azul));
              break;
          }
          ItemBind.TvwValor.setText(Utils.ToString(Credito.Valor));
          // Negative amounts are blue, positive amounts green, and zero keeps the layout colour.
          if (Credito.Valor < 0d) {
            ItemBind.TvwValor.setTextColor(ContextCompat.getColor(Contexto, R.color.azul));
          } else if (Credito.Valor > 0d) {
            ItemBind.TvwValor.setTextColor(ContextCompat.getColor(Contexto, R.color.verde));
          }
          switch (Credito.Tipo) {
            case 'B':
              ItemBind.TvwTipo.setText(R.string.Aposta);
              break;
            case 'D':
              ItemBind.TvwTipo.setText(R.string.Deposito);
              break;
            case 'C':
              ItemBind.TvwTipo.setText(R.string.Cupom);
              break;
            case 'P':
              ItemBind.TvwTipo.setText(R.string.Premio);
              break;
            case 'T':
              ItemBind.TvwTipo.setText(R.string.Transferencia);
              break;
          }
          ItemBind.TvwPIX.setText(Credito.PIX);
          ItemBind.TvwData.setText(Utils.ToString(Credito.Data, "dd/MM HH:mm"));
          Bind.TblHistorico.addView(ItemBind.getRoot());
          Bind.TblHistorico.addView(LayoutInflater.from(Contexto).inflate(R.layout.item_credito_nada, null));
        }
      }
    }).Creditos();
    // Runs right after the request is started, not when the list arrives.
    Ignorar = false;
  }

  /**
   * Opens the QR dialog. Once its view exists, the deposit request runs, and its result fills the
   * QR image, the copy button and the total before the progress panel is swapped for the QR panel.
   */
  private void Depositar(final double xValor) {
    Alerta.QRCode(Contexto, new Alerta.OnListenerInit() {
      @Override
      public void onInitClick(final AlertDialog xAlerta, final ViewBinding xViewBind) {
        new CreditoTask(Contexto, new Task.CallBack() {
          @Override
          public void onPostExecute(final Object xResult) {
            // Stored in the field so that the copy listener and later polls all use this charge.
            Deposito = (DepositoDTO) xResult;
            final DialogQrcodeBinding Bind = (DialogQrcodeBinding) xViewBind;
            Bind.IgvQRCode.setImageBitmap(Utils.QRCode(Deposito.PIX));
            Bind.BtnCopiar.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                ClipboardManager CopiaCola = (ClipboardManager) Contexto.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData Clip = ClipData.newPlainText("PIX", Deposito.PIX);
                CopiaCola.setPrimaryClip(Clip);
                Alerta.Toast(Contexto, R.string.Copiado);
              }
            });
            // The dialog shows Deposito.Total as returned, not the requested xValor.
            String Aviso = Contexto.getString(R.string.Valor) + ": <b>R$ " + Utils.ToString(Deposito.Total) + "</b>";
            Bind.TvwValor.setText(Utils.ToHtml(Aviso));
            Bind.LltProcesso.setVisibility(View.GONE);
            Bind.LltQRCode.setVisibility(View.VISIBLE);
            // A dialog closed before the charge came needs no poll.
            if (xAlerta.isShowing()) VerificaPagamento(Bind);
          }
        }, new Task.CallBackErro() {
          @Override
          public void onPostExecute(final RetornoDTO xRetorno) {
            Alerta.Erro(Contexto, xRetorno.Mensagem);
          }
        }).Depositar(xValor);
        // Runs as soon as the request is launched, so the deposit button works again while the
        // dialog is still open.
        EmProgresso = false;
      }

      // Called from the dialog's option. Replacing Deposito makes a pending VerificaPagamento read
      // the new object's MidPagamento instead of this charge's. The history is then reloaded and
      // the broadcast sent.
      @Override
      public void onOpcaoClick() {
        Deposito = new DepositoDTO();
        PopulaCreditos();
        Contexto.sendBroadcast(new Intent("com.noalezza.jogador.entidade.Principal"));
      }
    });
  }

  /**
   * Checks the payment 8000 ms after each call, using a Handler on the calling thread's Looper. An
   * unpaid answer schedules the next call, so each chain has one check pending at a time.
   */
  private void VerificaPagamento(final DialogQrcodeBinding xBind) {
    final Handler Handle = new Handler();
    Handle.postDelayed(new Runnable() {
      @Override
      public void run() {
        // MidPagamento is checked both before the request and when its answer arrives, because
        // onOpcaoClick or onDestroy can replace Deposito during either wait.
        if (Deposito.MidPagamento.isEmpty()) {
          return;
        }
        new CreditoTask(Contexto, true, new Task.CallBack() {
          @Override
          public void onPostExecute(final Object xResult) {
            if (!Deposito.MidPagamento.isEmpty()) {
              final Boolean Pago = (Boolean) xResult;
              // only an explicit "not paid" keeps polling
              if (Pago != null && !Pago) {
                VerificaPagamento(xBind);
              } else {
                xBind.LltQRCode.setVisibility(View.GONE);
                xBind.LltFinal.setVisibility(View.VISIBLE);
              }
            }
          }
        }).Pago(Deposito.MidPagamento);
      }
    }, 8000L);
  }

  /**
   * Opens the same dialog for the withdrawal request. On success or error the dialog is dismissed,
   * the history reloaded and the broadcast sent, and the error path also shows the returned
   * message.
   */
  private void Sacar(final String sTipo, final String sChave, final double dValor) {
    Alerta.QRCode(Contexto, new Alerta.OnListenerInit() {
      @Override
      public void onInitClick(final AlertDialog xAlerta, final ViewBinding xViewBind) {
        new CreditoTask(Contexto, new Task.CallBack() {
          @Override
          public void onPostExecute(final Object xResult) {
            Alerta.Show(Contexto, R.string.TransferenciaRegistrada);
            PopulaCreditos();
            xAlerta.dismiss();
            Contexto.sendBroadcast(new Intent("com.noalezza.jogador.entidade.Principal"));
          }
        }, new Task.CallBackErro() {
          @Override
          public void onPostExecute(final RetornoDTO xRetorno) {
            xAlerta.dismiss();
            Alerta.Erro(Contexto, xRetorno.Mensagem);
            PopulaCreditos();
            Contexto.sendBroadcast(new Intent("com.noalezza.jogador.entidade.Principal"));
          }
        }).Sacar(sTipo, sChave, dValor);
        // As in Depositar, EmProgresso is cleared once the request is launched, not when it
        // finishes.
        EmProgresso = false;
      }

      @Override
      public void onOpcaoClick() {
      }
    });
  }

  /**
   * Replacing Deposito here makes a poll that fires after the fragment is gone read the new
   * object's MidPagamento, not the old charge's.
   */
  @Override
  public void onDestroy() {
    Deposito = new DepositoDTO();
    super.onDestroy();
  }
}
