/*
 * Builds the MyBatis-Plus pagination interceptor. Its settings are bound from properties under
 * local.global.mybatisplus.extension.pagination, the same prefix ApiLogController reads its row
 * limit from. Any ISqlParser list or ISqlParserFilter beans in the context are attached, and the
 * defaults are kept when they are absent. It also defines a filter that only logs each statement's
 * source and id at trace level.
 */
package com.calnelor.local.base.mybatis;

import com.baomidou.mybatisplus.core.parser.ISqlParser;
import com.baomidou.mybatisplus.core.parser.ISqlParserFilter;
import com.baomidou.mybatisplus.core.parser.SqlParserHelper;
import com.baomidou.mybatisplus.extension.plugins.PaginationInterceptor;

import java.util.List;

import org.apache.ibatis.mapping.MappedStatement;
import org.mybatis.spring.SqlSessionTemplate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnClass(value = {SqlSessionTemplate.class})
public class MybatisPlusConfig {
  private static final Logger log = LoggerFactory.getLogger(MybatisPlusConfig.class);

  // Returning false for every statement means the filter excludes nothing from SQL parsing; it
  // only traces which statements pass through.
  public ISqlParserFilter sqlParserFilter() {
    return metaObject -> {
      MappedStatement mappedStatement = SqlParserHelper.getMappedStatement(metaObject);
      log.trace("ISqlParserFilter({})->{}", mappedStatement.getSqlSource(), mappedStatement.getId());
      return false;
    };
  }

  // Properties under this prefix are bound onto the returned interceptor's setters, so values such
  // as the row limit can be set without code changes.
  @Bean
  @ConfigurationProperties("local.global.mybatisplus.extension.pagination")
  public PaginationInterceptor paginationInterceptor(
      ObjectProvider<List<ISqlParser>> iSqlParsers,
      ObjectProvider<ISqlParserFilter> iSqlParserFilter) {
    PaginationInterceptor paginationInterceptor = new PaginationInterceptor();
    // ifAvailable calls each setter only when a matching bean exists, so otherwise the interceptor
    // keeps its own defaults.
    iSqlParsers.ifAvailable(paginationInterceptor::setSqlParserList);
    iSqlParserFilter.ifAvailable(paginationInterceptor::setSqlParserFilter);
    return paginationInterceptor;
  }
}
