/*
 * Registry of components keyed by name in a ConcurrentHashMap. addComponent stamps the name onto
 * the component, while findComponent and getComponentByName both read the same map. init calls
 * init on every registered component in the map's own iteration order, which need not match the
 * order of registration.
 */
package com.daldaza.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ComponentManager {
    private Map<String, Component> componMap = new ConcurrentHashMap<>();

    public void addComponent(String name, Component component) {
        // A repeated name is ignored: the first component stays, and the new one is not renamed.
        if (componMap.containsKey(name)) return;
        if (component == null) return;
        component.setName(name);
        componMap.put(name, component);
    }

    public List<Component> findComponent(Class<?> componentClass) {
        List<Component> list = new ArrayList<>();
        for (Component c : componMap.values()) {
            // isInstance also matches subclasses and implementors of componentClass.
            if (componentClass.isInstance(c)) {
                list.add(c);
            }
        }
        return list;
    }

    public Component getComponentByName(String componentName) {
        return componMap.containsKey(componentName) ? componMap.get(componentName) : null;
    }

    public void init() {
        for (Component c : componMap.values()) {
            c.init();
        }
    }
}
