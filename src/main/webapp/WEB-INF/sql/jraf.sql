-- JRAF schema for MariaDB, loaded by .ci/run into database jraf (safe to load again)

-- data layer: key counters (TableGenerator), demo subsystem tables, audit log (LogBean), permissions (SmPermissionBean)
CREATE TABLE IF NOT EXISTS jraf_sequence (
  name VARCHAR(64) NOT NULL PRIMARY KEY,
  seq_value BIGINT NOT NULL
);
CREATE TABLE IF NOT EXISTS demo_item (
  id BIGINT NOT NULL PRIMARY KEY,
  name VARCHAR(50) NOT NULL,
  qty BIGINT
);
CREATE TABLE IF NOT EXISTS demo_note (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  text VARCHAR(200),
  created DATETIME
);
CREATE TABLE IF NOT EXISTS demo_order (
  order_id BIGINT NOT NULL PRIMARY KEY,
  title VARCHAR(50) NOT NULL
);
CREATE TABLE IF NOT EXISTS demo_order_line (
  line_id BIGINT NOT NULL PRIMARY KEY,
  order_id BIGINT NOT NULL,
  product VARCHAR(50),
  amount BIGINT
);
CREATE TABLE IF NOT EXISTS jraf_log (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  logtime DATETIME,
  userid VARCHAR(64),
  sysname VARCHAR(64),
  oprid VARCHAR(64),
  action VARCHAR(64),
  result VARCHAR(8),
  tablename VARCHAR(64),
  pkinfo VARCHAR(2000),
  xml TEXT
);
CREATE TABLE IF NOT EXISTS jraf_permission (
  userid VARCHAR(64) NOT NULL,
  sysname VARCHAR(64) NOT NULL,
  oprid VARCHAR(64) NOT NULL,
  action VARCHAR(64) NOT NULL,
  hidecols VARCHAR(500),
  rowcond VARCHAR(1000),
  PRIMARY KEY (userid, sysname, oprid, action)
);

-- pcmc: users and departments of the system-management module (Axis login, BCSecurityProvider);
-- sysmanager='1' marks a system manager (PcmcUtil.isSysManager, ValidPageFilter)
CREATE TABLE IF NOT EXISTS pcmc_dept (
  deptid VARCHAR(32) NOT NULL PRIMARY KEY,
  deptcode VARCHAR(32),
  deptname VARCHAR(100)
);
CREATE TABLE IF NOT EXISTS pcmc_user (
  usercode VARCHAR(64) NOT NULL PRIMARY KEY,
  userid VARCHAR(32) NOT NULL,
  userpwd VARCHAR(128),
  disable CHAR(1) DEFAULT '0',
  pagesize INT,
  username VARCHAR(100),
  menutype VARCHAR(16),
  deptid VARCHAR(32),
  sysmanager CHAR(1) DEFAULT '0'
);

-- page generator and cfg: page field rows (GenPage, GenXml: JC_JH_YMDY joined to JC_JH_BZGF on DYBQ=BM and SSB=BBM),
-- code words (ltcdwd), sub-field tags (lttagx), message structure with check scripts (ltstru: ScriptConfig, MenuViewConfig),
-- swift messages (swifti, MenuViewConfig), class codes (DM_BH, CfgUtil); CfgUtil's code tables are <table>(dmbh, dmmc)
CREATE TABLE IF NOT EXISTS JC_JH_YMDY (
  ymclm VARCHAR(32) NOT NULL,
  dybq VARCHAR(32) NOT NULL,
  ssb VARCHAR(32) NOT NULL,
  px INT,
  xxbm VARCHAR(32),
  ymjb TEXT
);
CREATE TABLE IF NOT EXISTS JC_JH_BZGF (
  bm VARCHAR(32) NOT NULL,
  bbm VARCHAR(32) NOT NULL,
  zwm VARCHAR(100),
  cd INT,
  txgf VARCHAR(32),
  PRIMARY KEY (bm, bbm)
);
CREATE TABLE IF NOT EXISTS ltcdwd (
  cwtype VARCHAR(32) NOT NULL,
  cwseqn INT,
  cwfmto VARCHAR(64),
  cwcont VARCHAR(200)
);
CREATE TABLE IF NOT EXISTS lttagx (
  tgtagx VARCHAR(32) NOT NULL,
  tgsequ INT,
  tgfrmt VARCHAR(64),
  tgenme VARCHAR(100),
  tgnlin CHAR(1)
);
CREATE TABLE IF NOT EXISTS ltstru (
  struid INT NOT NULL PRIMARY KEY,
  mttype VARCHAR(16) NOT NULL,
  mtordr INT,
  mttagx VARCHAR(32),
  mttgnm VARCHAR(64),
  mtfild VARCHAR(64),
  mtname VARCHAR(100),
  mtstat CHAR(1),
  mtsmft TEXT,
  mtsmf2 TEXT
);
CREATE TABLE IF NOT EXISTS swifti (
  swid INT NOT NULL PRIMARY KEY,
  mttype VARCHAR(16),
  swtext TEXT
);
CREATE TABLE IF NOT EXISTS DM_BH (
  class_no VARCHAR(32) NOT NULL,
  class_name VARCHAR(100),
  xxcode VARCHAR(32)
);

-- EJB: state of the Sequence CMP entity (SequenceBean: pk name, field index) kept by the stand-in container
CREATE TABLE IF NOT EXISTS jraf_ejb_sequence (
  name VARCHAR(64) NOT NULL PRIMARY KEY,
  seq_index BIGINT NOT NULL
);
