-- Tabelas e sequences dos relatorios materializados; pode rodar de novo.
CREATE SCHEMA IF NOT EXISTS report;

CREATE SEQUENCE IF NOT EXISTS report.seq_mat_report_ilhas;
CREATE SEQUENCE IF NOT EXISTS report.seq_mat_hab_letras;
CREATE SEQUENCE IF NOT EXISTS report.seq_mat_hab_calig;
CREATE SEQUENCE IF NOT EXISTS report.seq_mat_hab_ilhas;

CREATE TABLE IF NOT EXISTS report.tb_mat_report_ilhas (
	id integer,
	escola_id text,
	escola text,
	id_municipio text,
	municipio text,
	id_estado text,
	sigla_estado text,
	estado text,
	turma_id text,
	turma text,
	serie_id text,
	professor text,
	jogo text,
	aluno text,
	userid text,
	qtde text
);

CREATE TABLE IF NOT EXISTS report.tb_mat_hab_letras (
	id integer,
	content_name text,
	stars_count text,
	ability_id text,
	ability_name text,
	userid text
);

CREATE TABLE IF NOT EXISTS report.tb_mat_hab_calig (
	id integer,
	content_name text,
	stars_count text,
	ability_id text,
	ability_name text,
	pathid text,
	userid text
);

CREATE TABLE IF NOT EXISTS report.tb_mat_hab_ilhas (
	id integer,
	content_name text,
	stars_count text,
	ability_id text,
	ability_name text,
	userid text
);
