package model;

//Sequences que numeram as linhas de cada tabela de execucao
public enum SeqTabelaRelatorio {
	SEQ1("report.seq_mat_report_ilhas"),
	SEQ2("report.seq_mat_hab_letras"),
	SEQ3("report.seq_mat_hab_calig"),
	SEQ4("report.seq_mat_hab_ilhas");
	
	private String vSeqTabela;
	
	SeqTabelaRelatorio(String vSeqTabela){
		this.vSeqTabela = vSeqTabela;
	}
	
	public String getSeqTabela(){
		return vSeqTabela;
	}
}
