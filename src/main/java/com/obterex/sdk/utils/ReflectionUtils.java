package com.obterex.sdk.utils;

import java.lang.reflect.InvocationTargetException;

/** Reaches the SDK's optional parts by class name, so that a build without them still runs. */
public class ReflectionUtils {

    public static boolean classExists(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** Calls a static method that takes no arguments. */
    public static Object invokeStaticMethod(String className, String methodName, Class<?>[] parameterTypes)
            throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        return Class.forName(className).getMethod(methodName, parameterTypes).invoke(null);
    }

    /** Calls a method of the class's singleton, the one its static getInstance() returns. */
    public static Object invokeInstanceMethod(String className, String methodName, Class<?>[] parameterTypes, Object[] args)
            throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Class<?> type = Class.forName(className);
        Object instance = type.getMethod("getInstance").invoke(null);
        return type.getMethod(methodName, parameterTypes).invoke(instance, args);
    }
}
