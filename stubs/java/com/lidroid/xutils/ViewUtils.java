/*
 * Replacement of the xUtils 2 library (com.lidroid.xutils, not served by Maven Central):
 * ViewUtils, @ViewInject and event-annotation injection by reflection.
 */
package com.lidroid.xutils;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.lidroid.xutils.view.annotation.event.OnLongClick;
import com.lidroid.xutils.view.annotation.event.OnRadioGroupCheckedChange;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Fills the handler's @ViewInject fields with the views found under their ids, and sets the
 * listeners that call its @OnClick, @OnItemClick, @OnLongClick and @OnRadioGroupCheckedChange
 * methods (private ones too). As in xUtils 2, only the members declared by the handler's own class
 * are read; an id with no view is skipped.
 */
public class ViewUtils {

    private static final String TAG = "ViewUtils";

    private ViewUtils() {
    }

    public static void inject(Activity activity) {
        inject(activity, new Finder(activity, null));
    }

    public static void inject(Object handler, View view) {
        inject(handler, new Finder(null, view));
    }

    private static final class Finder {
        private final Activity activity;
        private final View view;

        Finder(Activity activity, View view) {
            this.activity = activity;
            this.view = view;
        }

        View find(int id) {
            return activity != null ? activity.findViewById(id) : view.findViewById(id);
        }
    }

    private static void inject(Object handler, Finder finder) {
        Class<?> type = handler.getClass();
        for (Field field : type.getDeclaredFields()) {
            ViewInject inject = field.getAnnotation(ViewInject.class);
            if (inject == null) {
                continue;
            }
            try {
                View view = finder.find(inject.value());
                if (view != null) {
                    field.setAccessible(true);
                    field.set(handler, view);
                }
            } catch (Throwable e) {
                Log.e(TAG, "cannot inject " + field, e);
            }
        }
        for (Method method : type.getDeclaredMethods()) {
            try {
                OnClick onClick = method.getAnnotation(OnClick.class);
                if (onClick != null) {
                    for (int id : onClick.value()) {
                        View view = finder.find(id);
                        if (view != null) {
                            view.setOnClickListener(new Listener(handler, method));
                        }
                    }
                }
                OnItemClick onItemClick = method.getAnnotation(OnItemClick.class);
                if (onItemClick != null) {
                    for (int id : onItemClick.value()) {
                        View view = finder.find(id);
                        if (view != null) {
                            // Found by name, as xUtils does, so list wrappers that are no AdapterView work too.
                            view.getClass().getMethod("setOnItemClickListener", AdapterView.OnItemClickListener.class)
                                    .invoke(view, new Listener(handler, method));
                        }
                    }
                }
                OnLongClick onLongClick = method.getAnnotation(OnLongClick.class);
                if (onLongClick != null) {
                    for (int id : onLongClick.value()) {
                        View view = finder.find(id);
                        if (view != null) {
                            view.setOnLongClickListener(new Listener(handler, method));
                        }
                    }
                }
                OnRadioGroupCheckedChange onChecked = method.getAnnotation(OnRadioGroupCheckedChange.class);
                if (onChecked != null) {
                    for (int id : onChecked.value()) {
                        View view = finder.find(id);
                        if (view != null) {
                            ((RadioGroup) view).setOnCheckedChangeListener(new Listener(handler, method));
                        }
                    }
                }
            } catch (Throwable e) {
                Log.e(TAG, "cannot wire " + method, e);
            }
        }
    }

    /** Calls the annotated method with the listener's arguments. */
    private static final class Listener implements View.OnClickListener, View.OnLongClickListener,
            AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {
        private final Object handler;
        private final Method method;

        Listener(Object handler, Method method) {
            this.handler = handler;
            this.method = method;
            method.setAccessible(true);
        }

        private Object call(Object... args) {
            try {
                return method.invoke(handler, method.getParameterTypes().length == 0 ? new Object[0] : args);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new RuntimeException(cause);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public void onClick(View v) {
            call(v);
        }

        @Override
        public boolean onLongClick(View v) {
            Object result = call(v);
            return result instanceof Boolean && (Boolean) result;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            call(parent, view, position, id);
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            call(group, checkedId);
        }
    }
}
