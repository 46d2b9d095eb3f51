/*
 * Binds views and click handlers to an activity by reflection over its annotations. inject first
 * fills @ViewById fields with findViewById results, then attaches a click listener to each view
 * named by an @OnClick method. It must run after the activity's content view is set; otherwise the
 * fields receive null and the click bindings are skipped.
 */
package com.eltavel.library.ioc;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 注入 @ViewById 属性和 @OnClick 方法
 */
public class ViewUtils {

    public static void inject(Activity activity) {
        injectFields(activity);
        injectEvents(activity);
    }

    // 属性注入
    private static void injectFields(Activity activity) {
        // getDeclaredFields covers only the activity's own class, not its superclasses.
        for (Field field : activity.getClass().getDeclaredFields()) {
            ViewById viewById = field.getAnnotation(ViewById.class);
            if (viewById == null) {
                continue;
            }
            try {
                // Needed so private fields can be written.
                field.setAccessible(true);
                // An id with no matching view stores null without any error.
                field.set(activity, activity.findViewById(viewById.value()));
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }

    // 事件注入
    private static void injectEvents(final Activity activity) {
        // As with fields, only methods declared on the concrete class are scanned.
        for (final Method method : activity.getClass().getDeclaredMethods()) {
            OnClick onClick = method.getAnnotation(OnClick.class);
            if (onClick == null) {
                continue;
            }
            // Set once per method so private handlers can be invoked from the listener.
            method.setAccessible(true);
            for (int viewId : onClick.value()) {
                View view = activity.findViewById(viewId);
                // Ids with no matching view are skipped silently.
                if (view == null) {
                    continue;
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Passes exactly one argument, the clicked view, so the method must
                            // take a single View parameter. Any other signature fails here at
                            // click time, wrapped in a RuntimeException.
                            method.invoke(activity, v);
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
            }
        }
    }
}
