/*
 * Registers a JDBC health indicator that checks each non-routing DataSource bean, and replaces the
 * default one unless a bean named jdbcHealthIndicator already exists. The constructor collects the
 * DataSource beans minus AbstractRoutingDataSource instances. afterPropertiesSet then builds the
 * composite pool metadata provider. Last, the jdbcHealthIndicator bean passes the filtered map to
 * the base class, which builds indicators through createHealthIndicator(DataSource). That order
 * matters: the provider field must be set before the bean method runs, and Spring ensures this
 * because a configuration bean is fully initialised before its factory methods are called.
 */
package com.calnelor.local.base.mybatis;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.actuate.autoconfigure.health.CompositeHealthIndicatorConfiguration;
import org.springframework.boot.actuate.autoconfigure.health.ConditionalOnEnabledHealthIndicator;
import org.springframework.boot.actuate.autoconfigure.health.HealthIndicatorAutoConfiguration;
import org.springframework.boot.actuate.health.HealthIndicator;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.jdbc.metadata.CompositeDataSourcePoolMetadataProvider;
import org.springframework.boot.jdbc.metadata.DataSourcePoolMetadataProvider;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

@Configuration
@ConditionalOnEnabledHealthIndicator("jdbc")
@AutoConfigureBefore(HealthIndicatorAutoConfiguration.class)
public class XJdbcHealthIndicatorConfig
    extends CompositeHealthIndicatorConfiguration<XJdbcHealthIndicator, DataSource>
    implements InitializingBean {

  private final Map<String, DataSource> dataSources;

  private final Collection<DataSourcePoolMetadataProvider> metadataProviders;

  private DataSourcePoolMetadataProvider poolMetadataProvider;

  public XJdbcHealthIndicatorConfig(
      ObjectProvider<Map<String, DataSource>> dataSources,
      ObjectProvider<Collection<DataSourcePoolMetadataProvider>> metadataProviders) {
    // getIfAvailable yields null when there are no DataSource beans; filterDataSources turns that
    // into an empty map.
    this.dataSources = filterDataSources(dataSources.getIfAvailable());
    this.metadataProviders = metadataProviders.getIfAvailable();
  }

  private Map<String, DataSource> filterDataSources(Map<String, DataSource> candidates) {
    Map<String, DataSource> dataSources = new LinkedHashMap<>();
    if (candidates != null) {
      candidates.forEach(
          (name, dataSource) -> {
            // Routing data sources pick their target per call, so only concrete data sources are
            // kept, and the LinkedHashMap keeps the candidates' order.
            if (!(dataSource instanceof AbstractRoutingDataSource)) {
              dataSources.put(name, dataSource);
            }
          });
    }
    return dataSources;
  }

  @Override
  public void afterPropertiesSet() throws Exception {
    this.poolMetadataProvider = new CompositeDataSourcePoolMetadataProvider(metadataProviders);
  }

  @Bean
  @ConditionalOnMissingBean(name = "jdbcHealthIndicator")
  public HealthIndicator jdbcHealthIndicator() {
    return createHealthIndicator(dataSources);
  }

  @Override
  protected XJdbcHealthIndicator createHealthIndicator(DataSource dataSource) {
    return new XJdbcHealthIndicator(dataSource, poolMetadataProvider);
  }
}
