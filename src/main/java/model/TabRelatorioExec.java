package model;

//Tabelas de execucao dos relatorios, uma por controller
public enum TabRelatorioExec {
	TAB1("report.tb_mat_report_ilhas"),
	TAB2("report.tb_mat_hab_letras"),
	TAB3("report.tb_mat_hab_calig"),
	TAB4("report.tb_mat_hab_ilhas");
	
	private String vTabExecucao;
	
	TabRelatorioExec(String vTabExecucao){
		this.vTabExecucao = vTabExecucao;
	}
	
	public String getTabExecucao(){
		return vTabExecucao;
	}
}
