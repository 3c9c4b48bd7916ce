/*
 * Reads and writes object fields by reflection, including replacing the value of a static final
 * field. Field lookup goes through Spring's ReflectionUtils.findField, which also searches
 * superclasses, and access checks are lifted before each read or write. getValue and setValue log
 * access failures and report them as an empty Optional or false instead of throwing.
 * setFinalStatic instead lets checked exceptions escape undeclared through @SneakyThrows.
 */
package com.calnelor.local.base.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Optional;
import java.util.function.Function;

import lombok.SneakyThrows;
import org.aspectj.lang.ProceedingJoinPoint;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ReflectionUtils;

/**
 * 字段操作工具类.
 *
 **/
public final class XFieldUtils {

    private static final Logger log = LoggerFactory.getLogger(XFieldUtils.class);

    /**
     * 设置final 静态class 对应的值
     *
     * @param clazz
     * @param fieldName
     * @param newValue
     */
    @SneakyThrows
    public static void setFinalStatic(Class<?> clazz, final String fieldName, Object newValue) {
        final Field field = ReflectionUtils.findField(clazz, fieldName);
        // A missing field is ignored silently, so a wrong name leaves the old value in place.
        if (field == null) {
            return;
        }
        // JDK 12+ hides Field.modifiers from reflection; there the static slot is written through Unsafe.
        if (ReflectionUtils.findField(Field.class, "modifiers") == null) {
            // Reads the Unsafe singleton from its private static field, then writes newValue
            // straight into the class's static storage at the field's offset, bypassing the final
            // check.
            Field theUnsafe = ReflectionUtils.findField(sun.misc.Unsafe.class, "theUnsafe");
            theUnsafe.setAccessible(true);
            sun.misc.Unsafe unsafe = (sun.misc.Unsafe) theUnsafe.get(null);
            unsafe.putObject(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field), newValue);
            return;
        }
        // On this path the FINAL bit is cleared on the Field object's own modifiers, so that
        // Field.set accepts the write.
        final Field modifiersField = field.getClass().getDeclaredField("modifiers");
        AccessController.doPrivileged(
                (PrivilegedAction<Void>) () -> {
                    modifiersField.setAccessible(true);
                    return null;
                });

        // For a public static final field the modifiers are 0x19 (PUBLIC 1, STATIC 8, FINAL 16);
        // 0x19 & ~0x10 leaves 0x09.
        modifiersField.setInt(field, field.getModifiers() & ~Modifier.FINAL);
        field.setAccessible(true);
        field.set(null, newValue);

        // 可以选择不恢复
        modifiersField.setInt(field, field.getModifiers() | Modifier.FINAL);
    }

    public static Optional<Logger> getLogger(ProceedingJoinPoint joinPoint) {
        // Looks up a Logger-typed field named log on the join point's target object; the result is
        // empty when the target declares none.
        return XFieldUtils.getValue(joinPoint.getTarget(), "log", Logger.class);
    }

    public static <T> Optional<T> getValue(Object obj, String fieldName) {
        return getValue(obj, fieldName, null);
    }

    public static <T> Optional<T> getValue(Object obj, String fieldName, Class<T> clazz) {
        try {
            // A null clazz matches the field by name alone; a null obj throws
            // NullPointerException, which is not caught.
            Field field = ReflectionUtils.findField(obj.getClass(), fieldName, clazz);
            if (field != null) {
                ReflectionUtils.makeAccessible(field);
                // ofNullable maps a field holding null to an empty Optional, so callers cannot
                // tell it from a missing field; the cast is unchecked, so a wrong T surfaces only
                // where the caller uses the value.
                return Optional.ofNullable((T) field.get(obj));
            }
        } catch (IllegalArgumentException | IllegalAccessException | SecurityException e) {
            log.warn("XFieldUtils.getValue-{}", e.getLocalizedMessage(), e);
        }
        return Optional.empty();
    }

    public static boolean setValue(Object obj, String fieldName, Object newValue) {
        return setValue(ReflectionUtils.findField(obj.getClass(), fieldName), obj, newValue);
    }

    public static boolean setValue(Field field, Object obj, Object newValue) {
        try {
            ReflectionUtils.makeAccessible(field);
            // Returns false only for access or security failures; an IllegalArgumentException from
            // a value of the wrong type propagates to the caller.
            field.set(obj, newValue);
            return true;
        } catch (IllegalAccessException | SecurityException e) {
            log.warn("XFieldUtils.setValue-{}", e.getLocalizedMessage(), e);
        }
        return false;
    }

    public static <T> void setValue(Field field, Object obj, Function<T, Optional<T>> opValue) {
        try {
            ReflectionUtils.makeAccessible(field);
            // The function sees the current value and decides the new one; returning
            // Optional.empty() leaves the field unchanged.
            Optional<T> value = opValue.apply((T) field.get(obj));
            if (value.isPresent()) {
                field.set(obj, value.get());
            }
        } catch (IllegalArgumentException | IllegalAccessException | SecurityException e) {
            log.warn("XFieldUtils.setValue-{}", e.getLocalizedMessage(), e);
        }
    }
}
