/*
 * Boots a Spring application whose component scan covers the shared config package and the whole
 * local package tree.
 */
package com.calnelor.local.micro;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication(
    scanBasePackages = {"com.calnelor.common.config", "com.calnelor.local"})
public class CrcCementLocalApplication {

  public static void main(String[] args) {
    SpringApplication.run(CrcCementLocalApplication.class, args);
  }

}
