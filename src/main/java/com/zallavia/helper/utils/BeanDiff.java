package com.zallavia.helper.utils;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.ObjectUtils;

/**
 * Field-by-field comparison of two beans through their getters, shared by the policy diff
 * finders.
 *
 * <p>Values are compared with equals. A value whose class does not define equals (a nested
 * element) is compared property by property in the same way, and lists element by element, so two
 * separately built but equal nested elements count as unchanged. null equals an empty "", [] or {}.
 */
final class BeanDiff {

    /** Nesting depth beyond which values without their own equals are compared by identity. */
    private static final int MAX_DEPTH = 5;

    private BeanDiff() {
    }

    /**
     * Names of the properties of {@code type} whose values differ between the two beans, in
     * property-name order and joined with ", "; the empty string when none differ. A null bean
     * counts as one whose properties are all null.
     */
    static <T> String changedFields(Class<T> type, T oldBean, T newBean) {
        List<String> changed = new ArrayList<>();
        for (PropertyDescriptor property : readableProperties(type)) {
            Object oldValue = read(property.getReadMethod(), oldBean);
            Object newValue = read(property.getReadMethod(), newBean);
            if (!sameValue(oldValue, newValue, 0)) {
                changed.add(property.getName());
            }
        }
        return String.join(", ", changed);
    }

    private static boolean sameValue(Object a, Object b, int depth) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return ObjectUtils.isEmpty(a) && ObjectUtils.isEmpty(b);
        }
        if (a.getClass().isArray() || b.getClass().isArray()) {
            return Objects.deepEquals(a, b);
        }
        if (a instanceof List && b instanceof List) {
            return sameElements((List<?>) a, (List<?>) b, depth);
        }
        if (a.getClass() != b.getClass() || depth >= MAX_DEPTH || definesEquals(a.getClass())) {
            return a.equals(b);
        }
        for (PropertyDescriptor property : readableProperties(a.getClass())) {
            Method getter = property.getReadMethod();
            if (!sameValue(read(getter, a), read(getter, b), depth + 1)) {
                return false;
            }
        }
        return true;
    }

    private static boolean sameElements(List<?> a, List<?> b, int depth) {
        if (a.size() != b.size()) {
            return false;
        }
        Iterator<?> ia = a.iterator();
        Iterator<?> ib = b.iterator();
        while (ia.hasNext()) {
            if (!sameValue(ia.next(), ib.next(), depth + 1)) {
                return false;
            }
        }
        return true;
    }

    private static boolean definesEquals(Class<?> type) {
        try {
            return type.getMethod("equals", Object.class).getDeclaringClass() != Object.class;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    private static List<PropertyDescriptor> readableProperties(Class<?> type) {
        try {
            List<PropertyDescriptor> readable = new ArrayList<>();
            for (PropertyDescriptor property : Introspector.getBeanInfo(type, Object.class).getPropertyDescriptors()) {
                if (property.getReadMethod() != null) {
                    readable.add(property);
                }
            }
            return readable;
        } catch (IntrospectionException e) {
            throw new IllegalStateException("Cannot read the properties of " + type.getName(), e);
        }
    }

    private static Object read(Method getter, Object bean) {
        if (bean == null) {
            return null;
        }
        try {
            return getter.invoke(bean);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new IllegalStateException("Cannot read " + getter.getName() + " of " + bean.getClass().getName(), e);
        }
    }
}
