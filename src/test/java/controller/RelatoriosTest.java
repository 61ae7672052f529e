/*
 * Integration tests that fill the platform tables with their own rows, run one or all report loads
 * through ExecuteLote, and then compare each report table against a string built by linhas. All
 * helpers share the one static connection opened in abre. limpa truncates the source tables and
 * the four report tables before each test, so every count and row string reflects only that test's
 * inserts.
 */
package controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import connectionfactory.Conexao;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

//Roda os relatorios contra as tabelas da plataforma (stubs/platform.sql) com linhas proprias
class RelatoriosTest {
	private static Connection con;
	/**
	 * Counts open sessions on the 'reports-hm' database; mainEncheAsQuatroTabelas compares this
	 * before and after the loads to check that no connection is left open.
	 */
	private static final String CONEXOES = "SELECT count(*) FROM pg_stat_activity WHERE datname = 'reports-hm'";

	@BeforeAll
	static void abre() {
		con = new Conexao().connection;
	}

	@BeforeEach
	void limpa() throws Exception {
		con.createStatement().executeUpdate("TRUNCATE ilhas.path, ilhas.stagetype, ilhas.stage, ilhas.ability, ilhas.stageability,"
				+ " ilhas.content, ilhas.stagecontent, ilhas.userprogress, ilhas.userlog, ilhas.usermatch, report.tb_checks_phoneme,"
				+ " report.tb_checks_phonema_ltr, web.\"user\", web.state, web.city, web.school, web.manager, web.class,"
				+ " web.studentuser, web.product, web.schoollicence, report.tb_mat_report_ilhas, report.tb_mat_hab_letras,"
				+ " report.tb_mat_hab_calig, report.tb_mat_hab_ilhas");
	}

	/**
	 * Writes one placeholder per value, so three values give VALUES (?,?,?). A column list such as
	 * "ilhas.userprogress (userid, creationdatetime)" can be passed as vTabela because it comes
	 * just before VALUES. Binding with setObject lets names like "Pão d'Alho" through without
	 * quoting. At least one value is needed, since the first placeholder is always written.
	 */
	private static void insere(String vTabela, Object... vValores) throws Exception {
		StringBuilder sql = new StringBuilder("INSERT INTO ").append(vTabela).append(" VALUES (?");
		for (int i = 1; i < vValores.length; i++) sql.append(",?");
		PreparedStatement stmt = con.prepareStatement(sql.append(")").toString());
		for (int i = 0; i < vValores.length; i++) stmt.setObject(i + 1, vValores[i]);
		stmt.executeUpdate();
		stmt.close();
	}

	//Primeira coluna de cada linha da consulta, separadas por virgula
	private static String linhas(String sql) throws Exception {
		List<String> vLinhas = new ArrayList<String>();
		ResultSet rs = con.createStatement().executeQuery(sql);
		while (rs.next()) vLinhas.add(rs.getString(1));
		// No rows gives an empty string; a count(*) query gives a single value such as "2".
		return String.join(",", vLinhas);
	}

	//Path 1 com as habilidades 1, 6, 9, 13, 17 e 36 e path 1000 (caligrafia) com a 12
	private static void estruturaDoJogo() throws Exception {
		insere("ilhas.path", 1);
		insere("ilhas.path", 1000);
		insere("ilhas.stagetype", 1);
		insere("ilhas.stage", 10, 1, 1);
		insere("ilhas.stage", 20, 1000, 1);
		// Only some of these abilities reach each report: the letras load keeps 1 and 9, the ilhas
		// load keeps 6 and 17.
		for (int vHab : new int[] {1, 6, 9, 13, 17, 36}) {
			insere("ilhas.ability", vHab, "hab" + vHab);
			insere("ilhas.stageability", 10, vHab);
		}
		insere("ilhas.ability", 12, "hab12");
		insere("ilhas.stageability", 20, 12);
		// The apostrophe checks that content names survive the batch file and the reports intact.
		insere("ilhas.content", 100, "Pão d'Alho");
		insere("ilhas.content", 200, "BA");
		insere("ilhas.content", 300, "Z");
		for (int vCont : new int[] {100, 200, 300}) insere("ilhas.stagecontent", 10, vCont);
		insere("ilhas.stagecontent", 20, 100);
		// These two lists decide which content names the letras and ilhas reports keep.
		insere("report.tb_checks_phonema_ltr", "Pão d'Alho");
		insere("report.tb_checks_phoneme", "BA");
		// User 7 at stage 10 with 3; the letras test expects this on ability 1 only.
		insere("ilhas.userprogress", 7, 10, 1, 3, Timestamp.valueOf("2018-03-01 00:00:00"));
	}

	//Escola 1 ativa com licenca Ilhas; escola 2 inativa; escola 3 sem licenca Ilhas
	private static void escolas() throws Exception {
		insere("web.state", 1, "SP", "Sao Paulo");
		insere("web.city", 1, "Campinas", 1);
		insere("web.manager", 1, "Ana");
		insere("web.class", 1, "1o ano", 1, 1);
		insere("web.product", 1, "ilhas do saber");
		insere("web.product", 2, "Outro jogo");
		insere("web.school", 1, "Escola d'Agua", 1, true);
		insere("web.school", 2, "Inativa", 1, false);
		insere("web.school", 3, "Sem licenca", 1, true);
		insere("web.schoollicence", 1, 1);
		insere("web.schoollicence", 2, 1);
		insere("web.schoollicence", 3, 2);
		for (int vUser = 1; vUser <= 4; vUser++) insere("web.\"user\"", vUser, "aluno" + vUser);
		// User 1 is the only student expected in the detail report: user 2's flag is false, user 3
		// is in inactive school 2, and user 4 is in school 3, whose licence is for product 2.
		insere("web.studentuser", 1, 1, 1, true);
		insere("web.studentuser", 2, 1, 1, false);
		insere("web.studentuser", 3, 2, 1, true);
		insere("web.studentuser", 4, 3, 1, true);
	}

