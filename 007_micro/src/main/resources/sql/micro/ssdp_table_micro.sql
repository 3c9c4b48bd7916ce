-- 验真结果按来源下发: CrCementVerifyResultDispatchResultHandler calls api_id verifyResult<originCode>, one row per origin code
INSERT IGNORE INTO ssdp_table (api_id, api_version, partner_id, app_token, app_sub_id, sys_id, gateway_type, server_type, chain_order, sign_method, http_id, remark) VALUES
  ('verifyResultlocal', '1.0', 'local', 'local', 'local', 'local', 'SYS', 'REST', 'SIGN_ONLY', 'NO_SIGN', 'ssdp', '验真结果下发(来源local)');
