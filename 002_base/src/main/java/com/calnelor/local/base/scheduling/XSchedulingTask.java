/*
 * Describes a method call to run later by reflection: target, Method and arguments, plus an
 * optional expiry time. doRun performs the call and turns any invocation failure into an
 * XSchedulingException. toGenericString renders the method signature that task ids are built from.
 */
package com.calnelor.local.base.scheduling;

import com.calnelor.local.base.util.XThrowUtils;
import com.calnelor.local.base.util.XUuidUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.time.LocalDateTime;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ReflectionUtils;

public class XSchedulingTask {

    private static final Logger log = LoggerFactory.getLogger(XSchedulingTask.class);

    protected Object target;

    protected Method method;

    protected Object[] args;

    protected LocalDateTime expireAt;

    protected XSchedulingTask() {
    }

    public XSchedulingTask(Object target, Method method, Object[] args) {
        this.target = target;
        this.method = method;
        this.args = args;
    }

    public void doRun() {
        try {
            // Allows non-public methods to be invoked.
            ReflectionUtils.makeAccessible(method);
            // An empty array calls with no arguments. A null array reaches the varargs invoke
            // instead, where Java treats it as no arguments.
            if (null != args && args.length == 0) {
                method.invoke(target);
            } else {
                method.invoke(target, args);
            }
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
            // Only reflection failures are caught; through InvocationTargetException that includes
            // anything the invoked method throws.
            throw new XSchedulingException(this, XThrowUtils.getRootCause(ex));
        }
    }

    public boolean isExpired() {
        // No expiry time means the task never expires, and at exactly expireAt it still counts as
        // live.
        return expireAt != null && LocalDateTime.now().isAfter(expireAt);
    }

    public String getTaskId() {
        return toGenericString().append("&").append(XUuidUtils.uuid19()).toString();
    }

    protected StringBuilder toGenericString() {
        StringBuilder builder = new StringBuilder();
        builder.append(method.getDeclaringClass().getTypeName()).append('.');
        builder.append(method.getName());
        builder.append('(');
        Type[] params = method.getGenericParameterTypes();
        for (int j = 0; j < params.length; j++) {
            String param = params[j].getTypeName();
            if (method.isVarArgs() && (j == params.length - 1)) {
                // For example, a last parameter java.lang.Object[] on a varargs method becomes
                // java.lang.Object..., giving
                // com.a.Svc.send(java.lang.String,java.lang.Object...).
                param = param.replaceFirst("\\[\\]$", "...");
            }
            builder.append(param);
            if (j < (params.length - 1)) {
                builder.append(',');
            }
        }
        builder.append(')');
        return builder;
    }

}