	private static void atividade(String vTabela, int vUser, String vData) throws Exception {
		insere(vTabela, vUser, Timestamp.valueOf(vData + " 00:00:00"));
	}

	@Test
	void mainEncheAsQuatroTabelas() throws Exception {
		estruturaDoJogo();
		escolas();
		String vAntes = linhas(CONEXOES);
		// All four loads run against the same data.
		Main.main(new String[0]);
		//Cada carga fecha a sua conexao; espera ate 5s as que acabaram de fechar sairem
		for (int i = 0; i < 50 && !linhas(CONEXOES).equals(vAntes); i++) Thread.sleep(100);
		assertEquals(vAntes, linhas(CONEXOES));
		// Expected rows: letras has abilities 1 and 9, ilhas has 6 and 17, caligrafia has 12, and
		// the detail report has user 1.
		assertEquals("1", linhas("SELECT count(*) FROM report.tb_mat_report_ilhas"));
		assertEquals("2", linhas("SELECT count(*) FROM report.tb_mat_hab_letras"));
		assertEquals("1", linhas("SELECT count(*) FROM report.tb_mat_hab_calig"));
		assertEquals("2", linhas("SELECT count(*) FROM report.tb_mat_hab_ilhas"));
	}

	@Test
	void letrasSoHabilidadesEConteudosDaLista() throws Exception {
		estruturaDoJogo();
		new ExecuteLote().execLote(new ControllerMatHabilhasltr().vGeraRelat());
		// The ::int cast orders the rows numerically; ability 9 has no progress, so its user and
		// stars columns come out as '-'.
		assertEquals("1|Pão d'Alho|7|3,9|Pão d'Alho|-|-", linhas("SELECT concat_ws('|', ability_id, content_name, coalesce(userid, '-'), coalesce(stars_count, '-'))"
				+ " FROM report.tb_mat_hab_letras ORDER BY ability_id::int"));
	}

	@Test
	void habilidadesSoHabilidadesEConteudosDaLista() throws Exception {
		estruturaDoJogo();
		new ExecuteLote().execLote(new ControllerMatHabilhas().vGeraRelat());
		assertEquals("6|BA|-,17|BA|-", linhas("SELECT concat_ws('|', ability_id, content_name, coalesce(userid, '-')) FROM report.tb_mat_hab_ilhas ORDER BY ability_id::int"));
	}

	@Test
	void caligrafiaSoHabilidadesDosPaths1000a4000ComPathid() throws Exception {
		estruturaDoJogo();
		new ExecuteLote().execLote(new ControllerMatHabilhaslCalig().vGeraRelat());
		assertEquals("12|1000|Pão d'Alho|-", linhas("SELECT concat_ws('|', ability_id, pathid, content_name, coalesce(userid, '-')) FROM report.tb_mat_hab_calig"));
	}

	@Test
	void detalhadoSoAlunosAtivosDeEscolasAtivasComLicencaEQtdeMaiorNaJanela() throws Exception {
		escolas();
		// With no manager, professor is null and shows as '-'.
		con.createStatement().executeUpdate("UPDATE web.class SET managerid = NULL");
		// The window ends are 2018-01-01 and 2018-10-15, so usermatch counts 3 and the rows for
		// 2017-12-31 and 2018-10-16 fall outside. Userlog counts 2 and userprogress counts 1. The
		// expected qtde of 3 is the largest of these counts.
		atividade("ilhas.userlog", 1, "2018-05-01");
		atividade("ilhas.userlog", 1, "2018-05-02");
		atividade("ilhas.usermatch", 1, "2018-01-01");
		atividade("ilhas.usermatch", 1, "2018-10-15");
		atividade("ilhas.usermatch", 1, "2018-10-15");
		atividade("ilhas.usermatch", 1, "2017-12-31");
		atividade("ilhas.usermatch", 1, "2018-10-16");
		atividade("ilhas.userprogress (userid, creationdatetime)", 1, "2018-05-01");
		new ExecuteLote().execLote(new ControllerMatReportIlhas().vGeraRelat());
		assertEquals("1|ESCOLA D'AGUA|ALUNO1|-|3", linhas("SELECT concat_ws('|', userid, escola, aluno, coalesce(professor, '-'), qtde) FROM report.tb_mat_report_ilhas"));
	}

	@Test
	void segundaCargaGuardaAsLinhasUmaVezComIdsDe1() throws Exception {
		estruturaDoJogo();
		new ExecuteLote().execLote(new ControllerMatHabilhasltr().vGeraRelat());
		new ExecuteLote().execLote(new ControllerMatHabilhasltr().vGeraRelat());
		// Two runs must leave two rows numbered 1 and 2, not four.
		assertEquals("1,2", linhas("SELECT id FROM report.tb_mat_hab_letras ORDER BY id"));
	}

	@Test
	void loteComFalhaLancaOErro() throws Exception {
		// Writes the batch file by hand under the /tmp/<processo>scriptreport.sql name that
		// WriteLog uses. The insert targets a table that does not exist, so execLote must throw an
		// SQLException whose message names it.
		Files.write(Paths.get("/tmp/TesteFalhascriptreport.sql"), List.of("INSERT INTO report.tb_inexistente VALUES (1);"));
		SQLException vErro = assertThrows(SQLException.class, () -> new ExecuteLote().execLote("TesteFalha"));
		assertTrue(vErro.getMessage().contains("tb_inexistente"), vErro.getMessage());
	}
}
