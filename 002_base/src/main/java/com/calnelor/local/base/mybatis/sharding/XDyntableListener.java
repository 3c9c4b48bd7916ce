/*
 * Builds the table-name handlers at ApplicationStartedEvent. For each bean annotated with
 * XDyntable it finds the entity type the mapper is declared for and looks up that entity's table
 * name. It then stores an XDyntableHandler under that name in the shared XDyntableMaps.
 * XDyntableParser reads that map when rewriting SQL, and XDyntableSchedule walks it to create and
 * drop suffix tables.
 */
package com.calnelor.local.base.mybatis.sharding;

import com.baomidou.mybatisplus.core.metadata.TableInfoHelper;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.ClassUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.context.event.ApplicationStartedEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnClass(TableInfoHelper.class)
public class XDyntableListener implements ApplicationListener<ApplicationStartedEvent> {

  private static final Logger log = LoggerFactory.getLogger(XDyntableListener.class);

  @Autowired private XDyntableMaps xDyntableMaps;

  @Autowired private XDyntableManager xDyntableManager;

  @SuppressWarnings("unchecked")
  @Override
  public void onApplicationEvent(ApplicationStartedEvent event) {
    ConfigurableApplicationContext applicationContext = event.getApplicationContext();
    log.info("......ApplicationStartedEvent.TableNameHandler - {}", xDyntableMaps);
    // Mapper beans are proxies, so the annotation and interfaces are read from the proxy class.
    Map<String, Object> beans = applicationContext.getBeansWithAnnotation(XDyntable.class);
    beans.forEach(
        (name, mapper) -> {
          log.debug("xDyntable listener::{}={}", name, mapper);
          Class<?> mapperClass = mapper.getClass();
          getDomainClass(mapperClass)
              .ifPresent(
                  domainClass -> {
                    String tableName = TableInfoHelper.getTableInfo(domainClass).getTableName();

                    // findMergedAnnotation applies the AliasFor pairing, so value and
                    // strategyClass agree whichever of them was set.
                    XDyntable xDyntable =
                        AnnotatedElementUtils.findMergedAnnotation(mapperClass, XDyntable.class);

                    xDyntableMaps.put(tableName, new XDyntableHandler(xDyntable, xDyntableManager));
                  });
        });
    log.info("......ApplicationStartedEvent.TableNameHandler - {}", xDyntableMaps);
  }

  @SuppressWarnings("unchecked")
  private Optional<Class<?>> getDomainClass(Class<?> mapperClass) {
    // Takes the proxy's first interface and that interface's first generic super-interface; for
    // interface OrderMapper extends BaseMapper<Order> this yields Order. A mapper whose first
    // super-interface is not parameterized fails the cast.
    Class<?> mapperInterface = ClassUtils.getAllInterfaces(mapperClass).get(0);
    ParameterizedType baseMapperType =
        (ParameterizedType) mapperInterface.getGenericInterfaces()[0];
    Type[] actualTypeArguments = baseMapperType.getActualTypeArguments();
    // The loop returns on its first element, so only the first type argument is used; the result
    // is empty when there is none.
    for (Type actualTypeArgument : actualTypeArguments) {
      return Optional.ofNullable((Class<?>) actualTypeArgument);
    }
    return Optional.empty();
  }
}
