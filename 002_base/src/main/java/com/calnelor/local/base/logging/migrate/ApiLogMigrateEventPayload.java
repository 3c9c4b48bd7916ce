package com.calnelor.local.base.logging.migrate;

import com.calnelor.local.base.logging.domain.ApiLogEntity;

/**
 * Mutable event object that listeners receive for one log row; a listener marks it handled by
 * setting handleClass and may set resultEntity, which ApiLogMigrateProcessor saves through the
 * service registered for that object's class.
 */
public class ApiLogMigrateEventPayload {

    private Object resultEntity;
    private ApiLogEntity apiLogEntity;
    private Class<?> handleClass;
    
    public ApiLogMigrateEventPayload(ApiLogEntity apiLogEntity) {
        this.apiLogEntity = apiLogEntity;
    }

    /**
     * Handled means only that handleClass is non-null; resultEntity may still be null, and then
     * nothing extra is saved.
     */
    public boolean isHandled() {
        return handleClass != null;
    }

    @Override
    public String toString() {
        return String.format("MigrateEvent[%s]->%s", apiLogEntity.getId(), handleClass);
    }

    public void setResultEntity(final Object resultEntity) {
        this.resultEntity = resultEntity;
    }

    public void setApiLogEntity(final ApiLogEntity apiLogEntity) {
        this.apiLogEntity = apiLogEntity;
    }

    public void setHandleClass(final Class<?> handleClass) {
        this.handleClass = handleClass;
    }

    public Object getResultEntity() {
        return resultEntity;
    }

    public ApiLogEntity getApiLogEntity() {
        return apiLogEntity;
    }

    public Class<?> getHandleClass() {
        return handleClass;
    }

    public ApiLogMigrateEventPayload() {
    }
}
