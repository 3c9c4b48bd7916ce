CREATE TABLE IF NOT EXISTS t_company_t (
  id INT NOT NULL AUTO_INCREMENT,
  purchaser_name VARCHAR(255),
  purchaser_tax_no VARCHAR(32),
  is_return VARCHAR(8),
  create_date VARCHAR(32),
  PRIMARY KEY (id),
  KEY idx_company_tax_no (purchaser_tax_no)
);

CREATE TABLE IF NOT EXISTS t_invoice_account (
  id BIGINT NOT NULL AUTO_INCREMENT,
  invoice_code VARCHAR(32),
  invoice_no VARCHAR(32),
  account_time VARCHAR(32),
  claim_no VARCHAR(64),
  PRIMARY KEY (id),
  KEY idx_invoice_account_no (invoice_no, invoice_code)
);

CREATE TABLE IF NOT EXISTS t_purchaser_structure_convert (
  id BIGINT NOT NULL AUTO_INCREMENT,
  subject_code VARCHAR(64),
  sub_code VARCHAR(64),
  taxrate_largeclass VARCHAR(64),
  taxrate_subclass VARCHAR(64),
  PRIMARY KEY (id),
  KEY idx_structure_convert_code (subject_code, sub_code)
);
