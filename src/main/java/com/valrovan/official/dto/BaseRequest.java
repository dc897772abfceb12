/*
 * Turns a request object into a URL-encoded form body by reflection. It walks from the runtime
 * class up through its parents, so subclass fields come before inherited ones. Within one class,
 * the JDK does not fix the order of getDeclaredFields. A field's Java name is its wire key.
 */
package com.valrovan.official.dto;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;

/**
 * A request's path and its fields. The non-static, non-transient fields of the class and its
 * parents go out under their own names, those left null are not sent.
 */
public class BaseRequest {
    /**
     * Transient, so the path itself is never sent as a form field.
     */
    private transient String apiUrl;

    public String getApiUrl() {
        return apiUrl;
    }

    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public String getHttpPostContent() {
        StringBuilder body = new StringBuilder();
        try {
            for (Class<?> c = getClass(); c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int mod = field.getModifiers();
                    // Synthetic fields, such as an inner class's link to its outer instance, are
                    // skipped along with static and transient ones.
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()) {
                        continue;
                    }
                    // Needed because request fields are private.
                    field.setAccessible(true);
                    Object value = field.get(this);
                    if (value == null) {
                        continue;
                    }
                    if (body.length() > 0) {
                        body.append('&');
                    }
                    // Both the name and the value are encoded. For example, device_id "a b"
                    // becomes "device_id=a+b", since URLEncoder writes a space as "+".
                    body.append(URLEncoder.encode(field.getName(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
                }
            }
        } catch (Exception e) {
            // Reflection and encoding failures become an unchecked exception, so callers never see
            // a checked one.
            throw new IllegalStateException(e);
        }
        return body.toString();
    }
}
