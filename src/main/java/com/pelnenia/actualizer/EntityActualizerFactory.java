/*
 * Maps an entity name to its actualizer; because the switch has only a default branch, every
 * non-null name gives null.
 */
package com.pelnenia.actualizer;

public class EntityActualizerFactory {
    public static EntityActualizer getActualizer(String entity) {
        // A null entity throws NullPointerException.
        switch (entity) {
            default:
                return null;
        }
    }
}
