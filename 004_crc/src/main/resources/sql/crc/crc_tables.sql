CREATE TABLE IF NOT EXISTS `T_STAT_INV_AUTH_REQUEST` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `invoice_code` VARCHAR(32) NULL,
  `invoice_no` VARCHAR(32) NULL,
  `invoice_status` VARCHAR(32) NULL,
  `invoice_type` VARCHAR(32) NULL,
  `amount_without_tax` DECIMAL(18,2) NULL,
  `amount_with_tax` DECIMAL(18,2) NULL,
  `tax_amount` DECIMAL(18,2) NULL,
  `origin_code` VARCHAR(64) NULL,
  `code` VARCHAR(32) NULL,
  `msg` VARCHAR(1000) NULL,
  `trace_id` VARCHAR(32) NULL,
  `time_stamp` DATETIME(3) NULL,
  `tax_period` VARCHAR(16) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `T_STAT_INV_AUTH_RESULT` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `invoice_code` VARCHAR(32) NULL,
  `invoice_no` VARCHAR(32) NULL,
  `invoice_status` VARCHAR(32) NULL,
  `invoice_type` VARCHAR(32) NULL,
  `amount_without_tax` DECIMAL(18,2) NULL,
  `amount_with_tax` DECIMAL(18,2) NULL,
  `tax_amount` DECIMAL(18,2) NULL,
  `origin_code` VARCHAR(64) NULL,
  `code` VARCHAR(32) NULL,
  `msg` VARCHAR(1000) NULL,
  `trace_id` VARCHAR(32) NULL,
  `time_stamp` DATETIME(3) NULL,
  `purchaser_tax_no` VARCHAR(32) NULL,
  `seller_tax_no` VARCHAR(32) NULL,
  `effective_tax_amount` DECIMAL(18,2) NULL,
  `tax_period` VARCHAR(16) NULL,
  `auth_status` VARCHAR(32) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `T_STAT_INV_VERIFY_REQUEST` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `invoice_code` VARCHAR(32) NULL,
  `invoice_no` VARCHAR(32) NULL,
  `invoice_status` VARCHAR(32) NULL,
  `invoice_type` VARCHAR(32) NULL,
  `amount_without_tax` DECIMAL(18,2) NULL,
  `amount_with_tax` DECIMAL(18,2) NULL,
  `tax_amount` DECIMAL(18,2) NULL,
  `origin_code` VARCHAR(64) NULL,
  `code` VARCHAR(32) NULL,
  `msg` VARCHAR(1000) NULL,
  `trace_id` VARCHAR(32) NULL,
  `time_stamp` DATETIME(3) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `T_STAT_INV_VERIFY_RESULT` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `invoice_code` VARCHAR(32) NULL,
  `invoice_no` VARCHAR(32) NULL,
  `invoice_status` VARCHAR(32) NULL,
  `invoice_type` VARCHAR(32) NULL,
  `amount_without_tax` DECIMAL(18,2) NULL,
  `amount_with_tax` DECIMAL(18,2) NULL,
  `tax_amount` DECIMAL(18,2) NULL,
  `origin_code` VARCHAR(64) NULL,
  `code` VARCHAR(32) NULL,
  `msg` VARCHAR(1000) NULL,
  `trace_id` VARCHAR(32) NULL,
  `time_stamp` DATETIME(3) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `T_INVOICE_AUTO_AUTH_REQUEST` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `invoice_code` VARCHAR(32) NULL,
  `invoice_no` VARCHAR(32) NULL,
  `tax_period` VARCHAR(16) NULL,
  `code` VARCHAR(32) NULL,
  `auto_request_count` INT NULL,
  `create_date` VARCHAR(32) NULL,
  `last_update` VARCHAR(32) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
