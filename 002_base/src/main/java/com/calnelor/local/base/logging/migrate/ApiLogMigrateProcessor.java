/*
 * Converts a chunk of log rows into other entities and migrates the rows, all in one transaction.
 * At startup it maps entity classes to MyBatis-Plus services. process publishes each row, groups
 * the non-null results by runtime class, saves each group through the matching service and then
 * passes the whole chunk, including unhandled rows, to ApiLogMigrateWriter.
 */
package com.calnelor.local.base.logging.migrate;

import com.baomidou.mybatisplus.extension.service.IService;
import com.calnelor.local.base.logging.domain.ApiLogEntity;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.support.AopUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@ConditionalOnClass(IService.class)
public class ApiLogMigrateProcessor {
    
    private static final Logger log = LoggerFactory.getLogger(ApiLogMigrateProcessor.class);

    @Autowired
    private ApiLogMigrateWriter apiLogMigrateWriter;
    @Autowired
    private ApiLogMigrateEventPublisher apiLogMigrateEventPublisher;
    
    private Map<Class<?>, IService<Object>> iServiceMaps;

    @Autowired
    @SuppressWarnings("unchecked")
    private void setStatInvService(List<IService> iServices) {
        iServiceMaps = new HashMap<>();
        for (IService iService : iServices) {
            if (AopUtils.isAopProxy(iService)) {
                Type genericSuperclass = AopUtils.getTargetClass(iService).getGenericSuperclass();
                Type[] actualTypeArguments = ((ParameterizedType) genericSuperclass).getActualTypeArguments();
                iServiceMaps.put((Class<Object>) actualTypeArguments[1], iService);
            }
        }
        log.debug("ApiLog服务映射:{}", iServiceMaps);
    }

    /**
     * Any exception, including a result class with no registered service, rolls back the saves,
     * the copy and the delete together, and ApiLogMigrateLauncher then logs the chunk as failed.
     */
    @Transactional(rollbackFor = Exception.class)
    public void process(List<ApiLogEntity> apiLogEntities) {
        apiLogEntities.stream()
        .map(apiLogMigrateEventPublisher::publishEvent)
        // 排除未处理数据
        .filter(Objects::nonNull)
        // 分组处理类
        .collect(Collectors.groupingBy(Object::getClass))
        // 按组保存
        .forEach(this::saveBatch);
        // 迁移
        apiLogMigrateWriter.write(apiLogEntities);
    }

    private void saveBatch(Class<?> clazz, List<Object> data) {
        if (data.isEmpty()) {
            return;
        }
        log.debug("Saving({}) <- {}", data.size(), clazz.getSimpleName());
        iServiceMaps.get(clazz).saveBatch(data);
    }
}
