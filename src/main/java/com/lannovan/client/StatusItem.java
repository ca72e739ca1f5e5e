package com.lannovan.client;

/**
 * Receives the values of the status items it is registered for with
 * ClientManager.registerStatusItem. Values are never null: a status that has been
 * removed arrives as clearStatus.
 */
public interface StatusItem {

    /**
     * The status item key has a new value.
     * @param key The status item.
     * @param value The new value, never null.
     */
    public void updateStatus(String key, String value);

    /**
     * The status item key has been cleared.
     * @param key The status item.
     */
    public void clearStatus(String key);
}
