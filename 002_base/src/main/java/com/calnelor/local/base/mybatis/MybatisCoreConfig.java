/*
 * Registers MyBatis mapper scanning and transaction management when MyBatis-Spring is on the
 * classpath. It also supplies a configuration customizer bean that leaves the MyBatis
 * configuration unchanged.
 */
package com.calnelor.local.base.mybatis;

import com.baomidou.mybatisplus.autoconfigure.ConfigurationCustomizer;
import com.baomidou.mybatisplus.core.MybatisConfiguration;

import org.apache.ibatis.annotations.Mapper;
import org.mybatis.spring.SqlSessionTemplate;
import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.transaction.annotation.EnableTransactionManagement;

@Configuration
@MapperScan(annotationClass = Mapper.class,
    basePackages = "${local.mybatis.mapper.base-packages:com.calnelor.local.**/*.mapper}",
    lazyInitialization = "${mybatis.lazy-initialization:true}")
@EnableTransactionManagement
@ConditionalOnClass(value = {SqlSessionTemplate.class})
public class MybatisCoreConfig {

  @Bean
  public ConfigurationCustomizer configurationCustomizer() {
    // The lambda does nothing, so the configuration keeps the values set by auto-configuration.
    return configuration -> {
    };
  }
}
