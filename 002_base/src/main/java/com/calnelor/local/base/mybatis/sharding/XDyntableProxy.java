/*
 * Runs a supplier with one entity's table forced to a suffix, then clears the thread's entire
 * suffix map.
 */
package com.calnelor.local.base.mybatis.sharding;

import java.util.function.Supplier;

public final class XDyntableProxy {

  public static <T> T invokeProxy(Class<?> domainClass, String suffix, Supplier<T> supplier) {
    try {
      XDyntableContext.getInstance().setDomainClass(domainClass, suffix);
      return supplier.get();
    } finally {
      XDyntableContext.getInstance().remove();
    }
  }
}
