/*
 * Builds a MessageInfo by reflection from a simple class name in the domain model package. It
 * calls that class's eight-argument constructor and then sets needAddUserInfo. Unknown names fall
 * back to SystemMessageInfo. Existing classes that are not MessageInfo subtypes, or that lack the
 * constructor, raise checked exceptions.
 */
package com.cyralin.eastfirst.common.data.local;

import com.cyralin.eastfirst.common.domain.model.MessageInfo;
import com.cyralin.eastfirst.common.domain.model.SystemMessageInfo;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * 按消息类名创建本地消息（积分、邀请等提醒）。
 */
public class MessageFactory {

    private static final String MODEL_PACKAGE = "com.cyralin.eastfirst.common.domain.model.";

    /**
     * The message class is looked up by simple name in the model package; a name with no class of
     * its own (a plain notice) is made as a SystemMessageInfo.
     */
    public static MessageInfo create(String id, int type, String className, String title,
                                     String summary, boolean readed, String createDate,
                                     String extra, String url, int needAddUserInfo)
            throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        Class<?> messageClass;
        try {
            messageClass = Class.forName(MODEL_PACKAGE + className);
        } catch (ClassNotFoundException e) {
            // An unknown or misspelled name becomes SystemMessageInfo without failing.
            messageClass = SystemMessageInfo.class;
        }
        // A class that exists but is not a MessageInfo is rejected with ClassNotFoundException.
        if (!MessageInfo.class.isAssignableFrom(messageClass)) {
            throw new ClassNotFoundException(className + " is not a message class");
        }
        MessageInfo message;
        try {
            // The class needs a public constructor taking exactly (String, int, String, String,
            // boolean, String, String, String) in the order id, type, title, summary, readed,
            // createDate, extra, url.
            Constructor<?> constructor = messageClass.getConstructor(String.class, int.class,
                    String.class, String.class, boolean.class, String.class, String.class, String.class);
            message = (MessageInfo) constructor.newInstance(id, type, title, summary, readed,
                    createDate, extra, url);
        } catch (NoSuchMethodException e) {
            // Reflection failures become InstantiationException. A missing constructor contributes
            // its message, and an exception thrown inside the constructor contributes its cause.
            throw new InstantiationException(className + ": " + e.getMessage());
        } catch (InvocationTargetException e) {
            throw new InstantiationException(className + ": " + e.getCause());
        }
        // needAddUserInfo is not a constructor argument, so it is set afterwards on every message.
        message.setNeedAddUserInfo(needAddUserInfo);
        return message;
    }
}
