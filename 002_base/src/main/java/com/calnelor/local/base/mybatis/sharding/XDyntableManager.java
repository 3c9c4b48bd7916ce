/*
 * Tracks which tables exist and creates or drops suffix tables on request. At
 * ApplicationStartedEvent it loads every table name from the database metadata into tableNames,
 * keyed by lower-case name. getOrCreateTable checks that cache and issues CREATE TABLE only for
 * suffix tables it has not seen, and doDropTable drops cached names. Both flag-guarded statements
 * also update the cache, so later calls skip them.
 */
package com.calnelor.local.base.mybatis.sharding;

import com.baomidou.mybatisplus.core.handlers.MetaObjectHandler;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.sql.DataSource;

import lombok.SneakyThrows;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.context.event.ApplicationStartedEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnClass(MetaObjectHandler.class)
public class XDyntableManager implements ApplicationListener<ApplicationStartedEvent> {

  private static final Logger log = LoggerFactory.getLogger(XDyntableManager.class);

  /**
   * Keys are lower-case table names; values are the name as the database reported it, or the base
   * table name for tables this class created.
   */
  private final ConcurrentMap<String, String> tableNames = new ConcurrentHashMap<>();

  @Autowired private DataSource dataSource;

  @Autowired private JdbcTemplate jdbcTemplate;

  /**
   * Both authority flags only gate the SQL; the cache is updated whether or not the statement is
   * allowed.
   */
  @Value("${local.global.xdyntable.authority.drop:false}")
  private boolean dropTable;

  @Value("${local.global.xdyntable.authority.create:true}")
  private boolean createTable;

  @Override
  @SneakyThrows
  public void onApplicationEvent(ApplicationStartedEvent event) {
    try (Connection conn = dataSource.getConnection()) {
      DatabaseMetaData dbMetaData = conn.getMetaData();
      // Null catalog, schema and name patterns list every table the connection can see.
      ResultSet rs = dbMetaData.getTables(null, null, null, new String[] {"TABLE"});
      while (rs.next()) {
        String tableName = rs.getString("TABLE_NAME");
        log.debug("MetaData: {}", tableName);
        tableNames.put(tableName.toLowerCase(), tableName);
      }
    }
  }

  public String getOrCreateTable(final String bTableName, final String nTableSuffix) {
    // A blank suffix returns the base name unchanged and not lower-cased.
    if (StringUtils.isBlank(nTableSuffix)) {
      return bTableName;
    }
    // For Orders and 202405 this yields orders_202405; if that name is not cached, the table is
    // created, and the same name is returned either way.
    String tableName = (bTableName + "_" + nTableSuffix).toLowerCase();
    // The check runs without the lock, so two threads may both create the table; IF NOT EXISTS
    // makes the second statement do nothing.
    if (!tableNames.containsKey(tableName)) {
      doCreateTable(bTableName, nTableSuffix);
    }
    return tableName;
  }

  public void doDropTable(String bTableName, String oTableSuffix) {
    doDropTable((bTableName + "_" + oTableSuffix).toLowerCase());
  }

  public void doDropTable(String tableName) {
    // Checked again inside the lock, so concurrent callers drop a name at most once.
    if (tableNames.containsKey(tableName)) {
      synchronized (tableNames) {
        if (tableNames.containsKey(tableName)) {
          if (dropTable) {
            log.info("Dropping table - {}", tableName);
            jdbcTemplate.execute(String.format("DROP TABLE IF EXISTS %s", tableName));
          } else {
            log.warn("Drop table no right - {}", tableName);
          }
          // Removed even when dropping is not allowed, so the same table is not tried again until
          // the cache is reloaded at the next start.
          tableNames.remove(tableName.toLowerCase());
        }
      }
    }
  }

  private final String doCreateTable(final String bTableName, final String nTableSuffix) {
    String tableName;
    synchronized (tableNames) {
      tableName = (bTableName + "_" + nTableSuffix).toLowerCase();
      if (createTable) {
        log.info("Creating table - {}_{}", bTableName, nTableSuffix);
        // CREATE TABLE ... LIKE copies the base table's structure, under the lower-case name that
        // getOrCreateTable hands to the SQL (table names are case-sensitive on some servers).
        jdbcTemplate.execute(
            String.format("CREATE TABLE IF NOT EXISTS %s LIKE %s", tableName, bTableName));
      } else {
        log.warn("Create table no right - {}", tableName);
      }
      tableNames.put(tableName, bTableName);
    }
    return tableName;
  }

  public ConcurrentMap<String, String> getTableNames() {
    return tableNames;
  }
}
