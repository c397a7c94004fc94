package com.daldaza.common;

/**
 * A named part that ComponentManager registers; the name is its registry key.
 */
public interface IComponent {
    String getName();
    /**
     * ComponentManager sets this to the key the component is added under.
     */
    void setName(String name);
}
