-- Stand-in for the learning platform's database (schemas ilhas and web, and the two check
-- tables in report), which can't be had here: only the tables and columns the four report
-- queries read, and a few sample rows. Reloaded from scratch on each run.
DROP SCHEMA IF EXISTS ilhas CASCADE;
DROP SCHEMA IF EXISTS web CASCADE;
DROP TABLE IF EXISTS report.tb_checks_phoneme, report.tb_checks_phonema_ltr;
CREATE SCHEMA ilhas;
CREATE SCHEMA web;

CREATE TABLE ilhas.path (id integer);
CREATE TABLE ilhas.stagetype (id integer);
CREATE TABLE ilhas.stage (id integer, pathid integer, stagetypeid integer);
CREATE TABLE ilhas.ability (id integer, name text);
CREATE TABLE ilhas.stageability (stageid integer, abilityid integer);
CREATE TABLE ilhas.content (id integer, name text);
CREATE TABLE ilhas.stagecontent (stageid integer, contentid integer);
CREATE TABLE ilhas.userprogress (userid integer, stageid integer, abilityid integer, starscount integer, creationdatetime timestamp);
CREATE TABLE ilhas.userlog (userid integer, creationdatetime timestamp);
CREATE TABLE ilhas.usermatch (userid integer, creationdatetime timestamp);
CREATE TABLE report.tb_checks_phoneme (content_name text);
CREATE TABLE report.tb_checks_phonema_ltr (content_name text);

CREATE TABLE web."user" (id integer, name text);
CREATE TABLE web.state (id integer, fu text, name text);
CREATE TABLE web.city (id integer, name text, stateid integer);
CREATE TABLE web.school (id integer, name text, cityid integer, active boolean);
CREATE TABLE web.manager (id integer, name text);
CREATE TABLE web.class (id integer, name text, gradeid integer, managerid integer);
CREATE TABLE web.studentuser (userid integer, schoolid integer, classid integer, active boolean);
CREATE TABLE web.product (id integer, name text);
CREATE TABLE web.schoollicence (schoolid integer, productid integer);

-- Estrutura do jogo: path 1 (letras e habilidades) e path 1000 (caligrafia)
INSERT INTO ilhas.path VALUES (1), (1000);
INSERT INTO ilhas.stagetype VALUES (1);
INSERT INTO ilhas.stage VALUES (10, 1, 1), (20, 1000, 1);
INSERT INTO ilhas.ability VALUES (1, 'Letra A'), (6, 'Fonema BA'), (12, 'Traco reto');
INSERT INTO ilhas.stageability VALUES (10, 1), (10, 6), (20, 12);
INSERT INTO ilhas.content VALUES (100, 'A'), (200, 'BA'), (300, 'Linha');
INSERT INTO ilhas.stagecontent VALUES (10, 100), (10, 200), (20, 300);
INSERT INTO report.tb_checks_phonema_ltr VALUES ('A'), ('Linha');
INSERT INTO report.tb_checks_phoneme VALUES ('BA');

-- Escola com licenca Ilhas, dois alunos ativos e um inativo
INSERT INTO web.state VALUES (1, 'SP', 'Sao Paulo');
INSERT INTO web.city VALUES (1, 'Campinas', 1);
INSERT INTO web.school VALUES (1, 'Pão d''Alho', 1, true);
INSERT INTO web.manager VALUES (1, 'Ana');
INSERT INTO web.class VALUES (1, '1o ano A', 1, 1);
INSERT INTO web."user" VALUES (1, 'João'), (2, 'Maria'), (3, 'Pedro');
INSERT INTO web.studentuser VALUES (1, 1, 1, true), (2, 1, 1, true), (3, 1, 1, false);
INSERT INTO web.product VALUES (1, 'Ilhas do Saber');
INSERT INTO web.schoollicence VALUES (1, 1);

-- Atividade dos alunos
INSERT INTO ilhas.userprogress VALUES
	(1, 10, 1, 3, '2018-03-01'), (1, 10, 6, 2, '2018-03-02'), (1, 20, 12, 3, '2018-03-03'),
	(2, 10, 1, 1, '2018-04-01'), (2, 10, 6, 3, '2018-04-02'), (2, 20, 12, 2, '2018-04-03');
INSERT INTO ilhas.userlog VALUES (1, '2018-05-01'), (2, '2018-05-01'), (2, '2018-05-02');
INSERT INTO ilhas.usermatch VALUES (1, '2018-06-01'), (2, '2019-01-01');
