/*
 * Runs every classpath SQL script under sql/ against the application DataSource while the bean is
 * initialised, so a failing script stops startup. It extends Writer only to send MyBatis
 * ScriptRunner's log and error output to this class's logger at trace level.
 */
package com.calnelor.local.base.mybatis;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Comparator;

import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.jdbc.ScriptRunner;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnClass(ScriptRunner.class)
public class XSqlScriptInitializer extends Writer implements InitializingBean {

  private static final Logger log = LoggerFactory.getLogger(XSqlScriptInitializer.class);

  @Autowired private DataSource dataSource;

  @Override
  public void afterPropertiesSet() throws Exception {
    ResourcePatternResolver resourceLoader = new PathMatchingResourcePatternResolver();
    // classpath*: scans every classpath root, so scripts from all jars on the path are included.
    Resource[] resources = resourceLoader.getResources("classpath*:sql/**/*.sql");
    // Sorting uses the file name alone, not the folder, so sql/b/01_x.sql runs before
    // sql/a/02_y.sql.
    Arrays.sort(resources, Comparator.comparing(Resource::getFilename));
    executeScript(resources);
  }

  private void executeScript(Resource[] resources) throws IOException, SQLException {
    log.debug("xSqlScriptInitializer dataSource -> {}", dataSource);
    // All scripts share one connection, which the try block closes after the last script.
    try (Connection conn = dataSource.getConnection()) {
      ScriptRunner runner = new ScriptRunner(conn);
      // With autocommit off and stop-on-error on, ScriptRunner sends the statements one at a time
      // and throws at the first failing statement, which ends the loop.
      runner.setAutoCommit(false);
      runner.setStopOnError(true);
      runner.setSendFullScript(false);
      runner.setLogWriter(new PrintWriter(this));
      runner.setErrorLogWriter(new PrintWriter(this));
      for (Resource resource : resources) {
        log.debug("xSqlScriptInitializer script resource -> {}", resource);
        try (Reader reader =
            new InputStreamReader(resource.getInputStream(), StandardCharsets.UTF_8)) {
          runner.runScript(reader);
        }
      }
    }
  }

  @Override
  public void write(char[] cbuf, int off, int len) {
    String message = new String(cbuf, off, len);
    // PrintWriter writes line separators as separate calls, so blank fragments like these are
    // dropped and only text reaches the log.
    if (StringUtils.isNotBlank(message)) {
      log.trace("xSqlScriptInitializer::{}", message);
    }
  }

  @Override
  public void flush() throws IOException {
    // noop
  }

  @Override
  public void close() throws IOException {
    // noop
  }
}
