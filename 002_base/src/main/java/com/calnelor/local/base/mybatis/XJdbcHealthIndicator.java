/*
 * Actuator health check for a JDBC DataSource that reports database and pool details.
 * doHealthCheck marks the status up, then adds the DataSource's string form, the product name and
 * version and the JDBC version read from connection metadata. It then adds the pool's minimum,
 * maximum and validation query when a pool metadata provider can describe this DataSource. Any
 * exception raised along the way propagates to AbstractHealthIndicator, which reports the check as
 * down.
 */
package com.calnelor.local.base.mybatis;

import java.sql.Connection;
import java.sql.DatabaseMetaData;

import javax.sql.DataSource;

import org.springframework.boot.actuate.health.AbstractHealthIndicator;
import org.springframework.boot.actuate.health.Health;
import org.springframework.boot.jdbc.metadata.DataSourcePoolMetadata;
import org.springframework.boot.jdbc.metadata.DataSourcePoolMetadataProvider;
import org.springframework.jdbc.core.JdbcTemplate;

public class XJdbcHealthIndicator extends AbstractHealthIndicator {
  /**
   * The JdbcTemplate is built once from this DataSource in the constructor and reused on every
   * check.
   */
  private DataSource dataSource;
  private JdbcTemplate jdbcTemplate;
  private DataSourcePoolMetadataProvider poolMetadataProvider;

  public XJdbcHealthIndicator(DataSource dataSource,
      DataSourcePoolMetadataProvider poolMetadataProvider) {
    this.dataSource = dataSource;
    this.jdbcTemplate = new JdbcTemplate(dataSource);
    this.poolMetadataProvider = poolMetadataProvider;
  }

  @Override
  protected void doHealthCheck(Health.Builder builder) throws Exception {
    // Without a DataSource the check still reports up, with the database shown as unknown.
    if (this.dataSource == null) {
      builder.up().withDetail("database", "unknown");
    } else {
      doDataSourceHealthCheck(builder);
    }
  }

  private void doDataSourceHealthCheck(Health.Builder builder) throws Exception {
    // Status is set to up before the metadata queries run, so a failure in them comes through as
    // an exception and not a partial up result.
    builder.up().withDetail("dataSource", this.dataSource.toString());
    doDatabaseMetaData(builder);
    doDataSourcePoolMetadata(builder);
  }

  private void doDatabaseMetaData(Health.Builder builder) throws Exception {
    // The metadata is read through a connection that JdbcTemplate borrows for the callback and
    // manages itself.
    DatabaseMetaData metaData =
        this.jdbcTemplate.execute(Connection::getMetaData);
    if (metaData == null) {
      return;
    }
    builder.withDetail("databaseName", metaData.getDatabaseProductName());
    builder.withDetail("databaseVersion", metaData.getDatabaseProductVersion());
    // Joins the driver's major and minor JDBC versions, for example 4 and 2 become "4.2".
    builder.withDetail("JDBC",
        metaData.getJDBCMajorVersion() + "." + metaData.getJDBCMinorVersion());
  }

  private void doDataSourcePoolMetadata(Health.Builder builder) throws Exception {
    // Without a provider, or when it cannot describe this DataSource, the pool details are left
    // out and the check still succeeds.
    if (this.poolMetadataProvider == null) {
      return;
    }
    DataSourcePoolMetadata dataSourcePoolMetadata =
        this.poolMetadataProvider.getDataSourcePoolMetadata(this.dataSource);
    if (dataSourcePoolMetadata == null) {
      return;
    }
    // String concatenation turns a null pool value into the text "null", so the detail key is
    // always present once pool metadata exists.
    builder.withDetail("minIdle", "" + dataSourcePoolMetadata.getMin());
    builder.withDetail("maxIdle", "" + dataSourcePoolMetadata.getMax());
    builder.withDetail("testQuery", "" + dataSourcePoolMetadata.getValidationQuery());
  }
}
