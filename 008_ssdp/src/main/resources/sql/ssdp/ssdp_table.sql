-- SSDP网关接口配置(SsdpService按api_id读取)
CREATE TABLE IF NOT EXISTS ssdp_table (
  api_id       VARCHAR(64)  NOT NULL COMMENT '接口ID',
  api_version  VARCHAR(16)  NOT NULL COMMENT 'API版本',
  partner_id   VARCHAR(64)  COMMENT '企业ID',
  app_id       VARCHAR(64)  COMMENT 'app主键',
  app_token    VARCHAR(128) COMMENT 'appToken',
  app_sub_id   VARCHAR(64)  COMMENT 'appSubId',
  sys_id       VARCHAR(64)  COMMENT '自定义系统ID',
  gateway_type VARCHAR(16)  NOT NULL COMMENT '网关类型(SYS,SOA,APP,CLS,IOT,WEB)',
  server_type  VARCHAR(32)  NOT NULL COMMENT '服务类型(REST,RESTFUL,XML,SOAPXML,HESSIAN..)',
  chain_order  VARCHAR(16)  NOT NULL COMMENT '链路顺序(SIGN_FIRST,DES_FIRST,ONE_TIME_PAD,SIGN_ONLY)',
  sign_method  VARCHAR(16)  NOT NULL COMMENT '签名方式(NO_SIGN,MD5,RSA)',
  sign_secret  VARCHAR(256) COMMENT '签名秘钥',
  msg_secret   VARCHAR(256) COMMENT '业务加密秘钥',
  private_key  TEXT         COMMENT '私钥',
  bus_data     TINYINT(1)   NOT NULL DEFAULT 1 COMMENT '业务参数',
  http_id      VARCHAR(64)  COMMENT '网关地址配置local.ssdp.http.<http_id>',
  timestamp    VARCHAR(32)  COMMENT '时间戳',
  remark       VARCHAR(256) COMMENT '备注',
  PRIMARY KEY (api_id)
) DEFAULT CHARSET = utf8mb4 COMMENT = 'SSDP网关接口配置';

INSERT IGNORE INTO ssdp_table (api_id, api_version, partner_id, app_token, app_sub_id, sys_id, gateway_type, server_type, chain_order, sign_method, http_id, remark) VALUES
  ('authResult', '1.0', 'local', 'local', 'local', 'local', 'SYS', 'REST', 'SIGN_ONLY', 'NO_SIGN', 'ssdp', '勾选结果下发'),
  ('verifyResult', '1.0', 'local', 'local', 'local', 'local', 'SYS', 'REST', 'SIGN_ONLY', 'NO_SIGN', 'ssdp', '验真结果下发'),
  ('distBlacklist', '1.0', 'local', 'local', 'local', 'local', 'SYS', 'REST', 'SIGN_ONLY', 'NO_SIGN', 'ssdp', '黑名单结果下发'),
  ('queryPurInvoice', '1.0', 'local', 'local', 'local', 'local', 'SYS', 'REST', 'SIGN_ONLY', 'NO_SIGN', 'ssdp', '进项发票推送');
