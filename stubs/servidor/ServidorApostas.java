/*
 * Stand-in for the betting server that the app talks to (App.Servidor), for runs and tests on this
 * machine: the JDK's HTTP server on loopback, answering the app's calls (POST /api/<call>, JSON in
 * and out, the session held by the device's serial in the header Serial) from what the app sent
 * and what it keeps in memory. Lotteries, game types, options, notifications and the first player
 * come from stubs/dados.json; draw results are drawn for the date asked, with no prize computing.
 * PIX charges stay unpaid until a test calls Pagar: it stands in for the payment service too.
 */
package servidor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.landeno.jogador.entidade.ApostaDTO;
import com.landeno.jogador.entidade.CreditoDTO;
import com.landeno.jogador.entidade.DepositoDTO;
import com.landeno.jogador.entidade.JogadorDTO;
import com.landeno.jogador.entidade.JogoDTO;
import com.landeno.jogador.entidade.LoteriaDTO;
import com.landeno.jogador.entidade.NotificacaoDTO;
import com.landeno.jogador.entidade.OpcoesDTO;
import com.landeno.jogador.entidade.PuleDTO;
import com.landeno.jogador.entidade.ResultadoDTO;
import com.landeno.jogador.entidade.RetornoDTO;
import com.landeno.jogador.entidade.SessaoDTO;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public final class ServidorApostas
{
    /** A player as the server keeps it. */
    static final class Conta
    {
        String Senha;
        JogadorDTO Jogador;
        List<PuleDTO> Pules = new ArrayList<>();
        List<CreditoDTO> Creditos = new ArrayList<>();
    }

    static final class Dados
    {
        OpcoesDTO Opcoes;
        List<LoteriaDTO> Loterias;
        List<JogoDTO.TipoJogoDTO> TiposJogo;
        List<String> Bichos;
        List<NotificacaoDTO> Notificacoes;
        List<Conta> Jogadores;
    }

    /** A refusal, sent as a RetornoDTO. */
    static final class Recusa extends RuntimeException
    {
        final int Erro;

        Recusa(int Erro, String Mensagem)
        {
            super(Mensagem);
            this.Erro = Erro;
        }
    }

    private static final Gson Json = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").serializeNulls().create();

    /** Versions below this one must update. */
    public int VersaoMinima = 1;
    /** The newest version, offered to the players. */
    public int VersaoNova = 8;
    /** The server's clock: draws are published up to this day. */
    public Date Hoje = null;

    private final Dados Dados;
    private final HttpServer Http;
    private final Map<String, Conta> Sessoes = new HashMap<>();
    /** Open PIX charges by MidPagamento: the pule's Mid, or the deposit's history entry. */
    private final Map<String, Object> Cobrancas = new HashMap<>();
    private final List<String> Pagas = new ArrayList<>();
    private int Puli = 1000;

    private ServidorApostas(Path Arquivo, int Porta) throws IOException
    {
        Dados = Json.fromJson(Files.readString(Arquivo), Dados.class);
        Http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Porta), 0);
        Http.createContext("/api/", this::Api);
        Http.createContext("/apks/", Troca -> Responder(Troca, 200, "APK".getBytes(StandardCharsets.UTF_8)));
        Http.start();
    }

    /** Starts on loopback; port 0 takes a free one. */
    public static ServidorApostas Iniciar(Path Arquivo, int Porta) throws IOException
    {
        return new ServidorApostas(Arquivo, Porta);
    }

    public static void main(String[] Args) throws IOException
    {
        ServidorApostas Servidor = Iniciar(Path.of(Args.length > 1 ? Args[1] : "stubs/dados.json"), Args.length > 0 ? Integer.parseInt(Args[0]) : 8080);
        System.out.println("Servidor de apostas em " + Servidor.Endereco());
    }

    public String Endereco()
    {
        return "http://127.0.0.1:" + Http.getAddress().getPort();
    }

    public void Parar()
    {
        Http.stop(0);
    }

    /** Marks a PIX charge paid, as the payment service would. */
    public synchronized void Pagar(String MidPagamento)
    {
        Object Cobranca = Cobrancas.remove(MidPagamento);

        if (Cobranca instanceof PuleDTO)
        {
            ((PuleDTO) Cobranca).Receber = false;
        }
        else if (Cobranca != null)
        {
            CreditoDTO Credito = (CreditoDTO) Cobranca;
            Credito.Status = 'A';
            Conta(Credito).Jogador.Credito += Credito.Valor;
        }

        Pagas.add(MidPagamento);
    }

    /** Ends every session, as when they expire. */
    public synchronized void Encerrar()
    {
        Sessoes.clear();
    }

    public synchronized JogadorDTO Jogador(String Login)
    {
        Conta Conta = Procurar(Login);

        return Conta == null ? null : Conta.Jogador;
    }

    private Conta Conta(CreditoDTO Credito)
    {
        for (Conta Conta : Dados.Jogadores)
        {
            if (Conta.Creditos.contains(Credito))
            {
                return Conta;
            }
        }

        throw new IllegalStateException();
    }

    private static void Responder(HttpExchange Troca, int Codigo, byte[] Corpo) throws IOException
    {
        Troca.sendResponseHeaders(Codigo, Corpo.length);

        try (OutputStream Saida = Troca.getResponseBody())
        {
            Saida.write(Corpo);
        }
    }

    private void Api(HttpExchange Troca) throws IOException
    {
        String Metodo = Troca.getRequestURI().getPath().substring("/api/".length());
        String Serial = Troca.getRequestHeaders().getFirst("Serial");
        String Corpo = new String(Troca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);

        int Codigo = 200;
        Object Resposta;

        try
        {
            synchronized (this)
            {
                Resposta = Atender(Metodo, Serial, Corpo);
            }
        }
        catch (Recusa Erro)
        {
            Codigo = Erro.Erro == 2 ? 401 : 400;
            Resposta = new RetornoDTO(Erro.Erro, Erro.getMessage());
        }

        Responder(Troca, Codigo, Json.toJson(Resposta).getBytes(StandardCharsets.UTF_8));
    }

    private Object Atender(String Metodo, String Serial, String Corpo)
    {
        JsonObject Campos = Json.fromJson(Corpo, JsonObject.class);

        switch (Metodo)
        {
            case "Versao":
                return Campos.get("Versao").getAsInt() >= VersaoMinima;
            case "Login":
                return Login(Serial, Texto(Campos, "Login"), Texto(Campos, "Senha"));
            case "Cadastrar":
                return Cadastrar(Campos);
            case "Recuperar":
                Conta Esquecida = Procurar(Texto(Campos, "Login"));
                if (Esquecida == null || !Esquecida.Jogador.CPF.equals(Texto(Campos, "CPF")))
                    throw new Recusa(1, "Login e CPF não conferem.");
                Esquecida.Senha = Texto(Campos, "Senha");
                return true;
            case "Notificacoes":
                return Dados.Notificacoes;
            case "Resultados":
                return Resultados(Json.fromJson(Campos.get("Data"), Date.class));
        }

        Conta Conta = Sessoes.get(Serial);

        if (Conta == null)
            throw new Recusa(2, "Sua sessão expirou. Entre novamente.");

        switch (Metodo)
        {
            case "Jogador":
                Conta.Jogador.Versao = VersaoNova;
                return Conta.Jogador;
            case "Alterar":
                Senha(Conta, Texto(Campos, "Senha"));
                Conta.Senha = Texto(Campos, "NovaSenha");
                Conta.Jogador.Nome = Texto(Campos, "Nome");
                return true;
            case "Excluir":
                Senha(Conta, Texto(Campos, "Senha"));
                Dados.Jogadores.remove(Conta);
                Sessoes.values().removeIf(Outra -> Outra == Conta);
                return true;
            case "Pules":
                return Pules(Conta, Json.fromJson(Campos.get("Inicio"), Date.class), Json.fromJson(Campos.get("Final"), Date.class));
            case "Pule":
                return Pule(Conta, Texto(Campos, "Mid"));
            case "Pagar":
                return Pagar(Pule(Conta, Texto(Campos, "Mid")));
            case "PulePago":
                return Pagas.contains(Texto(Campos, "MidPagamento")) ? Pule(Conta, Texto(Campos, "Mid")) : new PuleDTO();
            case "Apostar":
                return Apostar(Conta, Json.fromJson(Corpo, PuleDTO.class));
            case "Creditos":
                return Conta.Creditos;
            case "Depositar":
                return Depositar(Conta, Campos.get("Valor").getAsDouble());
            case "DepositoPago":
                return Pagas.contains(Texto(Campos, "MidPagamento"));
            case "Sacar":
                return Sacar(Conta, Texto(Campos, "Tipo"), Texto(Campos, "Chave"), Campos.get("Valor").getAsDouble());
        }

        throw new Recusa(1, "Chamada desconhecida: " + Metodo);
    }

    private static String Texto(JsonObject Campos, String Nome)
    {
        return Campos.get(Nome).isJsonNull() ? "" : Campos.get(Nome).getAsString();
    }

    private Conta Procurar(String Login)
    {
        for (Conta Conta : Dados.Jogadores)
        {
            if (Conta.Jogador.Login.equals(Login))
            {
                return Conta;
            }
        }

        return null;
    }

    private static void Senha(Conta Conta, String Senha)
    {
        if (!Conta.Senha.equals(Senha))
            throw new Recusa(1, "Senha atual incorreta.");
    }

    private SessaoDTO Login(String Serial, String Login, String Senha)
    {
        Conta Conta = Procurar(Login);

        if (Conta == null || !Conta.Senha.equals(Senha))
            throw new Recusa(1, "Usuário ou senha inválidos.");

        Sessoes.put(Serial, Conta);
        Conta.Jogador.Versao = VersaoNova;

        SessaoDTO Sessao = new SessaoDTO();
        Sessao.Jogador = Conta.Jogador;
        Sessao.Opcoes = Dados.Opcoes;
        Sessao.Loterias = Dados.Loterias;
        Sessao.TiposJogo = Dados.TiposJogo;

        return Sessao;
    }

    private boolean Cadastrar(JsonObject Campos)
    {
        if (Procurar(Texto(Campos, "Login")) != null)
            throw new Recusa(1, "Este login já está cadastrado.");

        Conta Conta = new Conta();
        Conta.Senha = Texto(Campos, "Senha");
        Conta.Jogador = Json.fromJson(Campos, JogadorDTO.class);
        Conta.Jogador.PIX = true;
        Dados.Jogadores.add(Conta);

        return true;
    }

    private static String Dia(Date Data)
    {
        return new SimpleDateFormat("yyyyMMdd").format(Data);
    }

    /** Each lottery of the date's weekday, drawn from the date; none after Hoje. */
    private List<ResultadoDTO> Resultados(Date Data)
    {
        List<ResultadoDTO> Resultados = new ArrayList<>();

        if (Dia(Data).compareTo(Dia(Hoje == null ? new Date() : Hoje)) > 0)
            return Resultados;

        Calendar Calendario = Calendar.getInstance();
        Calendario.setTime(Data);
        int Semana = Calendario.get(Calendar.DAY_OF_WEEK);

        for (LoteriaDTO Loteria : Dados.Loterias)
        {
            LoteriaDTO.SemanaDTO Dias = Loteria.Semana;
            boolean[] Corre = {Dias.Domingo, Dias.Segunda, Dias.Terca, Dias.Quarta, Dias.Quinta, Dias.Sexta, Dias.Sabado};

            if (!Corre[Semana - 1] || Loteria.Instantanea)
                continue;

            Random Sorte = new Random((Dia(Data) + Loteria.Nome).hashCode());
            ResultadoDTO Resultado = new ResultadoDTO();
            Resultado.Loteria = Loteria.Nome;
            Resultado.Caixa = Loteria.Caixa;
            Resultado.Federal = Loteria.Nome.startsWith("FEDERAL");

            ResultadoDTO.PremioDTO[] Premios = {Resultado.Primeiro, Resultado.Segundo, Resultado.Terceiro, Resultado.Quarto, Resultado.Quinto, Resultado.Sexto, Resultado.Setimo};

            for (int i = 0; i < (Loteria.Caixa ? 5 : 7); i++)
            {
                int Numero = Sorte.nextInt(Loteria.Caixa ? 80 : 10000);
                int Grupo = Numero % 100 == 0 ? 25 : (Numero % 100 + 3) / 4;

                Premios[i].Numero = Loteria.Caixa ? String.valueOf(Numero + 1) : String.format("%04d", Numero);
                Premios[i].Descricao = String.format("%02d - %s", Grupo, Dados.Bichos.get(Grupo - 1));
            }

            Resultados.add(Resultado);
        }

        return Resultados;
    }

    private List<PuleDTO> Pules(Conta Conta, Date Inicio, Date Final)
    {
        List<PuleDTO> Pules = new ArrayList<>();

        for (PuleDTO Pule : Conta.Pules)
        {
            if (Dia(Pule.Registro).compareTo(Dia(Inicio)) >= 0 && Dia(Pule.Registro).compareTo(Dia(Final)) <= 0)
                Pules.add(Pule);
        }

        return Pules;
    }

    private PuleDTO Pule(Conta Conta, String Mid)
    {
        for (PuleDTO Pule : Conta.Pules)
        {
            if (Pule.Mid.equals(Mid))
                return Pule;
        }

        throw new Recusa(1, "Pule não encontrada.");
    }

    /** A charge for a pule still to pay; nothing to pay gives the pule with no PIX. */
    private PuleDTO Pagar(PuleDTO Pule)
    {
        if (!Pule.Receber)
            return Pule;

        PuleDTO Cobranca = Json.fromJson(Json.toJson(Pule), PuleDTO.class);
        Cobranca.MidPagamento = UUID.randomUUID().toString();
        Cobranca.PIX = Pix(Cobranca.MidPagamento, Pule.Total);
        Cobrancas.put(Cobranca.MidPagamento, Pule);

        return Cobranca;
    }

    private static String Pix(String MidPagamento, double Valor)
    {
        return String.format("00020126PIX%s5204000053039865406%.2f5802BR6009SAO PAULO", MidPagamento, Valor);
    }

    private PuleDTO Apostar(Conta Conta, PuleDTO Pule)
    {
        double Total = 0;

        for (ApostaDTO Aposta : Pule.Apostas)
        {
            if (Aposta.Loterias.isEmpty() || Aposta.Jogos.isEmpty())
                throw new Recusa(1, "Aposta sem loteria ou sem jogo.");

            for (JogoDTO Jogo : Aposta.Jogos)
            {
                if (Jogo.Valor <= 0 || Jogo.Numeros.isEmpty())
                    throw new Recusa(1, "Jogo inválido.");

                Total += Jogo.Valor * Aposta.Loterias.size();
            }
        }

        Total = Math.round(Total * 100) / 100.0;

        if (Pule.Pagamento != 'P')
        {
            if (Total > Conta.Jogador.Credito)
                throw new Recusa(1, "Crédito insuficiente para esta aposta.");

            Conta.Jogador.Credito = Math.round((Conta.Jogador.Credito - Total) * 100) / 100.0;
            Conta.Creditos.add(Credito('B', 'A', -Total, ""));
        }

        Pule.Mid = UUID.randomUUID().toString();
        Pule.Puli = String.valueOf(++Puli);
        Pule.Registro = new Date();
        Pule.Total = Total;
        Pule.Ativo = true;
        Pule.Receber = Pule.Pagamento == 'P';
        Conta.Pules.add(0, Pule);

        return Pule;
    }

    private static CreditoDTO Credito(char Tipo, char Status, double Valor, String PIX)
    {
        CreditoDTO Credito = new CreditoDTO();
        Credito.Data = new Date();
        Credito.Tipo = Tipo;
        Credito.Status = Status;
        Credito.Valor = Valor;
        Credito.PIX = PIX;

        return Credito;
    }

    private DepositoDTO Depositar(Conta Conta, double Valor)
    {
        if (Valor < Dados.Opcoes.PixMinimo || Valor > Dados.Opcoes.PixMaximo)
            throw new Recusa(1, "Valor fora dos limites do PIX.");

        DepositoDTO Deposito = new DepositoDTO();
        Deposito.MidPagamento = UUID.randomUUID().toString();
        Deposito.Total = Valor;
        Deposito.PIX = Pix(Deposito.MidPagamento, Valor);

        CreditoDTO Credito = Credito('D', 'P', Valor, "");
        Conta.Creditos.add(0, Credito);
        Cobrancas.put(Deposito.MidPagamento, Credito);

        return Deposito;
    }

    private boolean Sacar(Conta Conta, String Tipo, String Chave, double Valor)
    {
        if (Valor < Dados.Opcoes.PixMinimo || Valor > Conta.Jogador.Credito)
            throw new Recusa(1, "Saque acima do seu crédito.");

        if (!"CPEH".contains(Tipo) || Chave.isEmpty())
            throw new Recusa(1, "Chave PIX inválida.");

        Conta.Jogador.Credito = Math.round((Conta.Jogador.Credito - Valor) * 100) / 100.0;
        Conta.Creditos.add(0, Credito('T', 'P', -Valor, Chave));

        return true;
    }
}
