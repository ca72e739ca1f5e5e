/*
 * Stand-in for the JIDE commercial class com.jidesoft.introspector.BeanIntrospector (jide-grids is
 * not served by any registry). Written from its callers (guido/GuidoPropertiesPane): reads the
 * bean properties of a class (from a given BeanInfo, or by java.beans introspection) and builds a
 * PropertyTableModel of an object's properties: one row per readable property that is neither
 * hidden nor the class, editable when it has a setter, with its display name, short description
 * and type; expert properties go under the category "Expert", the others under "Properties".
 */
package com.jidesoft.introspector;

import com.jidesoft.grid.Property;
import com.jidesoft.grid.PropertyTableModel;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class BeanIntrospector {

    private final PropertyDescriptor[] descriptors;

    public BeanIntrospector(Class<?> beanClass) throws IntrospectionException {
        this(beanClass, null);
    }

    /**
     * @param info the bean info to use; null means the one java.beans introspection finds
     */
    public BeanIntrospector(Class<?> beanClass, BeanInfo info) throws IntrospectionException {
        BeanInfo beanInfo = info != null ? info : Introspector.getBeanInfo(beanClass);
        PropertyDescriptor[] found = beanInfo.getPropertyDescriptors();
        if (found == null) {
            throw new IntrospectionException("no property descriptors for " + beanClass.getName());
        }
        this.descriptors = found;
    }

    public PropertyTableModel createPropertyTableModel(Object bean) {
        List<Property> properties = new ArrayList<Property>();
        for (PropertyDescriptor d : descriptors) {
            if (d.getReadMethod() == null || d.isHidden() || "class".equals(d.getName())) {
                continue;
            }
            properties.add(new BeanProperty(bean, d));
        }
        return new PropertyTableModel(properties);
    }

    /** One bean property of an object, read and written through its getter and setter. */
    private static final class BeanProperty extends Property {
        private final Object bean;
        private final Method getter;
        private final Method setter;

        BeanProperty(Object bean, PropertyDescriptor d) {
            super(d.getName(), d.getShortDescription());
            this.bean = bean;
            this.getter = d.getReadMethod();
            this.setter = d.getWriteMethod();
            setDisplayName(d.getDisplayName());
            setCategory(d.isExpert() ? "Expert" : "Properties");
            setEditable(setter != null);
            Class<?> type = d.getPropertyType();
            setType(type == null ? Object.class : wrapper(type));
        }

        private static Class<?> wrapper(Class<?> type) {
            if (!type.isPrimitive()) {
                return type;
            }
            if (type == int.class) {
                return Integer.class;
            }
            if (type == double.class) {
                return Double.class;
            }
            if (type == boolean.class) {
                return Boolean.class;
            }
            if (type == long.class) {
                return Long.class;
            }
            if (type == float.class) {
                return Float.class;
            }
            if (type == short.class) {
                return Short.class;
            }
            if (type == byte.class) {
                return Byte.class;
            }
            return Character.class;
        }

        public Object getValue() {
            try {
                return getter.invoke(bean);
            } catch (IllegalAccessException e) {
                return null;
            } catch (InvocationTargetException e) {
                return null;
            }
        }

        public void setValue(Object value) {
            if (setter == null) {
                return;
            }
            try {
                setter.invoke(bean, value);
            } catch (IllegalAccessException e) {
                System.err.println("BeanIntrospector: can't set " + getName() + ": " + e);
            } catch (IllegalArgumentException e) {
                System.err.println("BeanIntrospector: can't set " + getName() + " to " + value + ": " + e);
            } catch (InvocationTargetException e) {
                System.err.println("BeanIntrospector: setting " + getName() + " failed: " + e.getCause());
            }
        }

        public boolean hasValue() {
            return true;
        }
    }
}
