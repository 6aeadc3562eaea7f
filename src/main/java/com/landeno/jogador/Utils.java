/*
 * Static helpers shared across the app: Gson parsing with dates in the yyyy-MM-ddTHH:mm:ss
 * pattern, pt-BR date and number formatting and parsing, digit masks, QR bitmaps, a connectivity
 * check, keyboard hiding, and an update flow that opens a file from UpdateTask in the installer or
 * falls back to a browser download. Loterias filters the global App.Loterias list for a given date
 * and time. Several helpers catch exceptions and return null, 0, an empty string or an empty list
 * instead of throwing.
 */
package com.landeno.jogador;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;

import com.landeno.jogador.entidade.LoteriaDTO;
import com.landeno.jogador.tasks.UpdateTask;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.io.File;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public final class Utils
{
    private static final String DATETIME_JSON = "yyyy-MM-dd'T'HH:mm:ss";
    private static final Locale Regiao = new Locale("pt", "BR");

    /**
     * It casts its argument to Date, so it only fits an adapter registered for Date; a null Date
     * returns null rather than a primitive.
     */
    public static final JsonSerializer<Object> Serialize = new JsonSerializer<Object>()
    {
        @Override
        public JsonElement serialize(Object Arg, Type PropriedadeObjeto, JsonSerializationContext Contexto)
        {
            if (Arg == null)
            {
                return null;
            }

            return new JsonPrimitive(ToString((Date) Arg));
        }
    };

    /**
     * Used by Gson and GsonList: it reads the element as a string and parses it strictly with the
     * JSON pattern, so a date in any other format becomes null rather than an error.
     */
    private static final JsonDeserializer<Date> DateDeserialize = new JsonDeserializer<Date>()
    {
        @Override
        public Date deserialize(JsonElement Arg, Type PropriedadeObjeto, JsonDeserializationContext Contexto)
        {
            return ToDateIso(Arg.getAsString());
        }
    };

    public static String CPF(String CPF)
    {
        // Only a string of exactly 11 digits is masked, e.g. 12345678901 becomes 123.456.789-01;
        // anything else comes back unchanged.
        return CPF.replaceAll("^(\\d{3})(\\d{3})(\\d{3})(\\d{2})$", "$1.$2.$3-$4");
    }

    public static String Grupo(String Numero)
    {
        if (Numero.isEmpty())
        {
            return "";
        }

        // Takes the last two digits and maps each run of four to a group 01 to 25. For example,
        // 1234 gives 34, and 34 / 4 = 8, plus 1 for the remainder, gives 09. A result of 00 gives
        // group 0, which becomes 25, so 97 to 00 all land in 25. Input that is not a number throws
        // NumberFormatException.
        int Grupo = Integer.parseInt(Numero) % 100;

        Grupo = (Grupo / 4) + ((Grupo % 4 == 0) ? 0 : 1);

        return String.format("%02d", Grupo == 0 ? 25 : Grupo);
    }

    public static <T> T Gson(String Json, Class<T> Classe)
    {
        try
        {
            // A fresh builder on each call registers the strict Date adapter; any failure,
            // including malformed JSON, makes the method return null.
            GsonBuilder Builder = new GsonBuilder();

            Builder.registerTypeAdapter(Date.class, DateDeserialize);

            return Builder.create().fromJson(Json, Classe);
        }
        catch (Exception Erro)
        {
            return null;
        }
    }

    public static <T> List<T> GsonList(String Json, Class<T> Classe)
    {
        List<T> Lista = null;

        try
        {
            GsonBuilder Builder = new GsonBuilder();

            Builder.registerTypeAdapter(Date.class, DateDeserialize);

            // TypeToken keeps the element class at run time so Gson builds real T objects instead
            // of maps; a parse failure or a JSON null falls through to an empty list, so callers
            // never get null.
            Type TipoLista = TypeToken.getParameterized(List.class, Classe).getType();

            Lista = Builder.create().fromJson(Json, TipoLista);
        }
        catch (Exception Erro)
        {
            // nada
        }

        if (Lista == null)
        {
            return new ArrayList<>();
        }
        else
        {
            return Lista;
        }
    }

    public static void HideKeyboard(View Vw)
    {
        InputMethodManager ImodeManager = (InputMethodManager) Vw.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        ImodeManager.hideSoftInputFromWindow(Vw.getWindowToken(), 0);
    }

    public static List<LoteriaDTO> Loterias(Calendar Data)
    {
        List<LoteriaDTO> Loterias = new ArrayList<>();

        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, matching the cases below.
        int Semana = Data.get(Calendar.DAY_OF_WEEK);

        String DataString = ToString(Data.getTime(), "yyyy-MM-dd");

        for (LoteriaDTO ItemPlano : App.Loterias)
        {
            // Entries flagged Caixa are skipped whatever the day.
            if (ItemPlano.Caixa)
            {
                continue;
            }

            boolean Encontrado = false;

            switch (Semana)
            {
                case 1:
                    Encontrado = ItemPlano.Semana.Domingo;
                    break;
                case 2:
                    Encontrado = ItemPlano.Semana.Segunda;
                    break;
                case 3:
                    Encontrado = ItemPlano.Semana.Terca;
                    break;
                case 4:
                    Encontrado = ItemPlano.Semana.Quarta;
                    break;
                case 5:
                    Encontrado = ItemPlano.Semana.Quinta;
                    break;
                case 6:
                    Encontrado = ItemPlano.Semana.Sexta;
                    break;
                case 7:
                    Encontrado = ItemPlano.Semana.Sabado;
                    break;
            }

            if (!Encontrado)
            {
                continue;
            }

            // The cutoff is the chosen date plus the HH:mm in Limite. With Data at 14:30 and
            // Limite "14:00", 14:30 >= 14:00, so the entry is dropped. A Limite that ToDate cannot
            // parse leaves Limite null, and the comparison then throws.
            String DataLimite = DataString + " " + ItemPlano.Limite;

            Date Limite = ToDate(DataLimite, "yyyy-MM-dd HH:mm");

            if (Data.getTime().getTime() >= Limite.getTime())
            {
                continue;
            }

            // Instantanea entries are offered only when the chosen date is today on the device
            // clock, compared as yyyy-MM-dd strings.
            if (ItemPlano.Instantanea)
            {
                String DataServidor = ToString(java.util.Calendar.getInstance().getTime(), "yyyy-MM-dd");

                if ((DataString.equals(DataServidor)))
                {
                    Loterias.add(ItemPlano);
                }
            }
            else
            {
                Loterias.add(ItemPlano);
            }
        }

        return Loterias;
    }

    public static boolean Online(Context Contexto)
    {
        ConnectivityManager Manager = (ConnectivityManager) Contexto.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (Manager != null)
        {
            // From API 23 the transports of the active network are checked, and only cellular or
            // Wi-Fi counts, so other transports such as Ethernet report offline. Older versions
            // rely on NetworkInfo.isConnected.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                Network Rede = Manager.getActiveNetwork();

                if (Rede == null)
                {
                    return false;
                }
                else
                {
                    NetworkCapabilities Capacidade = Manager.getNetworkCapabilities(Rede);

                    if (Capacidade.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || Capacidade.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
                    {
                        return true;
                    }
                    else
                    {
                        return false;
                    }
                }
            }
            else
            {
                NetworkInfo NetworkInfo = Manager.getActiveNetworkInfo();

                return NetworkInfo != null && NetworkInfo.isConnected();
            }
        }

        return false;
    }

    public static Bitmap QRCode(String Codigo)
    {
        try
        {
            HashMap<EncodeHintType, Object> Tabela = new HashMap<>();

            // Medium error correction and a two-module quiet zone, drawn into a 512 by 512 bitmap;
            // any encoding failure returns null.
            Tabela.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
            Tabela.put(EncodeHintType.MARGIN, 2);

            return new BarcodeEncoder().encodeBitmap(Codigo, BarcodeFormat.QR_CODE, 512, 512, Tabela);
        }
        catch (Exception Erro)
        {
            return null;
        }
    }

    public static double Round(double Arg)
    {
        // Rounds in two HALF_UP steps, to 3 decimals and then to 2, so 1.2449 becomes 1.245 and
        // then 1.25, where a single step to 2 decimals would give 1.24.
        BigDecimal Resultado = BigDecimal.valueOf(Arg);

        Resultado = Resultado.setScale(3, RoundingMode.HALF_UP);
        Resultado = BigDecimal.valueOf(Resultado.doubleValue());
        Resultado = Resultado.setScale(2, RoundingMode.HALF_UP);

        return Resultado.doubleValue();
    }

    public static String Serial(ContentResolver ContentResolver)
    {
        // The value is upper-cased, so a null lookup throws NullPointerException.
        return Settings.System.getString(ContentResolver, Settings.Secure.ANDROID_ID).toUpperCase();
    }

    public static String Telefone(String Telefone)
    {
        // Only exactly 11 digits are masked, e.g. 11987654321 becomes (11) 987-654-321; other
        // input comes back unchanged.
        return Telefone.replaceAll("^(\\d{2})(\\d{3})(\\d{3})(\\d{3})$", "($1) $2-$3-$4");
    }

    public static Calendar ToCalendar(Date Data)
    {
        Calendar Calendar = java.util.Calendar.getInstance();
        Calendar.setTime(Data);

        return Calendar;
    }

    private static Date ToDate(String Arg)
    {
        return ToDate(Arg, DATETIME_JSON);
    }

    public static Date ToDateIso(String DataHora)
    {
        return ToDate(DataHora);
    }

    public static double ToDouble(String Arg)
    {
        if (Arg.isEmpty())
        {
            return 0;
        }

        try
        {
            // Reads pt-BR number text: thousands dots are removed and the decimal comma becomes a
            // point, so "1.234,56" gives 1234.56, while "1.5" written with a point gives 15. Empty
            // or unparsable text gives 0.
            Arg = Arg.replace(".", "");
            Arg = Arg.replace(",", ".");
            return Double.parseDouble(Arg);
        }
        catch (Exception Erro)
        {
            return 0;
        }
    }

    public static Spanned ToHtml(String Texto)
    {
        // On API 24+ FROM_HTML_MODE_LEGACY keeps the same parsing as the older one-argument
        // fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            return Html.fromHtml(Texto, Html.FROM_HTML_MODE_LEGACY);
        }
        else
        {
            return Html.fromHtml(Texto);
        }
    }

    public static String ToString(Date Arg)
    {
        return ToString(Arg, DATETIME_JSON);
    }

    public static String ToString(Date Data, String Formato)
    {
        try
        {
            // A null Date or an invalid pattern yields an empty string instead of an exception.
            return new SimpleDateFormat(Formato, Regiao).format(Data);
        }
        catch (Exception Erro)
        {
            return "";
        }
    }

    @SuppressLint("SimpleDateFormat")
    public static Date ToDate(String Data, String Formato)
    {
        try
        {
            DateFormat DataFormato = new SimpleDateFormat(Formato, Regiao);

            // Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
            // into the next year; any failure, including null input, returns null.
            DataFormato.setLenient(false);

            return DataFormato.parse(Data);
        }
        catch (Exception Erro)
        {
            return null;
        }
    }

    public static String ToString(double Valor)
    {
        // Truncates toward zero to 2 decimals before formatting, so 1234.567 becomes "1.234,56"
        // with pt-BR separators.
        double Arradondamento = BigDecimal.valueOf(Valor).setScale(2, RoundingMode.DOWN).doubleValue();

        return new DecimalFormat("#,##0.00", new DecimalFormatSymbols(Regiao)).format(Arradondamento);
    }

    public static void Update(Activity activity, boolean fechar)
    {
        // The callback gets a File, or null when the task produced none. A null File, or any
        // exception while launching the viewer, falls back to the web download, so the user always
        // gets one of the two paths.
        UpdateTask UpdateTask = new UpdateTask(activity, new UpdateTask.CallBack()
        {
            @Override
            public void onPostExecute(File Arquivo)
            {
                if (Arquivo == null)
                {
                    OpenWebUpdate(activity, fechar);
                }
                else
                {
                    try
                    {
                        Uri uri = FileCache.ToUri(activity, Arquivo);

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setDataAndType(uri, MimeTypeMap.getSingleton().getMimeTypeFromExtension("apk"));
                        // The read grant lets the app handling the content Uri from
                        // FileCache.ToUri open the file; the MIME type is looked up from the "apk"
                        // extension.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        activity.startActivity(intent);

                        if (fechar)
                        {
                            activity.finish();
                        }
                    }
                    catch (Exception Erro)
                    {
                        OpenWebUpdate(activity, fechar);
                    }
                }
            }
        });

        UpdateTask.execute();
    }

    public static void OpenWebUpdate(Activity Activity, boolean Fechar)
    {
        UpdateWeb(Activity, Fechar);
    }

    private static void UpdateWeb(Activity Activity, boolean Fechar)
    {
        // Builds App.Servidor + "/apks/" + App.Banca + ".apk" and hands it to whatever app handles
        // ACTION_VIEW for that Uri.
        Uri Uri = android.net.Uri.parse(App.Servidor + "/apks/" + App.Banca + ".apk");
        Activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri));

        if (Fechar)
        {
            Activity.finish();
        }
    }

    public static String Zeros(int Comprimento, String Arg)
    {
        // Left-pads with zeros to Comprimento, e.g. Zeros(5, "42") gives "00042". Any spaces
        // already in Arg also turn into zeros, and empty or long-enough strings come back
        // unchanged.
        if (!Arg.isEmpty() && Arg.length() < Comprimento)
        {
            return String.format("%" + Comprimento + "s", Arg).replace(" ", "0");
        }
        else
        {
            return Arg;
        }
    }

    public static String Zeros(String Arg, int Comprimento)
    {
        // Right-pads with zeros, e.g. Zeros("42", 5) gives "42000"; the order of the arguments
        // alone chooses the side.
        if (!Arg.isEmpty() && Arg.length() < Comprimento)
        {
            return String.format("%-" + Comprimento + "s", Arg).replace(" ", "0");
        }
        else
        {
            return Arg;
        }
    }
}
